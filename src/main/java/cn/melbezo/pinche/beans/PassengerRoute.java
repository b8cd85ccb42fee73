/*
 * Plain holder for a passenger's home and work route with a distance and three fare kinds, kept
 * overall and separately for the geton and getoff directions. Every field, coordinates included,
 * is a String.
 */
package cn.melbezo.pinche.beans;

public class PassengerRoute {
	public String id;

	public String workAddress;
	public String workLatitude;
	public String workLongitude;

	public String homeAddress;
	public String homeLatitude;
	public String homeLongitude;

	public String acceptCarpool;

	public String routeDistance;

	public String carpoolAmount;

	public String specialAmount;

	public String taxiAmount;

	public String getonRouteDistance;

	public String getonCarpoolAmount;

	public String getonSpecialAmount;

	public String getonTaxiAmount;

	public String getoffRouteDistance;

	public String getoffCarpoolAmount;

	public String getoffSpecialAmount;

	public String getoffTaxiAmount;

}
