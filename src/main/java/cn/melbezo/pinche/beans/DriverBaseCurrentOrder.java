/*
 * Base for driver order beans that records which kind of current order an object is. It defaults
 * to CURRENTORDER, and subclasses may overwrite it.
 */
package cn.melbezo.pinche.beans;

import cn.melbezo.pinche.AppConstant;

public class DriverBaseCurrentOrder {
	public AppConstant.CurrentOrderType currentOrderType = AppConstant.CurrentOrderType.CURRENTORDER;
}
