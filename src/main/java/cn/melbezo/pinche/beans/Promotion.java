package cn.melbezo.pinche.beans;

public class Promotion {
	public String id; // integer type，促销id。
	public String name; // string type，促销名称
	public String description; // string type，促销描述。
	public String contentUrl; // string type，促销页面地址。
	/**
	 * deadTime is a String and must be parsed before comparing it with a time.
	 */
	public String deadTime; // datetime type，结束时间。

	public int status; // 0 inactive, 1 active
	public int target; // 0 all, 1 admin, 2 driver, 3 passenger

	public String pictureUrl;
}
