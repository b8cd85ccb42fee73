/*
 * Maps integer codes to two groups of display labels, STATUS_ and INFO_.
 */
package cn.melbezo.pinche.beans;

public enum TradeStatus {
	STATUS_UNSUBMIT("处理中"), STATUS_PROCESSING("等待到账"), STATUS_PASSED("已到账"), STATUS_FAILED(
			"提现失败"), 
	INFO_UNSUBMIT("证件已认证，可以接单了"), INFO_PROCESSING("证件已认证，可以接单了"), INFO_PASSED("证件已认证，可以接单了"), INFO_FAILED(
			"证件已认证，可以接单了");
	private final String name;

	public String getStatus() {
		return name;
	}

	private TradeStatus(String enName) {
		name = enName;
	}

	/**
	 * Codes 1 to 4 map in order to STATUS_UNSUBMIT through STATUS_FAILED, and any other code, such
	 * as 0, falls back to STATUS_PROCESSING. This overloads the built-in valueOf(String).
	 */
	public static TradeStatus valueOf(int value) {
		switch (value) {
		case 1:
			return STATUS_UNSUBMIT;
		case 2:
			return STATUS_PROCESSING;
		case 3:
			return STATUS_PASSED;
		case 4:
			return STATUS_FAILED;
		default:
			return STATUS_PROCESSING;
		}
	}

	/**
	 * Codes here start at 0, one lower than valueOf: 0 to 3 map to INFO_UNSUBMIT through
	 * INFO_FAILED, and any other code maps to INFO_PROCESSING.
	 */
	public static TradeStatus infoOf(int value) {
		switch (value) {
		case 0:
			return INFO_UNSUBMIT;
		case 1:
			return INFO_PROCESSING;
		case 2:
			return INFO_PASSED;
		case 3:
			return INFO_FAILED;
		default:
			return INFO_PROCESSING;
		}
	}
}
