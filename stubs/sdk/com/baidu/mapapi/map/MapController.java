/*
 * Stand-in for the Baidu map SDK (v2 BMapManager/MKSearch generation), which no package registry serves.
 * Holds the map state (zoom level, centre) of one MapView; nothing is rendered from it.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	static final int MIN_ZOOM = 3;
	static final int MAX_ZOOM = 19;

	float mZoom = 12;
	GeoPoint mCenter = new GeoPoint(39915000, 116404000);

	MapController() {
	}

	public float setZoom(float zoom) {
		mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		return mZoom;
	}

	/** Click callbacks need gesture recognition, which this stand-in does not have. */
	public void enableClick(boolean enable) {
	}

	/**
	 * Picks the level at which the span fits a screen about four 256-pixel tiles wide, where a
	 * tile covers 360 / 2^level degrees.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int span = Math.max(latSpanE6, lonSpanE6);
		if (span > 0) {
			double degrees = span / 1E6;
			setZoom((float) Math.floor(Math.log(4 * 360 / degrees) / Math.log(2)));
		}
	}

	public void setCenter(GeoPoint center) {
		mCenter = center;
	}
}
