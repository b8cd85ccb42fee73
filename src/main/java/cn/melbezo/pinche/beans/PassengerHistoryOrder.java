/*
 * Plain holder of a passenger's past order: status, scheduled time, amounts as doubles, and the
 * driver's identity and car.
 */
package cn.melbezo.pinche.beans;

public class PassengerHistoryOrder {
	public String id;
	public int status;

	public String pscheduledTime;
	public boolean acceptCarpool;
	public double carpoolAmount;
	public double specialAmount;

	public long driverId;
	public String driverName;
	public int driverSex;
	public String driverAvatar;
	
	public String cbrandName;
	public String cmodeName;
	public String cplateNumber;

}
