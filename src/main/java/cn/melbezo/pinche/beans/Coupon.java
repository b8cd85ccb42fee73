/*
 * Holds a coupon's code, name, validity and money values. The TYPE_ constants give codes 1 and 2
 * for type, and money is a string while price is a double.
 */
package cn.melbezo.pinche.beans;

public class Coupon {

	public static final int TYPE_DIKOUJUAN = 2;
	public static final int TYPE_TONGCHENGJUAN = 1;

	public int type;

	public int status;

	public String validStart;
	public String validEnd;
	public String couponCode;
	public String name;
	public String money;
	public String desc;
	public String endTime;
	public String promotionName;
	public double price;

}
