/*
 * Shows the user's current location as a single dot marker on the map. The constructor builds the
 * marker bitmap once from a layout. Each setData call clears the overlay and places that marker at
 * the new point.
 */
package cn.melbezo.pinche.view.map;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.melbezo.pinche.R;
import cn.melbezo.pinche.beans.LatLng;
import cn.melbezo.pinche.utils.EDJUtils;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 当前地点扎标
 */
public class UserLocationOverlay extends EDJOverlayManager {

    /**
     * Built once in init and shared by every item this overlay places.
     */
    private BitmapDrawable marker;

    public UserLocationOverlay(MapView mapView) {
        super(mapView);
        // Runs after the super constructor because it needs the context field set there.
        init();
    }

    /**
     * 设置当前位置并刷新地图
     *
     * @param point
     */
    public void setData(LatLng point) {
        // Clearing first keeps at most one location marker on the map. That is why addItem is
        // called directly without the duplicate check.
        clear();
        // point must be non-null, since it is converted right away.
        GeoPoint geoPoint = point.toGeoPoint();

        // 第二个是地点名称、第三个描述
        OverlayItem overlayItem = new OverlayItem(geoPoint, "", "");
        overlayItem.setMarker(marker);

        addItem(overlayItem);

        // Without the refresh the new marker would not appear until the map redraws for some other
        // reason.
        mapView.refresh();
    }

    /**
     * 生成定位点标记（只显示圆点，隐藏大头针）
     */
    private void init() {
        View layoutOverlay = LayoutInflater.from(context).inflate(R.layout.overlay_status_point, null);
        ImageView ivPin = (ImageView) layoutOverlay.findViewById(R.id.iv_pin);
        ImageView ivPoint = (ImageView) layoutOverlay.findViewById(R.id.iv_point);
        ivPin.setVisibility(View.GONE);
        ivPoint.setVisibility(View.VISIBLE);
        // The inflated layout is never attached to a window. It is only rendered into a bitmap
        // that serves as the marker image.
        Bitmap bmp = EDJUtils.convertViewToBitmap(layoutOverlay);
        marker = new BitmapDrawable(context.getResources(), bmp);
    }

}
