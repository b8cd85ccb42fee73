/*
 * Holds a withdrawal request with its amount as a double, an int status code, the receiving card,
 * and the creation, handling and receipt times.
 */
package cn.melbezo.pinche.beans;

public class AccountWithdraw {
	public String id;
	public String accountId;
	public String customerId;
	public String customerName;
	public double amount;
	public int status;
	public String handledUser;
	public String createdTime;
	public String handledTime;
	public String receiptedTime;
	public String holder;
	public String bank;
	public String cardno;
}
