/*
 * Plain holder of carpool and carry counts with their money totals.
 */
package cn.melbezo.pinche.beans;

public class StatisticInfo {
	public int id;
	public int carpoolTimes;
	public float carpoolExpense;
	public float carpoolReduce;
	
	public int carryTimes;
	public float carryReduce;
	public float carryIncome;
}
