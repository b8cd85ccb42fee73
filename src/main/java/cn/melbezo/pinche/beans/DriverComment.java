/*
 * Holds a comment on a driver: the grade, which starts at 0, the text, an options string and a
 * list of rated options. Each option carries an id, a value and their names.
 */
package cn.melbezo.pinche.beans;

import java.util.ArrayList;

public class DriverComment {
	public String id;
	public String orderId;
	public String passengerId;
	public String passengerName;
	public String content;
	public int grade = 0;
	public String options;
	public String createdTime;
	public ArrayList<DriverCommentOption> optionList;
	
	public static class DriverCommentOption{
		public long optionId;
		public int optionValue;
		public String optionName;
		public String valueName;
	}
}
