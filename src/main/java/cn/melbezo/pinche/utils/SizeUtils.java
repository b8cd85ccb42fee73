/*
 * Converts dp to pixels using the display density and rounds half up: 3 dp at density 1.5 gives
 * 4.5 + 0.5, so 5 px.
 */
package cn.melbezo.pinche.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class SizeUtils {

    /**
     * dp 转像素（四舍五入）
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
