/*
 * Plain holder of one comment on an order, naming both the passenger and the driver, with its
 * grade.
 */
package cn.melbezo.pinche.beans;

public class PassengerComment {
	public String id;
	public String passengerId;
	public String passengerName;
	public String driverId;
	public String driverName;
	public String orderId;
	public int grade;
	public String options;
	public String content;
	public String createdTime;
}
