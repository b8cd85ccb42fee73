/*
 * Stand-in for the Baidu map SDK (v2 BMapManager/MKSearch generation), which no package registry serves.
 * Map tap callbacks; the stand-in MapView recognises no gestures, so they are never called.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface MKMapTouchListener {
	void onMapClick(GeoPoint point);

	void onMapDoubleClick(GeoPoint point);

	void onMapLongClick(GeoPoint point);
}
