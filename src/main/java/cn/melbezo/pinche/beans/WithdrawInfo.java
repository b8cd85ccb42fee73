/*
 * Plain holder of one entry's money, time, status and description, all as Strings.
 */
package cn.melbezo.pinche.beans;

public class WithdrawInfo {
	public String money;
	public String time;
	public String status;
	public String desc;
}
