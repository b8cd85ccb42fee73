/*
 * Holds a car brand's id and name, both stored as strings.
 */
package cn.melbezo.pinche.beans;

public class CarBrand {
	public String id;
	public String name;
}
