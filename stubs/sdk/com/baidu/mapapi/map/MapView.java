/*
 * Stand-in for the Baidu map SDK (v2 BMapManager/MKSearch generation), which no package registry serves.
 * A plain FrameLayout that holds the overlay list and the controller state (zoom, centre) and
 * draws nothing of its own: there is no map renderer. The state survives
 * onSaveInstanceState/onRestoreInstanceState.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private static final String KEY_ZOOM = "com.baidu.mapapi.map.MapView.zoom";
	private static final String KEY_LAT = "com.baidu.mapapi.map.MapView.latE6";
	private static final String KEY_LNG = "com.baidu.mapapi.map.MapView.lngE6";

	private final MapController mController = new MapController();
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** No gestures are recognised, so the listener would never be called. */
	public void regMapTouchListner(MKMapTouchListener listener) {
	}

	/** No zoom controls are drawn. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public int getMaxZoomLevel() {
		return MapController.MAX_ZOOM;
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public void refresh() {
		invalidate();
	}

	/** No renderer runs, so there is nothing to pause or resume. */
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		mOverlays.clear();
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putFloat(KEY_ZOOM, mController.mZoom);
		outState.putInt(KEY_LAT, mController.mCenter.getLatitudeE6());
		outState.putInt(KEY_LNG, mController.mCenter.getLongitudeE6());
	}

	public void onRestoreInstanceState(Bundle state) {
		if (state.containsKey(KEY_ZOOM)) {
			mController.setZoom(state.getFloat(KEY_ZOOM));
			mController.setCenter(new GeoPoint(state.getInt(KEY_LAT), state.getInt(KEY_LNG)));
		}
	}
}
