/*
 * Serializable holder for a numeric score plus three positive and three negative counts.
 */
package cn.melbezo.pinche.beans;

import java.io.Serializable;

public class ImpressInfo implements Serializable{
	public double score;
	public int positive1;
	public int positive2;
	public int positive3;
	public int negative1;
	public int negative2;
	public int negative3;
}
