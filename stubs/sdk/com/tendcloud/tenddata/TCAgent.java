/*
 * Stand-in for the TalkingData analytics SDK, which no package registry serves. All calls are
 * no-ops: nothing is collected or sent, and no uncaught-exception handler is installed.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

public class TCAgent {
	/**
	 * Nothing reads it in this stub; in the TalkingData SDK it switches the SDK's own log output.
	 */
	public static boolean LOG_ON = false;

	public static void init(Context context) {
	}

	public static void setReportUncaughtExceptions(boolean report) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
