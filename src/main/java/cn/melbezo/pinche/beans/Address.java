/*
 * Carries a picked place as a name plus latitude and longitude. It is serializable so it can be
 * passed between pages, and it compares two places by name and near-equal coordinates.
 */
package cn.melbezo.pinche.beans;

import android.text.TextUtils;

import cn.melbezo.pinche.model.AddressModel;

import java.io.Serializable;

/**
 * 选中的地址：名称与经纬度，在页面之间以 Serializable 传递
 */
public class Address implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private double lat;
    private double lng;

    public Address() {
    }

    public Address(String name, double lat, double lng) {
        this.name = name;
        this.lat = lat;
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    /**
     * 同一个地点：名称相同且经纬度相同（精确到地图坐标的 1e-6 度）
     */
    public boolean isSame(Address other) {
        if (other == null) {
            return false;
        }
        // Coordinates closer than 1e-6 degrees count as equal: latitudes 39.9000001 and 39.9000009
        // differ by 8e-7 and match. TextUtils.equals treats two null names as equal.
        return TextUtils.equals(name, other.name)
                && Math.abs(lat - other.lat) < 1e-6
                && Math.abs(lng - other.lng) < 1e-6;
    }

    /**
     * 把地址历史记录转换成 Address（名称与经纬度）
     */
    public static Address convertToModel(AddressModel model) {
        return new Address(model.name, model.lat, model.lng);
    }
}
