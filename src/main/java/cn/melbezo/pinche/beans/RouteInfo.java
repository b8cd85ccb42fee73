/*
 * Serializable class with no fields or methods.
 */
package cn.melbezo.pinche.beans;

import java.io.Serializable;

public class RouteInfo implements Serializable{
}
