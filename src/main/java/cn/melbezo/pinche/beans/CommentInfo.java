/*
 * Holds one comment's author name, time, head image url and text, all as strings.
 */
package cn.melbezo.pinche.beans;

public class CommentInfo {
	public String name;
	public String time;
	public String headUrl;
	public String content;
}
