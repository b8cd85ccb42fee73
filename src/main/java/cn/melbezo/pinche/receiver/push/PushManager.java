/*
 * Holds the device push token and tracks its upload and bind state. The receiver sets the token,
 * then calls uploadToken, which sends it once per process after login. The bind state is driven
 * only by PushTokenBinder callbacks and is what isEnable reports on.
 */
package cn.melbezo.pinche.receiver.push;

import android.text.TextUtils;

import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiJsonRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.utils.Logger;
import cn.melbezo.pinche.utils.actions.Action1;

import org.json.JSONObject;

/**
 * 仅当用户登录成功后，上报当前设备的token<br>
 * 上报成功后不再重复上报，不保证服务器收到上报情况
 */
public class PushManager {
	private static PushManager instance = null;
	/**
	 * Set true only by a successful report; the shown code never resets it, so later uploadToken
	 * calls do nothing.
	 */
	public boolean isUpOk = false;
	public static PushManager instance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}
	
	/**
	 * 是否开启了推送功能
	 * 
	 * @return
	 */
	public boolean isEnable() {
		// True only after a bind success with a non-empty token; an upload success alone leaves it
		// false.
		return !TextUtils.isEmpty(deviceToken) && tokenState == PushTokenState.PushTokenStateBinded;
	}
	
	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
	
	public PushTokenBinder getTokenBinder() {
		// Created once and reused, so the state listener is attached on first use only.
		if (tokenBinder == null) {
			tokenBinder = new PushTokenBinder();
			// The binder's replies move tokenState on, which isEnable reads.
			tokenBinder.setListener(new PushTokenBinder.PushTokenBinderListener() {
				@Override
				public void onTokenBinderUploadTokenSuccess() {
					tokenState = PushTokenState.PushTokenStateUploaded;
				}

				@Override
				public void onTokenBinderBindTokenSuccess() {
					tokenState = PushTokenState.PushTokenStateBinded;
				}

				@Override
				public void onTokenBinderUnbindSuccess() {
					tokenState = PushTokenState.PushTokenStateUnBinded;
				}
			});
		}
		return tokenBinder;
	}
	
	/**
	 * 绑定当前的devicetoken 到当前的user account
	 */
	public void bindDeviceTokenAndUser() {
		// Only null is rejected; an empty token is still sent to the binder.
		if (getDeviceToken() != null) {
			getTokenBinder().bindUserAndTokend(getDeviceToken());
		}
	}
	
	/**
	 * 解除绑定当前的devicetoken 到当前的user account
	 */
	public void unBindDeviceTokenAndUser() {
		if (getDeviceToken() != null) {
			getTokenBinder().unbindToken(getDeviceToken());
		}
	}
	
	private void updateTokenState() {
		if (deviceToken != null && CustomerManager.instance().isCustomerLogin() && 
				tokenState != PushTokenState.PushTokenStateBinded) {
			getTokenBinder().bindUserAndTokend(deviceToken);
		}
	}
	
	public void uploadToken() {
		// Needs a non-empty token, no earlier success, and a logged-in customer; failing any check
		// skips the upload with no retry scheduled.
		if (!TextUtils.isEmpty(deviceToken) && !isUpOk
				&& CustomerManager.instance().isCustomerLogin()) {
			Logger.d("PUSH upreport");
			uploadToken(deviceToken, new Action1<Integer>() {

				@Override
				public void run(Integer item) {
					// The success path always passes 1, so any successful response marks the token
					// as reported, whatever its body says.
					if (item == 1) {
						PushManager.this.isUpOk = true;
						Logger.d("PUSH isUpOk");
					}
				}
			});
		}
	}
	
	private void uploadToken(String clientId,final Action1<Integer> callback){
		ApiJsonRequest apiRequest = RequestFactory.creatReportTokenRequest(clientId);
		apiRequest.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {
			
			@Override
			public void onRequestError(EDJError error) {
			}
			
			@Override
			public void onRequestSuccess(JSONObject response) {
				callback.run(1);
			}
		});
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
		
	}
	
	// token的上报和绑定状态
	private PushTokenState tokenState = PushTokenState.PushTokenStateWaitingUpload;
	private PushTokenBinder tokenBinder;
	private String deviceToken = null;
	private static final String PUSH_TOKEND_CACHE_PREFERENCE_NAME = "push_manager_cache";
	private static final String PUSH_TOKEN_CACHED_KEY = "push_token_cached_key";
	private static final String PUSH_TOKEN_STATE_CACHED_KEY = "push_token_state_cached_key";
	
	/**
	 * Only Binded makes isEnable true; the state starts at WaitingUpload and moves only on binder
	 * success callbacks.
	 */
	private enum PushTokenState {
		PushTokenStateWaitingUpload, // 等待上报到服务器
		PushTokenStateUploaded,      // 已上报到服务器
		PushTokenStateUnBinded,      // 已上报到服务器，且和用户解绑成功
		PushTokenStateBinded,        // 已上报到服务器，且和用户绑定成功
	}
}
