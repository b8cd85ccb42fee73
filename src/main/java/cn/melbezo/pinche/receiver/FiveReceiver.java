/*
 * Routes push SDK broadcasts. A client-id event stores the id and hands it to PushManager for
 * upload. A payload event decodes JSON into a PushOrderStatus that PushDataHandler acts on, but
 * only while a customer is logged in. Any exception during decoding or dispatch is printed and the
 * message is dropped.
 */
package cn.melbezo.pinche.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.manager.GetuiManager;
import cn.melbezo.pinche.receiver.push.PushDataHandler;
import cn.melbezo.pinche.receiver.push.PushManager;
import cn.melbezo.pinche.receiver.push.PushOrderStatus;
import cn.melbezo.pinche.service.EDJSPreferences;
import cn.melbezo.pinche.utils.Logger;

import org.json.JSONObject;

public class FiveReceiver extends BroadcastReceiver {

    /**
     * Matched as a prefix, so any action starting with this string is handled.
     */
    private final String PUSH_MESSAGE = "com.igexin.sdk.action";
    /**
     * Saved on each onReceive so the string-payload handler, which takes no context, can pass it
     * on to PushDataHandler.
     */
    private Context context;
    @Override
    public void onReceive(Context context, Intent intent) {
    	this.context = context;
        // 自定义广播接受者  要接收 推送的 消息
        if (intent != null && intent.getAction() != null && intent.getAction().startsWith(PUSH_MESSAGE)) {
			handlePushMsg(context, intent);
        }
    }

    private void handlePushMsg(Context context, Intent intent){
		try {
			// 获取透传(payload)数据
			Bundle bundle = intent.getExtras();
			Logger.d("PUSH", "onReceive() action=" + bundle.getInt("action"));

			// The bundle's action code picks the path: pass-through bytes or a client id; any
			// other code is ignored.
			switch (bundle.getInt("action")) {
				case 10001:
					// 获取透传数据
					byte[] payload = bundle.getByteArray("payload");

					if (payload != null) {
						// Bytes are decoded with the platform default charset.
						String data = new String(payload);
						Logger.d("PUSH", "Got Payload:" + data);
						handlePushMsg(data);
					}

					break;
				case 10002:
					// 获取ClientID(CID)
					String cid = bundle.getString("clientid");
					Logger.d("PUSH", "clientid=" + cid);
					onGetGetuiClientId(cid);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void onGetGetuiClientId(String cid) {
		// Also kept where login reads it (GetuiManager.getClientId) as the deviceToken.
		EDJSPreferences.edit().putString(GetuiManager.SP_CLIENTID, cid).commit();
		PushManager.instance().setDeviceToken(cid);
		PushManager.instance().uploadToken();
	}
	
	private void handlePushMsg(String data) {
		if (shouldHandleMsg()) {
			try {
				Logger.d("PUSH", data);
				JSONObject obj = new JSONObject(data);
				// A missing "type", or one that is not an integer string, throws here or at the
				// Integer.valueOf below, and the whole message is dropped in the catch.
				String type = obj.getString("type");
				PushOrderStatus notify = new PushOrderStatus();
				notify.timestamp = obj.optInt("timestamp");
				notify.content = obj.optString("content");
				notify.detail = obj.optString("detail");
				notify.orderId = obj.optString("orderId");
				notify.status = Integer.valueOf(type);
				if (obj.has("routeId")) {
					notify.routeId = obj.optString("routeId");
				}
				if (obj.has("routeType")) {
					// getInt throws if routeType is present but not numeric, which also drops the
					// message.
					notify.routeType = obj.getInt("routeType");
				}
				PushDataHandler.handle(context, notify);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private boolean shouldHandleMsg() {
		return CustomerManager.instance().isCustomerLogin();
	}

}
