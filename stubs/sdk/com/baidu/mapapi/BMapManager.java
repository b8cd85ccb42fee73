/*
 * Stand-in for the Baidu map SDK (v2 BMapManager/MKSearch generation), which no package registry serves.
 * There is no map engine behind it: init() accepts the listener without a key check or network
 * access (so it never has an error to report), and start()/stop() have no engine to start or stop.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}
}
