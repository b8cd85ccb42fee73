/*
 * Debug logging to android.util.Log under the tag "pinche" unless another tag is given; a null
 * message is logged as "null".
 */
package cn.melbezo.pinche.utils;

import android.util.Log;

/**
 * 调试日志，输出到 android.util.Log
 */
public class Logger {

    public static final String TAG = "pinche";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
