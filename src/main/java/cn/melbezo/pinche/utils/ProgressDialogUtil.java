/*
 * Wraps an activity and forwards show and hide to its loading dialog; the activity must be a
 * BaseActivity, or each call throws ClassCastException.
 */
package cn.melbezo.pinche.utils;

import android.app.Activity;

import cn.melbezo.pinche.base.BaseActivity;

/**
 * 页面的等待框：交给 BaseActivity 已有的 showLoadingDialog / hideLoadingDialog
 */
public class ProgressDialogUtil {

    private Activity mActivity;

    public ProgressDialogUtil(Activity activity) {
        mActivity = activity;
    }

    public void show() {
        // Defaults to an empty message and a cancelable dialog.
        show("", true);
    }

    public void show(String message) {
        show(message, true);
    }

    public void show(String message, boolean cancelable) {
        ((BaseActivity) mActivity).showLoadingDialog(message, cancelable, false);
    }

    public void hide() {
        ((BaseActivity) mActivity).hideLoadingDialog();
    }
}
