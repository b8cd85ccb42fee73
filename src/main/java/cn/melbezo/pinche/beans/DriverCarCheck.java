/*
 * Holds a car photo check: the two pictures, an int status and the opinion. Unlike the other
 * fields, id has package access.
 */
package cn.melbezo.pinche.beans;

public class DriverCarCheck {
	public String frontPicture;
	public String sidePicture;
	public int status;
	public String opinion;
	String id;
}
