/*
 * Stand-in for the Baidu map SDK (v2 BMapManager/MKSearch generation), which no package registry serves.
 * Holds one MKRoute; its span is the extent of the route's start and end points. onTap(index) is
 * the hook a subclass overrides for taps on route nodes (no taps are recognised here).
 */
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

public class RouteOverlay extends Overlay {
	private MKRoute mRoute;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	protected boolean onTap(int index) {
		return false;
	}

	public void setData(MKRoute route) {
		mRoute = route;
	}

	public int getLatSpanE6() {
		if (mRoute == null) {
			return 0;
		}
		return Math.abs(mRoute.getStart().getLatitudeE6() - mRoute.getEnd().getLatitudeE6());
	}

	public int getLonSpanE6() {
		if (mRoute == null) {
			return 0;
		}
		return Math.abs(mRoute.getStart().getLongitudeE6() - mRoute.getEnd().getLongitudeE6());
	}
}
