/*
 * Runs an Alipay payment in two steps. First it asks the server for a payment string for an amount
 * and order. Then it passes that string to the Alipay SDK on a new thread and sends the SDK's
 * result text to the caller's Handler. A server error is shown as a toast.
 */
package cn.melbezo.pinche.manager;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.melbezo.pinche.AppConstant;
import cn.melbezo.pinche.AppInfo;
import cn.melbezo.pinche.CustomerAppProxy;
import cn.melbezo.pinche.EDJApp;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.common.network.ApiJsonRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.utils.Logger;

import com.alipay.android.app.sdk.AliPay;

import org.json.JSONObject;

/**
 * payment manager
 * 
 */
public class PayMentManager {

	/**
	 * Alipay payment
	 * @param money
	 * @param orderId
	 * @param handler
	 */
	public static void alipayWithMoney(int money, 
			String orderId, final Handler handler) {

		ApiJsonRequest request = RequestFactory.createAlipayRequest(money, orderId);
		request.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {

			@Override
			public void onRequestSuccess(JSONObject response) {
				Logger.d("PAY", "request Server SUCCESS");
				// optString returns null when the field is absent, and in that case no payment
				// starts and the handler gets no message.
				String aliPayInfo = response.optString("screctKey", null);
				if (aliPayInfo != null) {
					payWithZhifubao(aliPayInfo,handler);
				}
			}

			@Override
			public void onRequestError(EDJError error) {
				Logger.d("PAY", "request Server ERROR");
				AppInfo.showToast(EDJApp.getInstance()
						.getApplicationContext(), error
						.getMessage());
			}

		});

		CustomerAppProxy.getProxy().getNetworkManager()
				.enqueueRequest(request);
	}

	public static void payWithZhifubao(final String aliPayInfo, final Handler handler) {

		try {
			// pay blocks until the SDK returns, so it runs on its own thread; the result reaches
			// the UI only through the handler.
			new Thread() {
				@Override
				public void run() {

					AliPay alipay = new AliPay(EDJApp.getInstance()
							.getLastActivity(), handler);

					String result = alipay
							.pay(aliPayInfo);

					Logger.d("PAY", "alipay result:" + result);

					// The message always uses what = PAY_ZHIFUBAO_SUCCESS with the raw result
					// string in obj, whatever that result says.
					Message msg = new Message();
					msg.what = AppConstant.PAY_ZHIFUBAO_SUCCESS;
					msg.obj = result;
					handler.sendMessage(msg);

				}
			}.start();
		} catch (Exception ex) {
			// This catch covers only errors from creating or starting the thread, not from the
			// payment running inside it.
			ex.printStackTrace();
			Toast.makeText(EDJApp.getInstance(),
					R.string.payment_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
