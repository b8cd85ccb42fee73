/*
 * Stand-in for the Baidu map SDK (v2 BMapManager/MKSearch generation), which no package registry serves.
 * One page of a POI search: its points, its index (from 0) and the number of pages.
 */
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKPoiResult {
	private final ArrayList<MKPoiInfo> mPois;
	private final int mPageIndex;
	private final int mNumPages;

	MKPoiResult(ArrayList<MKPoiInfo> pois, int pageIndex, int numPages) {
		mPois = pois;
		mPageIndex = pageIndex;
		mNumPages = numPages;
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return mPois;
	}

	public int getPageIndex() {
		return mPageIndex;
	}

	public int getNumPages() {
		return mNumPages;
	}
}
