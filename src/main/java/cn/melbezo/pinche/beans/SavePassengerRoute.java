/*
 * Holder of a route distance and fares; two amounts are floats and two are Strings.
 */
package cn.melbezo.pinche.beans;

public class SavePassengerRoute {
	public String routeDistance;

	public float carpoolAmount;

	public String specialAmount;

	public float taxiAmount;
}
