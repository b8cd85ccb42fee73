/*
 * Stand-in for a helper of the Alipay mobile SDK, which no package registry serves: the screen's
 * display metrics.
 */
package com.alipay.android.app.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class Utils {

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
