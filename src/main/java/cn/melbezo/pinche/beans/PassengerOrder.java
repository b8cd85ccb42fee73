/*
 * Serializable holder for one order as a passenger sees it: p-prefixed and d-prefixed begin and
 * end points, the driver and car details, status, countdown and event timestamps, amounts and
 * flags. All fields are public and mutable, with no behavior.
 */
package cn.melbezo.pinche.beans;

import java.io.Serializable;

public class PassengerOrder implements Serializable {

	public boolean isReminded;

	public String id; // integer type，订单号。

	public String driverId;

	public String createdTime; // 创建数据库订单时间

	public String dbeginAddress;
	public double dbeginLatitude;
	public double dbeginLongitude;

	public String dendAddress;
	public double dendLatitude;
	public double dendLongitude;

	public String driverAvatar;
	public int driverSex;
	public String driverName;
	public String driverPhone;
	public String driverCareer;

	public String refundedTime;

	public String finishedTime;

	public String paidTime;

	public String prouteDistance;

	public boolean acceptCarpool;

	public int drouteType;

	/**
	 * carpoolAmount, taxiAmount and specialAmount are Strings here, while DriverOrder keeps
	 * carpoolAmount as a double, so code that copies between the two must convert.
	 */
	public String carpoolAmount;

	public String taxiAmount;

	/**
	 * The LeftTime fields are Strings, so any countdown arithmetic needs parsing first.
	 */
	public String confirmLeftTime;
	
	public String grabLeftTime;
	
	public String payLeftTime;
	
	public String grabbedTime;
	
	public String requestTime;
	
	public boolean isArrived;
	
	public int dispatchedCount;
	
	public String cbrandName; // 车辆品牌
	public int cbrandId;
	public int cmodeId;
	public String cmodeName; // 车辆型号
	public String cplateNumber; // 车牌号
	public String cfrontPicture; // 车辆车头照
	public String csidePicture;

	public String specialAmount;

	// status of order
	public int status;

	public String pbeginAddress;

	public String pendAddress;

	public String pscheduledTime; // 格式化的预期时间

	public double pbeginLongitude;
	public double pbeginLatitude;
	public double pendLongitude;
	public double pendLatitude;

	public int prouteType;

	public String dispatchedTime;
	
	public boolean isPassengerCommented;
	
	public boolean isDriverCommented;
	
	public String requestContent;
}
