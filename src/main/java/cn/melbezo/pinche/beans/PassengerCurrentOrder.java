package cn.melbezo.pinche.beans;

/**
 * Amounts are Strings here, not doubles.
 */
public class PassengerCurrentOrder {
	// {id , driverId ,driverName ,driverAvatar ,
	// driverSex ,status , pscheduledTime, pbeginAddress ,
	// pendAddress ,prouteType ,specialAmount , carpoolAmount , acceptCarpool}
	public String id;
	public String driverId;
	public String driverName;
	public String driverAvatar;
	public int driverSex;
	public int status;
	public String pscheduledTime;
	public String pbeginAddress;
	public String pendAddress;
	public int prouteType;
	public String specialAmount;
	public String carpoolAmount;
	public boolean acceptCarpool;

}
