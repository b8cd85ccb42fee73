/*
 * Holds one account trade entry. Unlike Account, its amount and balance are strings, and the entry
 * also carries bank card, target person, order and car details.
 */
package cn.melbezo.pinche.beans;

public class AccountTrade {
	public String id;
	public String customerId;
	public String customerName;
	public String accountId;
	public int type;
	public String amount;
	public String balance;
	public String holder;
	public String bank;
	public String cardno;
	
	public String targetId;
	public String targetName;
	public String targetPhone;
	public int targetSex;
	public String targetAvatar;
	
	public String orderId;
	public String createdTime;
	
	public String modelName;
	public String brandName;
	public String plateNumber;

}
