/*
 * Holder for a total count paired with a list of Order entries.
 */
package cn.melbezo.pinche.beans;

import java.util.List;

public class LossOrder {
	public int total;

	public List<Order> orderList;
}
