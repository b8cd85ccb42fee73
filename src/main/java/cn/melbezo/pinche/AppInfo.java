/*
 * Holds app-wide state in static members, namely the status bar height, and a helper that shows a
 * short toast but skips null or empty messages.
 */
package cn.melbezo.pinche;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 应用级的共享信息与提示
 */
public class AppInfo {

    /**
     * 状态栏高度（像素），0 表示尚未取得；由 BaseActivity.onResume 填入
     */
    public static int statusBarHeight = 0;

    /**
     * 显示一条短提示。空消息不显示（Toast 没有文字时会抛异常）
     */
    public static void showToast(Context context, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
