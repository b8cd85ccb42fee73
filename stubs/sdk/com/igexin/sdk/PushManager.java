/*
 * Stand-in for the Getui push SDK, which no package registry serves. initialize() is a no-op:
 * no push service is started, so no client id or push message is ever broadcast.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();

	private PushManager() {
	}

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
	}
}
