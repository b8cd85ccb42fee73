/*
 * Stand-in for the Baidu map SDK (v2 BMapManager/MKSearch generation), which no package registry serves.
 * There is no search service behind it: answers are built from the input and posted to the
 * listener on the main looper, with error 0.
 * - drivingSearch: one plan with one route straight from the start node's point to the end node's.
 * - poiSearchInCity(city, key): POI_PAGES pages of POI_PAGE_SIZE points named key + n (n from 1),
 *   address city + key + "路" + n + "号", placed n * 0.001 degrees north-east of a fixed city
 *   centre; goToPoiPage(page) answers another page of the last POI search.
 * A call with missing input answers nothing and returns -1 (goToPoiPage: false).
 */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class MKSearch {
	static final int POI_PAGE_SIZE = 10;
	static final int POI_PAGES = 3;
	private static final int CENTER_LAT_E6 = 39915000;
	private static final int CENTER_LNG_E6 = 116404000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MKSearchListener mListener;
	private String mPoiCity;
	private String mPoiKey;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		mListener = listener;
		return true;
	}

	/** The one route computed does not depend on the policy. */
	public int setDrivingPolicy(int policy) {
		return 0;
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		if (start == null || end == null || start.pt == null || end.pt == null) {
			return -1;
		}
		final MKDrivingRouteResult result = new MKDrivingRouteResult(start, end);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetDrivingRouteResult(result, 0);
				}
			}
		});
		return 0;
	}

	public int poiSearchInCity(String city, String key) {
		if (key == null || key.length() == 0) {
			return -1;
		}
		mPoiCity = city;
		mPoiKey = key;
		postPoiPage(city, key, 0);
		return 0;
	}

	public boolean goToPoiPage(int page) {
		if (mPoiKey == null || page < 0 || page >= POI_PAGES) {
			return false;
		}
		postPoiPage(mPoiCity, mPoiKey, page);
		return true;
	}

	/** Drops the listener and any answer not yet delivered. */
	public void destory() {
		mHandler.removeCallbacksAndMessages(null);
		mListener = null;
	}

	private void postPoiPage(String city, String key, int page) {
		ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
		for (int i = 0; i < POI_PAGE_SIZE; i++) {
			int n = page * POI_PAGE_SIZE + i + 1;
			MKPoiInfo info = new MKPoiInfo();
			info.name = key + n;
			info.city = city;
			info.address = city + key + "路" + n + "号";
			info.pt = new GeoPoint(CENTER_LAT_E6 + n * 1000, CENTER_LNG_E6 + n * 1000);
			pois.add(info);
		}
		final MKPoiResult result = new MKPoiResult(pois, page, POI_PAGES);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetPoiResult(result, 0, 0);
				}
			}
		});
	}
}
