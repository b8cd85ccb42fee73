/*
 * Plain holder of one past driver order: passenger identity and contact, status, scheduled time
 * and the amounts charged.
 */
package cn.melbezo.pinche.beans;

public class DriverHistoryOrder {

	public String id;
	public long passengerId;
	public int status;
	public String pscheduledTime;
	public boolean acceptCarpool;
	public double carpoolAmount;
	public double specialAmount;
	public double subsidyAmount;
	public String passengerName;
	public String passengerPhone;
	public int passengerSex;
	public String passengerAvatar;

}
