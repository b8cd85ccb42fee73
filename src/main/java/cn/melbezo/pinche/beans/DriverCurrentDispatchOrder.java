/*
 * Holds a dispatch order for a driver. It has passenger and trip fields prefixed with o or op,
 * amounts for taxi, carpool and special rides, and route and status values.
 */
package cn.melbezo.pinche.beans;

import cn.melbezo.pinche.AppConstant;

public class DriverCurrentDispatchOrder extends DriverBaseCurrentOrder{
	public DriverCurrentDispatchOrder(){
		// Marks each new instance as a dispatch order, so code holding a DriverBaseCurrentOrder
		// can tell it apart from DriverCurrentOrder, which keeps the CURRENTORDER default.
		currentOrderType = AppConstant.CurrentOrderType.DISPATCHORDER;
	}
	public long orderId;
	public long opassengerId;
	public double otaxiAmount;//打车金额
	public double ocarpoolAmount;//拼车金额
	public double ospecialAmount;//专车金额
	public String opassengerName;
	public short opassengerSex;
	public String opassengerAvatar;
	public String opassengerCareer;
	public String opbeginAddress;
	public String opendAddress;
	public boolean oacceptCarpool;
	public int oprouteType;
	public String opscheduledTime;
	public long driverId;
	public int orderStatus;//抢单状态
	public long routeId;
	public double subsidyAmount;//补贴
	public short status;//订单状态
	public int routeType;
}
