/*
 * Debug screen for choosing between the online and the test API server. The choice is stored as a
 * URL in a private preferences file and as a context mode through AppConfig, then the screen
 * closes.
 */
package cn.melbezo.pinche.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.melbezo.pinche.AppConfig;
import cn.melbezo.pinche.AppInfo;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseActivity;

/**
 * 测试环境设置
 */
public class EnvironmentActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_environment_online;
	private TextView tv_environment_test;
	private SharedPreferences sp;
	/**
	 * Name of the private SharedPreferences file that holds "environment_url".
	 */
	private static final String ENVIRONMENT_SETTING = "environment_setting";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTopic("设置测试环境");
		setView(R.layout.activity_environment);
		initView();
	}

	@Override
	public void initView() {
		tv_environment_online = (TextView) findViewById(R.id.tv_environment_online);
		tv_environment_test = (TextView) findViewById(R.id.tv_environment_test);
		tv_environment_online.setOnClickListener(this);
		tv_environment_test.setOnClickListener(this);
		// Opened through the application object in initView, so it is ready before either option
		// can be clicked.
		sp = mApp.getSharedPreferences(ENVIRONMENT_SETTING, Context.MODE_PRIVATE);
	}

	@Override
	public void onClick(View v) {
		// Both choices store the API base URL under "environment_url" and save a matching context
		// mode: 2 for online, 0 for test. commit writes the value at once, before the screen
		// closes.
		switch (v.getId()) {
		case R.id.tv_environment_online:
			sp.edit()
					.putString("environment_url",
							getString(R.string.api_online_url)).commit();
			AppConfig.saveContextMode(2);
			AppInfo.showToast(mApp, "保存成功");
			this.finish();
			break;
		case R.id.tv_environment_test:
			sp.edit().putString("environment_url",
					getString(R.string.api_test_url)).commit();
			AppConfig.saveContextMode(0);
			AppInfo.showToast(mApp, "保存成功");
			this.finish();
			break;
		default:
			break;
		}

	}

}
