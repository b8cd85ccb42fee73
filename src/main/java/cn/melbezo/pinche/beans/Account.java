/*
 * Holds an account record: the balance and running totals for expense, income, refund and
 * withdrawal as doubles, plus the owner and timestamp strings.
 */
package cn.melbezo.pinche.beans;

public class Account {
	public long id;
	public int customerId;
	public double balance;
	public double totalExpense;
	public double totalIncome;
	public double totalRefund;
	public double totalWithdraw;
	public String customerName;
	public String createdTime;
	public String modifiedTime;
}
