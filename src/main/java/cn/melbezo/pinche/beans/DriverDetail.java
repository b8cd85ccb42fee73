/*
 * Serializable holder for a driver's profile, car details, photo links and trip count, as public
 * mutable fields with no behavior.
 */
package cn.melbezo.pinche.beans;

import java.io.Serializable;

public class DriverDetail implements Serializable{
	
	public String driverId;
	public String driverName;
	public String driverAvatar;
	public int driverSex;
	
	public String brandName;
	public String modelName;
	public String plateNumber;
	
	public String frontPicture;
	public String sidePicture;
	
	public int carryTimes;
	public String driverCareer;

}
