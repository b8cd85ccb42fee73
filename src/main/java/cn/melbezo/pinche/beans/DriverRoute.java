/*
 * Serializable holder for a driver's saved route between a home point and a work point, with
 * times, reminder switches and coordinates kept as Strings.
 */
package cn.melbezo.pinche.beans;

import java.io.Serializable;

public class DriverRoute implements Serializable {
	public String id;

	public int getoffStatus; // Getoff, 下班前5分钟提醒，0表示关闭，1表示打开。
	public int getonStatus; // Geton, 上班前5分钟提醒，0表示关闭，1表示打开。

	public int status; // 线路状态，1表示有效，0表示无效。

	public String driverId;

	public String getoffTime; // Getoff, 格式为 HH:mm 的24小时时间制
	public String getonTime; // Geton, 格式为 HH:mm 的24小时时间制

	public String homeAddress; // getoff, 终点
	public String homeLatitude;
	public String homeLongitude;

	public String workAddress; // geton, 起点
	public String workLatitude;
	public String workLongitude;
	
	public DriverRoute(){
		
	}

	/**
	 * Copies every field except status, which comes from _status; for example, passing 0 gives an
	 * invalid copy and leaves the source route unchanged. A null route throws
	 * NullPointerException.
	 */
	public DriverRoute(DriverRoute route, int _status) {
		this.id = route.id;

		this.getoffStatus = route.getoffStatus;
		this.getonStatus = route.getonStatus;

		this.driverId = route.driverId;

		this.getoffTime = route.getoffTime;
		this.getonTime = route.getonTime;

		this.homeAddress = route.homeAddress;
		this.homeLatitude = route.homeLatitude;
		this.homeLongitude = route.homeLongitude;

		this.workAddress = route.workAddress;
		this.workLatitude = route.workLatitude;
		this.workLongitude = route.workLongitude;

		this.status = _status;

	}
}
