/*
 * Stand-in for the Baidu map SDK (v2 BMapManager/MKSearch generation), which no package registry serves.
 * Receives the engine's network and permission (key check) errors; the stand-in engine reports none.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int state);

	void onGetPermissionState(int state);
}
