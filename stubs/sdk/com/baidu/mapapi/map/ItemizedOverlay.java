/*
 * Stand-in for the Baidu map SDK (v2 BMapManager/MKSearch generation), which no package registry serves.
 * An overlay holding a list of OverlayItems (the default marker is kept for items without one).
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable mDefaultMarker;
	private final List<Item> mItems = new ArrayList<Item>();

	/**
	 * Nothing is drawn on mapView, unlike the SDK's overlay, which draws each item's marker on the
	 * map.
	 */
	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		mDefaultMarker = defaultMarker;
	}

	public void addItem(Item item) {
		mItems.add(item);
	}

	public boolean removeItem(Item item) {
		return mItems.remove(item);
	}

	public void removeAll() {
		mItems.clear();
	}

	/** A copy of the items, in the order they were added. */
	public List<Item> getAllItem() {
		return new ArrayList<Item>(mItems);
	}
}
