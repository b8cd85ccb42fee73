/*
 * Serializable latitude and longitude pair in degrees that converts to and from the Baidu
 * GeoPoint, which stores each coordinate as an integer in millionths of a degree.
 */
package cn.melbezo.pinche.beans;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.Serializable;

public class LatLng implements Serializable{
	private static final long serialVersionUID = -5333035915525231490L;
	
	public double longitude; // 经度
    public double latitude; // 纬度
    public LatLng(){
    	
    }
	public LatLng(double latitude,double longitude){
		this.latitude=latitude;
		this.longitude=longitude;
	}
	
   public GeoPoint toGeoPoint(){
	   return getGeoPoint(latitude,longitude);
    }
	public static LatLng fromGeoPoint(GeoPoint geoPoint){
		return new LatLng(geoPoint.getLatitudeE6()/1000000.0,geoPoint.getLongitudeE6()/1000000.0);
	}
   public static GeoPoint getGeoPoint(double latitude,double longitude){
	   // The cast truncates toward zero; for example, 39.9150004 becomes 39915000.
	   return new GeoPoint((int)(latitude*1e6),(int)(longitude*1e6));
   } 
}
