/*
 * Push bean whose own push_msg_id hides the inherited field instead of replacing it.
 */
package cn.melbezo.pinche.beans;

public class Push_Bean_Order extends Push_Bean_Common {

	public String push_msg_id;

}
