/*
 * Serializable holder for one order as a driver sees it: passenger identity and contact,
 * p-prefixed and d-prefixed begin and end points, status, event timestamps, amounts and comment
 * flags, all public and mutable with no behavior.
 */
package cn.melbezo.pinche.beans;

import java.io.Serializable;

public class DriverOrder implements Serializable {

	// 必选，string，id，必选，The id of order.。
	public String id;

	// The id of the passenger.
	public String passengerId;
	
	public String confirmLeftTime;

	public String passengerName;

	// 必选，int，status，
	public int status;

	// 必选，String，pscheduledTime，预计出发时间。
	public String pscheduledTime;

	// 接受顺风车。
	public boolean acceptCarpool;

	public double carpoolAmount;

	public String passengerPhone;

	public String passengerAvatar;

	public int passengerSex;

	public String passengerCareer;

	public String pbeginAddress;
	public double pbeginLatitude;
	public double pbeginLongitude;

	public String pendAddress;
	public double pendLatitude;
	public double pendLongitude;

	public String dbeginAddress;
	public double dbeginLatitude;
	public double dbeginLongitude;

	public String dendAddress;
	public double dendLatitude;
	public double dendLongitude;

	public String refundedTime;

	public String finishedTime;

	public String paidTime;

	/**
	 * Kept as a String, unlike the double coordinates, so callers must parse it before doing
	 * arithmetic.
	 */
	public String prouteDistance;

	public String requestContent;
	public int prouteType;
	public int drouteType;

	/**
	 * specialAmount and taxiAmount are Strings while carpoolAmount and subsidyAmount are doubles,
	 * so convert before comparing them.
	 */
	public String specialAmount;

	public String taxiAmount;

	// （补助金额）。

	public double subsidyAmount;

	public String message;
	
	public boolean isDriverCommented;
	
	public boolean isPassengerCommented;
}
