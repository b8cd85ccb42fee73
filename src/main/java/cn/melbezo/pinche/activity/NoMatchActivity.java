/*
 * Shows the details of an order handed over in the launch bundle under "order": addresses, cost,
 * creation time and whether shared rides are accepted. initView fills the text views directly from
 * that Order, and the "order again" button only closes the screen. reqCreatOrder resubmits the
 * same order's fields as a new order. On success it replaces this screen with RadarActivity,
 * carrying the new orderId and the order.
 */
package cn.melbezo.pinche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseActivity;
import cn.melbezo.pinche.beans.Order;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiJsonRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.utils.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NoMatchActivity extends BaseActivity implements View.OnClickListener {

	TextView mStartAddress;
	TextView mEndAddress;
	TextView mTimeText;
	TextView mCostText;
	TextView mAcceptText;

	Order order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle must carry an Order here, because initView reads its fields without a null
		// check.
		order = (Order) getBundle().getSerializable("order");
		setView(R.layout.activity_no_match);
		setTopTopic("订单详情");
	}

	@Override
	protected void initView() {
		super.initView();
		findViewById(R.id.btn_order_again).setOnClickListener(this);
		mStartAddress = (TextView) findViewById(R.id.text_address_home);
		mEndAddress = (TextView) findViewById(R.id.text_address_company);
		mTimeText = (TextView) findViewById(R.id.text_order_time);
		mCostText = (TextView) findViewById(R.id.text_order_cost);
		mAcceptText = (TextView) findViewById(R.id.text_accept_multi);
		mStartAddress.setText(order.beginAddress);
		mEndAddress.setText(order.endAddress);
		// The cost is concatenated as-is with the 元 suffix, with no number formatting.
		mCostText.setText(order.cost + "元");
		mAcceptText.setText(order.isAcceptPinche ? "可接受拼车" : "不可接受拼车");
		mTimeText.setText(TimeUtil.formatTime(order.createdTime));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_order_again:
			// This only closes the screen; no new order is sent from here.
			finish();
			break;
		}

	}

	private void reqCreatOrder() {
		ApiJsonRequest apiRequest = RequestFactory.creatCreateOrderRequest(
				order.createdTime, order.beginAddress, order.beginLongitude,
				order.beginLatitude, order.endAddress, order.endLongitude,
				order.endLatitude, order.prouteType, true, true,
				order.isAcceptPinche, order.content, "");
		apiRequest.setListener(new ApiRequest.ApiRequestListener() {
			@Override
			public void onRequestSuccess(Object response) {
				hideWaiting();
				try {
					JSONObject job = (JSONObject) response;
					String orderId = job.getString("orderId");
					Bundle bd = new Bundle();
					bd.putString("orderId", orderId);
					bd.putSerializable("order", order);
					// The screen is finished before the jump, so it is not left behind
					// RadarActivity.
					finish();
					jumpPage(RadarActivity.class, bd);		

				} catch (JSONException e) {
					// A response without an orderId falls through to the error path with an empty
					// EDJError, so the same cleanup runs as for a network failure.
					this.onRequestError(new EDJError());
				}
			}

			@Override
			public void onRequestError(EDJError error) {
				// Re-enables the go_you view so that another attempt can be made.
				findViewById(R.id.go_you).setEnabled(true);
				hideWaiting();
				showEDJErro(error);
			}
		});
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
	}
	
}
