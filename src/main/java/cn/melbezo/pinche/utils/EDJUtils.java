/*
 * Static helpers that stand alone: a request signature built from sorted parameters, an off-screen
 * render of a view into a bitmap, and showing or hiding the soft keyboard. The signature path is
 * toSortMD5, which joins the entries and hands the text to md5.
 */
package cn.melbezo.pinche.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * 请求签名、视图截图与软键盘
 */
public class EDJUtils {

    /**
     * 参数按键名排序后拼成 k1=v1&k2=v2...，取其 UTF-8 字节的 MD5（小写十六进制）
     */
    public static String toSortMD5(Hashtable<String, Object> params) {
        List<String> keys = new ArrayList<String>(params.keySet());
        // Sorting makes the signature independent of Hashtable iteration order; String ordering
        // compares UTF-16 code units, so uppercase keys come before lowercase ones.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            if (i > 0) {
                sb.append('&');
            }
            // For {b=2, a=1} the text becomes a=1&b=2; values go through String.valueOf, so the
            // number 5 and the string "5" sign the same.
            sb.append(key).append('=').append(String.valueOf(params.get(key)));
        }
        return md5(sb.toString());
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // Masking turns the signed byte into 0–255; a byte of 10 becomes "0a" after the
                // zero pad, so the result is always 32 hex characters.
                int b = bytes[i] & 0xff;
                if (b < 0x10) {
                    hex.append('0');
                }
                hex.append(Integer.toHexString(b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 把（可未加入窗口的）视图按其自身尺寸测量、布局并画成位图
     */
    public static Bitmap convertViewToBitmap(View view) {
        // UNSPECIFIED in both directions lets the view take its preferred size, which is what
        // makes this work on a view that has no parent.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Bitmap.createBitmap rejects a zero width or height, so an empty view still yields a 1×1
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
                Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 收起当前页面的软键盘
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // With nothing focused, the decor view still supplies the window token that the
            // manager needs.
            focus = activity.getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /**
     * 让输入框获得焦点并弹出软键盘
     */
    public static void showKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        editText.requestFocus();
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
