/*
 * Settings screen: one click listener dispatches eight buttons by view id. Most buttons open
 * another page. Version check shows the waiting indicator, then either the new-version dialog or a
 * toast. Quit asks for confirmation, sends a logout request and, only on success, clears the push
 * flag, logs out locally, finishes and returns home. On failure it shows the server's message or a
 * network error toast.
 */
package cn.melbezo.pinche.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.melbezo.pinche.AppInfo;
import cn.melbezo.pinche.EDJApp;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseActivity;
import cn.melbezo.pinche.beans.PromoteVersionInfo;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiJsonRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJApiError;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.manager.UpgradeManager;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.receiver.push.PushManager;
import cn.melbezo.pinche.utils.Util;
import cn.melbezo.pinche.utils.actions.Action1;
import cn.melbezo.pinche.view.SelectDialog;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_setting);
		getTextTitle().setText("设置");
		Log.d("environment1", "tsdsfsfest");
	}
	
	@Override
	protected void initView() {
		super.initView();
		// Each button shares this activity as listener; a button not handled in onClick does
		// nothing.
		findViewById(R.id.btn_quit).setOnClickListener(this);
		findViewById(R.id.btn_checkversion).setOnClickListener(this);
		findViewById(R.id.btn_feedback).setOnClickListener(this);
		findViewById(R.id.btn_agreement).setOnClickListener(this);
		findViewById(R.id.btn_serverphone).setOnClickListener(this);
		findViewById(R.id.btn_aboutus).setOnClickListener(this);
		findViewById(R.id.btn_notify_set).setOnClickListener(this);
		findViewById(R.id.btn_set_environment).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.btn_checkversion:
			// The waiting indicator is hidden inside the callback, once the check result arrives.
			showWaiting();
			UpgradeManager.checkAndNotify(this, new Action1<PromoteVersionInfo>() 
			{
				@Override
				public void run(PromoteVersionInfo item) 
				{
					hideWaiting();
					// A nonzero up_status means a newer version exists and the upgrade dialog is
					// shown.
					if (item.up_status != 0)
						UpgradeManager.showNewVersionDialog(item, getActivity());
					else
						AppInfo.showToast(getActivity(), "已经是最新版本了");
				}
			});
			break;
		case R.id.btn_notify_set:
			jumpPage(NotifySettingActivity.class);
			break;
		case R.id.btn_feedback:
			jumpPage(FeedBackActivity.class);
			break;
		case R.id.btn_agreement:
			jumpPage(AgreementListActivity.class);
			break;
		case R.id.btn_serverphone:
			Util.callPhone(getActivity(), "客服电话", "4000000000");
			break;
		case R.id.btn_aboutus:
			jumpPage(AboutUsActivity.class);
			break;
		case R.id.btn_set_environment:
			jumpPage(EnvironmentActivity.class);
			break;
		case R.id.btn_quit:
		{
			
			final SelectDialog dialog = new SelectDialog(this);
			dialog.showHintMessage("确认退出当前账号么");
			dialog.setNegativeButton("取消", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
				
			});
			dialog.setPositiveButton("确认", new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					// Shown before the request is queued and hidden in both the success and error
					// callbacks.
					showWaiting("");
					ApiJsonRequest apiRequest=RequestFactory.creatLogoutRequest();
					apiRequest.setListener(new ApiRequest.ApiRequestListener(){
						
						@Override
						public void onRequestSuccess(Object response) {
							hideWaiting();
							// Local logout happens only after the server confirms. On error the
							// user stays logged in.
							PushManager.instance().isUpOk = false;
							CustomerManager.instance().logout();
							SettingActivity.this.finish();
							EDJApp.goToHome();
						}
						
						@Override
						public void onRequestError(EDJError error) {
							hideWaiting();
							// API errors show the server's message; any other error shows a
							// generic network toast.
							if (error instanceof EDJApiError)
							{
								AppInfo.showToast(SettingActivity.this, ((EDJApiError)error).getErrorMessage());
							}
							else
							{
								AppInfo.showToast(SettingActivity.this, "网络连接错误, 请检查您的网络");
							}
						}
					});
					AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
					// The dialog closes right after queueing, without waiting for the response.
					dialog.dismiss();
					}
			});
			
			
		}	
		break;
		
		default:
			break;
		}
	}
}
