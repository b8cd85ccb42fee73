/*
 * Holds constant codes used across the app: commute type codes, a payment result code, and request
 * codes for picking, cropping and shooting photos. It also has an order-type enum that pairs an
 * int value with a string name, a SharedPreferences key, and broadcast action and extra strings
 * for download progress, each prefixed with the package name.
 */
package cn.melbezo.pinche;

public class AppConstant {
	
	public static final int TYPE_GOWORK = 0x01;
	public static final int TYPE_OFFWORK = 0x02;
	
	public static final int PAY_ZHIFUBAO_SUCCESS = 0x66;// 支付宝支付成功
	
	/**
	 * Each of the three photo request codes has its own value, so an activity result can be
	 * matched to the request that started it.
	 */
	public static final int ALBUM_REQUEST_CODE = 0x79;
	public static final int PHOTO_REQUEST_CUT  = 0x70;
	public static final int PHOTO_SHOT_REQUEST_CODE = 0xd3;

	public enum CurrentOrderType {

		/**
		 * getValue returns the number and getName the lowercase string, e.g. DISPATCHORDER gives 2
		 * and "dispatchorder".
		 */
		CURRENTORDER(1, "currentorder"),
		DISPATCHORDER(2, "dispatchorder");

		private int value = 1;
		private String name ="";

		private CurrentOrderType(int value, String name) {
			this.value = value;
			this.name = name;
		}
		
		public int getValue() {
			return value;
		}

		public String getName() {
			return name;
		}
	}
	
	//SharedPreferences的key
	public static final String SP_IS_FIRST = "cn.melbezo.pinche.SP_IS_FIRST";
	
	/**
	 * 广播action
	 */
	public static final String BROADCAST_ACTION_PROGRESS = "cn.melbezo.pinche.BROADCAST_ACTION_PROGRESS";
	
	public static final String BROADCAST_ACTION_DOWNLOADERRO = "cn.melbezo.pinche.BROADCAST_ACTION_DOWNLOADERRO";
	
	public static final String BROADCAST_ACTION_DOWNLOADFINISH = "cn.melbezo.pinche.BROADCAST_ACTION_DOWNLOADFINISH";
	
	public static final String EXTRA_progress = "cn.melbezo.pinche.EXTRA_progress";
	
	public static final String BROADCAST_ACTION_STARTDOWNLOAD = "cn.melbezo.pinche.BROADCAST_ACTION_STARTDOWNLOAD";
	

}
