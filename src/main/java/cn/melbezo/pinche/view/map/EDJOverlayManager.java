/*
 * A base map overlay that keeps its MapView and the view's Context for subclasses and wraps item
 * add and remove with null and membership checks. Subclasses build their markers from the context
 * and redraw through the stored map view.
 */
package cn.melbezo.pinche.view.map;

import android.content.Context;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;

public class EDJOverlayManager extends ItemizedOverlay<OverlayItem> {

    protected MapView mapView;
    protected Context context;

    /**
     * 通过地图视图构造一个OverlayManager。
     *
     */
    public EDJOverlayManager(MapView mapView) {
        // Passes null as the default marker, so each item added needs its own marker, as
        // UserLocationOverlay sets.
        super(null, mapView);
        this.mapView = mapView;
        this.context = this.mapView.getContext();
    }

    /**
     * 重置所有Item。
     */
    public void clear() {
        removeAll();
    }

    /**
     * 增加一个Item。
     *
     */
    protected boolean add(OverlayItem item) {
        boolean result = false;
        // Rejects null and items already in the overlay, returning false. Adding the same item
        // twice leaves only one copy.
        if (null != item && !this.getAllItem().contains(item)) {
            this.addItem(item);
            result = true;
        }
        return result;
    }

    /**
     * 删除一个Item。
     *
     */
    protected boolean remove(OverlayItem item) {
        boolean result = false;
        // Returns false for null or for an item not in the overlay, so a caller can tell whether
        // anything was removed.
        if (null != item && this.getAllItem().contains(item)) {
            this.removeItem(item);
            result = true;
        }
        return result;
    }

}
