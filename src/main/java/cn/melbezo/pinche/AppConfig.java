/*
 * Holds app-wide flags and the selected server environment, kept in the shared static
 * currentContextMode. loadContextMode reads the mode from EDJSPreferences under the key
 * "ContextMode". saveContextMode writes that key and then reloads it. getApiHostUrl turns the
 * current mode into a host URL string resource, resolved through the context of
 * CustomerAppProxy.getProxy(), which EDJApp.initApp registers.
 */
package cn.melbezo.pinche;

import android.content.SharedPreferences;

import cn.melbezo.pinche.common.app.IAppConfig;
import cn.melbezo.pinche.manager.UpgradeManager;
import cn.melbezo.pinche.service.EDJSPreferences;

/**
 * 项目中的全局配置
 */
public class AppConfig implements IAppConfig {

	public static final boolean isDebug = false;
	public static final boolean isDateTimePikerDebug = false;
	/**
	 * Starts as ONLINE; loadContextMode may replace it from preferences, and both getApiHostUrl
	 * and EDJApp.initApp read it.
	 */
	public static ContextMode currentContextMode = ContextMode.ONLINE;
	 public static String BASE_DATA_DIR = null;

	private String mApiHostUrl;

	// 环境：测试环境、预发布环境、线上环境
	public enum ContextMode {

		TEST(0),
		PRE_ONLINE(1),
		ONLINE(2);

		private int value = 0;

		private ContextMode(int value) {
			this.value = value;
		}

		/**
		 * Overloads the enum's built-in valueOf(String); codes 0, 1 and 2 map to their constants,
		 * and any other code, such as 7 or -1, falls back to ONLINE.
		 */
		public static ContextMode valueOf(int value) {
			switch (value) {
			case 0:
				return TEST;
			case 1:
				return PRE_ONLINE;
			case 2:
				return ONLINE;
			default:
				return ONLINE;
			}
		}

		public int value() {
			return this.value;
		}

	}

	public static void loadContextMode () {
		SharedPreferences sharedPrefs = EDJSPreferences.instance();
		// The current mode's code is the default, so an empty store leaves the mode as it is: on a
		// fresh install the read yields 2 and the mode stays ONLINE.
		int status = sharedPrefs.getInt("ContextMode", currentContextMode.value());
		switch (status) {
			case 0:
				currentContextMode = ContextMode.TEST;
				break;
			case 2:
				currentContextMode = ContextMode.ONLINE;
				break;
			default:
				break;
		}
	}
	
	public static void saveContextMode(int mode) {
		SharedPreferences.Editor editor = EDJSPreferences.edit();
		editor.putInt("ContextMode", mode);
		// commit() writes to disk before returning, and the reload below then copies the stored
		// code into currentContextMode.
		editor.commit();
		loadContextMode();
	}

	@Override
	public String getApiHostUrl() {
		// The URL is looked up from resources on every call and cached in mApiHostUrl, so a mode
		// change takes effect on the next call.
		switch (currentContextMode) {
			case ONLINE:
				mApiHostUrl = CustomerAppProxy.getProxy().getContext().getString(R.string.api_host_url_online);
				break;
			case TEST:
				mApiHostUrl = CustomerAppProxy.getProxy().getContext().getString(R.string.api_host_url_test);
				break;
			default:
				break;
		}
		return mApiHostUrl;
	}

	@Override
	public String getAppVersion() {
		return UpgradeManager.getAppVersion();
	}

	@Override
	public String getAppKey() {
		return "";
	}

	@Override
	public String getSecureKey() {
		return "";
	}

	@Override
	public int getHttpTimeout() {
		return 20;
	}

}
