/*
 * Supplies the shared shell for the app's screens: onCreate inflates a common layout with a title
 * bar, a content area, an empty-state view, a loading overlay and bottom buttons, and subclasses
 * put their own layout into the content area through setView. It also offers waiting and loading
 * dialogs, empty-view switching, page navigation with an optional request code, and error toasts.
 * Lifecycle overrides report to TCAgent and BackgroundUtils, register the activity with the
 * application object on create and remove it on destroy, and cache the status bar height.
 * Subclasses plug in through empty hooks such as initView, onClickEmptyView and
 * jumpAfterClickBottom.
 */
package cn.melbezo.pinche.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melbezo.pinche.AppInfo;
import cn.melbezo.pinche.EDJApp;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.common.network.EDJApiError;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.utils.BackgroundUtils;
import cn.melbezo.pinche.utils.CrashHandler;
import cn.melbezo.pinche.utils.ProgressDialogUtil;
import cn.melbezo.pinche.utils.EDJUtils;
import cn.melbezo.pinche.view.EDJEmptyView;
import cn.melbezo.pinche.view.TabButton;

import com.tendcloud.tenddata.TCAgent;

import java.lang.reflect.Field;
import java.util.prefs.Preferences;

public class BaseActivity extends FragmentActivity {

    protected final String PARAMS_WAITING_TYPE = "type";
    protected final String PARAMS_WAITING_MESSAGE = "message";

    public View getTittleBar() {
        return mNaviBar;
    }

    protected LinearLayout rootView;
    protected EDJApp mApp;
    protected Preferences mPreferences;

    protected LinearLayout mBottomLayout;
    protected Button mBottomLeft;
    protected Button mBottomRight;
    protected Button mBottomBtn;

    //loading
    private RelativeLayout loadingLayout;

    private RelativeLayout mMainView;    // 主内容

    private TextView textTitle;            // 标题文字
    private ImageView imageTitle;    //图标

    public Button getBtnLeft() {
        return btnLeft;
    }

    public Button getBtnRight() {
        return btnRight;
    }

    public TabButton getSwitch() {
        return iSwitch;
    }

    public View getAnim_right() {
        return findViewById(R.id.anim_right);
    }

    public TextView getTextTitle() {
        return textTitle;
    }

    public View mNaviBar;    // 标题导航栏

    private Dialog mWaitingDialog;    // 等待框

    private ImageView mJuHua;                // 转圈loading

    protected Button btnLeft;
    protected Button btnRight;
    public TabButton iSwitch;

    private View viewTopLine;

    /**
     * 空View，展示网络异常与空信息
     */
    protected EDJEmptyView emptyView;

    /**
     * 等待dialog
     */
    protected ProgressDialogUtil waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Portrait is requested first, and the no-title feature has to be requested before
        // setContentView, which happens a few lines below.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        waitingDialog = new ProgressDialogUtil(this);
        mApp = (EDJApp) getApplication();
        // Every screen shares this base layout; the views below are looked up in it, and subclass
        // content is later added into main_view.
        rootView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_base_ui, null);
        setContentView(rootView);
        mNaviBar = findViewById(R.id.navi_bar);
        mMainView = (RelativeLayout) findViewById(R.id.main_view);
        textTitle = (TextView) findViewById(R.id.title);
        imageTitle = (ImageView) findViewById(R.id.iv_title);
        emptyView = (EDJEmptyView) findViewById(R.id.view_base_empty);
        emptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                onClickEmptyView();
            }
        });

        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);

        // The left title button acts as back by default; subclasses can replace the listener.
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                BaseActivity.this.onBackPressed();
            }
        });
        btnRight = (Button) findViewById(R.id.btnRight);
        iSwitch = (TabButton) findViewById(R.id.switch_identity);
        iSwitch.setVisibility(View.INVISIBLE);

        mBottomBtn = (Button) findViewById(R.id.btn_bottom);
        mBottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        mBottomLeft = (Button) findViewById(R.id.btn_bottom_left);
        mBottomRight = (Button) findViewById(R.id.btn_bottom_right);

        // The bottom button only forwards to the jumpAfterClickBottom hook; showBottomBtn and
        // hideBottomBtn toggle it.
        mBottomBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                jumpAfterClickBottom();
            }
        });

        // Registered with the application here and removed in onDestroy, so each created instance
        // is tracked until it is destroyed.
        mApp.addActivity(this);

        // When CrashHandler.isSaveCrashLog is set, every activity creation installs
        // CrashHandler.mDefaultHandler as the uncaught-exception handler for all threads.
        if (CrashHandler.isSaveCrashLog) {
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler.mDefaultHandler);
        }
    }

    protected void showBottomBtn() {
        mBottomBtn.setVisibility(View.VISIBLE);
    }

    protected void hideBottomBtn() {
        mBottomBtn.setVisibility(View.GONE);
    }

    protected void initView() {

    }

    /**
     * Overrides Activity.onResume even without the annotation; the analytics call comes before
     * super.
     */
    protected void onResume() {
        TCAgent.onResume(this);
        super.onResume();
        // The status bar height is computed once and kept in the shared AppInfo field; because
        // getStatusBarHeight returns 0 on failure, a failed lookup is retried on the next resume.
        if (AppInfo.statusBarHeight == 0) {
            AppInfo.statusBarHeight = getStatusBarHeight();
        }
    }

    @Override
    protected void onPause() {
        TCAgent.onPause(this);
        super.onPause();
        // Hides the soft keyboard whenever the screen leaves the foreground.
        EDJUtils.hideKeyboard(getActivity());
    }

    @Override
    protected void onStart() {
        // Paired with the no-argument dealAppRunState call in onStop, so each start and stop of
        // the activity is passed to BackgroundUtils.
        BackgroundUtils.getInstance().dealAppRunState("", true);
        super.onStart();
    }

    @Override
    protected void onStop() {
        BackgroundUtils.getInstance().dealAppRunState();
        super.onStop();
    }

    /**
     * 点击当前页面空数据背景图时处理的事件
     */
    protected void onClickEmptyView() {

    }

    protected void setTopLineVisible(boolean isVisible) {
        viewTopLine.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * 给当前BaseUI设置主要的内容主体view
     */
    protected void setView(View view) {
        // Each call adds another full-size child to the content area; earlier children are not
        // removed.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mMainView.addView(view, params);
    }

    /**
     * 屏蔽顶部View
     */
    protected void hideTopBar() {
        mNaviBar.setVisibility(View.GONE);
    }

    protected void showTopBar() {
        mNaviBar.setVisibility(View.VISIBLE);
    }


    protected void showTitleImage(int resID) {
        imageTitle.setVisibility(View.VISIBLE);
        imageTitle.setBackgroundDrawable(getResources().getDrawable(resID));
    }


    /**
     * 设置当前UI的主标题
     *
     * @param title 主标题内容
     */
    protected void setTopTopic(String title) {
        // A null or empty title leaves the current title untouched. A title over 12 characters is
        // cut: a 15-character title shows its first 12 characters followed by "...".
        if (!TextUtils.isEmpty(title)) {
            textTitle.setVisibility(View.VISIBLE);
            textTitle.setText(title);
            if (title.length() > 12) {
                textTitle.setText(title.substring(0, 12) + "...");
            }
        }
    }

    protected void setTopicBg(int resId) {
        textTitle.setBackgroundDrawable(getResources().getDrawable(resId));
    }

    /**
     * 给当前BaseUI设置主要的内容主体view
     */
    protected void setView(int layout) {
        // initView runs only after the inflated layout is attached, so subclasses can look up
        // their own views there.
        View view = LayoutInflater.from(this).inflate(layout, null);
        setView(view);
        initView();
    }

    /**
     * 显示等待提示框
     *
     * @param content 提示内容
     */
    public void showWaiting(String content) {
        // waitingDialog is created in onCreate; the null check covers calls made before that.
        if (waitingDialog != null) {
            waitingDialog.show(content);
        }
    }

    public void showWaiting() {
        if (waitingDialog != null) {
            waitingDialog.show();
        }
    }

    public void showWaitingNotCancelable(String content) {
        if (waitingDialog != null) {
            waitingDialog.show(content, false);
        }
    }

    /**
     * 隐藏等待提示框
     */
    public void hideWaiting() {
        if (waitingDialog != null) {
            waitingDialog.hide();
        }
    }

    /**
     * 显示空view
     */
    public void showEmptyView(String message, int iconResouce) {
        // The empty view replaces the main content rather than overlaying it; hideEmptyView
        // restores the content.
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setNetworkError(message);
            mMainView.setVisibility(View.GONE);
            emptyView.setIconResource(iconResouce);
        }
    }

    /**
     * 隐藏空类
     */
    public void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            mMainView.setVisibility(View.VISIBLE);
        }
    }

    public void showLoadingBack() {
        if (null != loadingLayout) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadingBack() {
        if (null != loadingLayout) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mApp.removeActivity(this);
    }

    /**
     * needLocked also shows the full-screen loading overlay, which hideLoadingDialog hides again.
     */
    public void showLoadingDialog(String msg, boolean cancelable, boolean needLocked) {
        if (needLocked) {
            showLoadingBack();
        }

        // The dialog is built lazily and shared with showLoadingDialogLocked. If it is already
        // showing, the call returns without changing its message, though the overlay may already
        // have been shown above.
        if (mWaitingDialog == null) {
            mWaitingDialog = new Dialog(this, R.style.ShowDialog) {
                @Override
                public boolean onKeyDown(int keyCode, KeyEvent event) {
                    // Back while loading dismisses the dialog and also finishes the whole
                    // activity.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        this.dismiss();
                        BaseActivity.this.finish();
                    }
                    return false;
                }
            };
        } else if (mWaitingDialog.isShowing()) {
            return;
        }
        // The content view is inflated anew and set after show, so each call gets a fresh spinner
        // and message view.
        mWaitingDialog.show();
        final View view = LayoutInflater.from(this).inflate(R.layout.toast_layout, null);
        mWaitingDialog.setContentView(view);

        LinearLayout progressLayout = (LinearLayout) view.findViewById(R.id.ll_progress);
        progressLayout.setVisibility(View.VISIBLE);
        mJuHua = (ImageView) view.findViewById(R.id.pb_loading);
        LinearInterpolator linePolator = new LinearInterpolator(); // 匀速
        // Spins the image about its own centre, one full turn every 3000 ms, repeating without end
        // (-1), at constant speed because of the linear interpolator.
        Animation am = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        am.setDuration(3000); // 动画的执行时间
        am.setRepeatCount(-1);
        am.setInterpolator(linePolator);
        mJuHua.setAnimation(am);
        mJuHua.startAnimation(am);

        TextView messageText = (TextView) view.findViewById(R.id.tv_loading_message);
        messageText.setText(msg);
        // The message is made visible only when non-empty; otherwise it keeps the layout's own
        // visibility.
        if (!TextUtils.isEmpty(msg)) {
            messageText.setVisibility(View.VISIBLE);
        }

        mWaitingDialog.setCancelable(cancelable);
        mWaitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    public void showLoadingDialogLocked(String msg, boolean cancelable, boolean needLocked) {
        if (needLocked) {
            showLoadingBack();
        }

        // Shares mWaitingDialog with showLoadingDialog but uses a plain Dialog without the
        // back-key override, and hides the spinner so only the message shows.
        if (mWaitingDialog == null) {
            mWaitingDialog = new Dialog(this, R.style.ShowDialog);
        } else if (mWaitingDialog.isShowing()) {

        }
        mWaitingDialog.show();
        final View view = LayoutInflater.from(this).inflate(R.layout.toast_layout, null);
        mWaitingDialog.setContentView(view);

        LinearLayout progressLayout = (LinearLayout) view.findViewById(R.id.ll_progress);
        progressLayout.setVisibility(View.VISIBLE);
        mJuHua = (ImageView) view.findViewById(R.id.pb_loading);
        mJuHua.setVisibility(View.GONE);
        TextView messageText = (TextView) view.findViewById(R.id.tv_loading_message);
        messageText.setText(msg);
        if (!TextUtils.isEmpty(msg)) {
            messageText.setVisibility(View.VISIBLE);
        }

        mWaitingDialog.setCancelable(cancelable);
        mWaitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    /**
     * 隐藏对分页列表的等待提示
     */
    public void hideLoadingDialog() {
        // The spinner's animation is cleared so it stops. Nulling the dialog makes the next show
        // call build a new one.
        hideLoadingBack();
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
            if (mJuHua != null) {
                mJuHua.clearAnimation();
                mJuHua.setAnimation(null);
            }
            mWaitingDialog = null;
        }
    }

    /**
     * Returns this so code written against a fragment-style getActivity also works in activities.
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * 页面跳转
     *
     * @param c 目标页面
     */
    public void jumpPage(Class c) {
        jumpPage(c, "");
    }

    public void jumpPage(Class c, Bundle bd) {
        jumpPage(c, bd, null);
    }

    public void jumpPage(Class c, String action) {
        jumpPage(c, null, action);
    }


    /**
     * A non-empty action is set on the intent, and the whole Bundle is copied into the extras.
     */
    public void jumpPage(Class c, Bundle bd, String action) {
        Intent intent = new Intent(getActivity(), c);
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        if (bd != null) {
            intent.putExtras(bd);
            // -555 marks an absent requestCode. A Bundle holding requestCode 3 starts the page
            // with startActivityForResult(intent, 3), and the target also receives requestCode
            // among its extras; a real code of -555 would be treated as absent.
            if (bd.getInt("requestCode", -555) != -555) {
                startActivityForResult(intent, bd.getInt("requestCode"));
                return;
            }
        }
        startActivity(intent);
    }

    /**
     * 获取传递参数
     *
     * @return 传递的参数
     */
    public Bundle getBundle() {
        // Android returns null here when the intent carries no extras.
        return getIntent().getExtras();
    }

    /**
     * 请求端口错误的提醒
     *
     * @param error 请求错误
     */
    public void showRequestErro(EDJError error) {
        // Only EDJApiError produces a toast here, showing the server's message; other error types
        // and null are ignored.
        if (error != null && error instanceof EDJApiError) {
            AppInfo.showToast(getActivity(), ((EDJApiError) error).getErrorMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void jumpAfterClickBottom() {

    }

    /**
     * The server's message for an EDJApiError; any other failure is the network's.
     */
    public void showEDJErro(EDJError error) {
        // Null produces no toast at all. A non-API error gets the fixed text here, and
        // showRequestErro then ignores it, so each non-null error shows exactly one toast.
        if (error != null && !(error instanceof EDJApiError)) {
            AppInfo.showToast(getActivity(), "网络连接失败，请检查网络是否连接正确");
        }
        showRequestErro(error);
    }

    /**
     * 获取status bar高度
     */
    public int getStatusBarHeight() {
        Class<?> c = null;
        int statusBarHeight = 0;
        try {

            // Reads the internal dimension resource id for status_bar_height by reflection and
            // converts it to pixels with the application's resources; any exception is printed and
            // 0 is returned.
            c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = EDJApp.getInstance().getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return statusBarHeight;
    }
}
