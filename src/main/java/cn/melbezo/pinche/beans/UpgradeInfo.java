/*
 * Plain holder telling whether an upgrade exists, its version, its download link and whether it is
 * forced.
 */
package cn.melbezo.pinche.beans;

public class UpgradeInfo {
	public boolean upgrade;
	public String newVersion;
	public String downloadUrl;
	public boolean isForced;
}
