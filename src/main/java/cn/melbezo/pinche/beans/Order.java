package cn.melbezo.pinche.beans;

import java.io.Serializable;

/**
 * Ids and coordinates are Strings even where the comments say integer.
 */
public class Order implements Serializable {
	public String id; // integer type，订单号。

	public String passengerId;

	public int cityId;

	public String cityName;

	public String driverId; // integer type，司机编号。
	public String driverName; // string type，司机姓名。
	/**
	 * This is a String, though the comment gives integer codes.
	 */
	public String driverSex; // integer type，司机性别，0：男，1：女。
	public String driverAvatar; // string type，司机头像地址。

	public String passengerName; // string type，乘客姓名。

	public String createdTime; // 创建数据库订单时间

	public String scheduledTime; // 格式化的预期时间

	public String beginLongitude;
	public String beginLatitude;
	public String endLongitude;
	public String endLatitude;
	public String beginAddress;
	public String endAddress;

	public String routeDistance;

	public int prouteType;

	public String taxiAmount;

	public String carpoolAmount;

	public String content;

	public int cost; // integer type，订单所需费用。

	/**
	 * Held as the String "0" or "1", not as a number.
	 */
	public String source; // 字段来源，0 = 列表 1 = 通知

	public boolean isAcceptPinche; // true == 愿意拼车

	public String statusName;
	public int statusId;
	
}
