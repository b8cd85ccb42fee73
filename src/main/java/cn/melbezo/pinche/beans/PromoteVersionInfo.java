/*
 * Serializable holder of update data; up_status starts at 0, meaning no update, until it is set.
 */
package cn.melbezo.pinche.beans;

import java.io.Serializable;

public class PromoteVersionInfo implements Serializable{

	public int up_status = 0; // 0无更新、1常规升级推送、2强制升级推送
	public String latestVersion; // 最新版本
	public String packageUrl; // 下载地址
	public String forbiddenVersion; // 禁用版本
	public int is_force; // 1强制升级
}
