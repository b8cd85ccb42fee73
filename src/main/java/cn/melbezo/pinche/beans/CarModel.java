/*
 * Holds a car model's id and name; because it is Serializable, it can be placed in a Bundle or an
 * Intent extra.
 */
package cn.melbezo.pinche.beans;

import java.io.Serializable;

public class CarModel implements Serializable {
	public String id;
	public String name;
}
