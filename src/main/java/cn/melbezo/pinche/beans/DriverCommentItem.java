/*
 * Holds one comment entry with the passenger's name, sex and avatar, plus the text and a grade
 * that starts at 0 when unset.
 */
package cn.melbezo.pinche.beans;

public class DriverCommentItem {
	public String id;
	public String orderId;
	public String passengerId;
	public String passengerName;
	public int passengerSex;
	public String passengerAvatar;
	public String content;
	public int grade = 0;
	public String createdTime;
}
