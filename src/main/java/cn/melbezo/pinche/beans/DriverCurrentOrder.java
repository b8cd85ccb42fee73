/*
 * Holds a driver's current order with passenger, address, amount and status fields; its type stays
 * at the CURRENTORDER default inherited from DriverBaseCurrentOrder.
 */
package cn.melbezo.pinche.beans;

public class DriverCurrentOrder extends DriverBaseCurrentOrder {
	public long id;
	public String pscheduledTime;
	public String pbeginAddress;
	public String pendAddress;
	public long passengerId;
	public String passengerName;
	public int passengerSex;
	public String passengerAvatar;
	public int status;
	public double carpoolAmount;
	public boolean acceptCarpool;
	public double specialAmount;
	public int prouteType;
	public double subsidyAmount;
}
