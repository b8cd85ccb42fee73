/*
 * Stand-in for the Crashlytics crash reporter (pre-Fabric API), which no package registry serves.
 * start() is a no-op: no crash handler is installed and nothing is reported.
 */
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

	public static void start(Context context) {
	}
}
