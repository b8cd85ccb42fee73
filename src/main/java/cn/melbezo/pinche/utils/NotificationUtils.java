/*
 * Builds the RemoteViews for a message notification; it is keyed by package name and layout id
 * because another process inflates it, and only tv_sub_title is filled here.
 */
package cn.melbezo.pinche.utils;

import android.content.Context;
import android.widget.RemoteViews;

import cn.melbezo.pinche.R;

/**
 * 通知栏的自定义视图
 */
public class NotificationUtils {

    /**
     * 带应用图标与一行消息文字的通知视图（R.layout.notification_msg）
     */
    public static RemoteViews createMsgNotificationView(Context context, String message) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_msg);
        views.setTextViewText(R.id.tv_sub_title, message);
        return views;
    }
}
