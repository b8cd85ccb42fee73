/*
 * Plain holder of a push message's timestamp, type, id and content.
 */
package cn.melbezo.pinche.beans;

public class Push_Bean_Common {
	public String timestamp;
	public String type;
	public String push_msg_id;
	public String content;

}
