/*
 * Holds a driver's car: the plate, brand and model ids and names, plus the front and side picture
 * values used for the car check.
 */
package cn.melbezo.pinche.beans;

public class DriverCar {
	public String id;
	public String plateNumber;
	public String brandId;
	public String brandName;
	public String modelId;
	public String modelName;
	
	//车辆审核
	public String frontPicture;
	public String sidePicture;
}
