/*
 * Shows one carpool order from the driver's side and lets the driver act on it. The order id comes
 * from the launch bundle, OrderManager pulls that order while the screen is started, and the base
 * class's onGetDriverOrder hook is overridden to fill passenger, route, price and status views.
 * The order's status chooses a status text and icon and one of four button layouts, through which
 * the driver can chat, answer a cancel request, open comment pages or view the route. The chat
 * button's unread count is refreshed on resume, on each accepted order and on each incoming RongIM
 * message.
 */
package cn.melbezo.pinche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.OrderBase;
import cn.melbezo.pinche.beans.DriverOrder;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiJsonRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.manager.IMmanager;
import cn.melbezo.pinche.manager.OrderManager;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.utils.Logger;
import cn.melbezo.pinche.utils.TimeUtil;
import cn.melbezo.pinche.utils.Util;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class DriverOrderDetailActivity extends OrderBase implements View.OnClickListener,RongIM.OnReceiveMessageListener {

	ImageView image_customer_avart;
	TextView tv_customer_name;
	TextView tv_customer_career;
	TextView text_address_home;
	TextView text_address_company;
	TextView text_order_time;
	TextView text_order_cost;
	TextView tv_status_info;
	TextView text_accept_multi;
	Button btn_contact_customer;

	TextView tv_status;
	
	View start_icon;
	View end_icon;
	
	/**
	 * Set only from the bundle; if there is no bundle or no "orderId" it stays null, onStart pulls
	 * nothing and onGetDriverOrder rejects every order.
	 */
	private String orderId;
	/**
	 * Last order accepted by onGetDriverOrder; stays null until the first matching order, so the
	 * click handlers and refreshMessageCount check it before use.
	 */
	private DriverOrder mDriverOrder;
	ImageView image_orderstatus_icon;
	
	Button btn_chat;
	Button btn_look_comment;
	
	Button btn_read_message;

	TextView tx_head;

	LinearLayout layout_action_cancel_ensure;
	LinearLayout layout_action_paysuccess;
	LinearLayout layout_action_finish_order;
	
	LinearLayout layout_buttons;
	/**
	 * Bound to R.id.sl_passenger_bg; hidden in initView and shown only once a matching order is
	 * displayed.
	 */
	View sl_order_bg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTopic("订单详情");
		setView(R.layout.activity_driver_ordertail);
		handleIntent();
		// Registers this activity for incoming messages only when a RongIM instance exists;
		// onDestroy clears the listener again.
		if(RongIM.getInstance() != null){
			RongIM.getInstance().setReceiveMessageListener(this);
		}
	}
	private void handleIntent() {
		if(getBundle() != null){
			orderId = getBundle().getString("orderId");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Does nothing until the first order arrives, because refreshMessageCount needs
		// mDriverOrder.
		refreshMessageCount();
	}
	
	@Override
	protected void onGetDriverOrder(final DriverOrder driverOrder) {
		// Accepts only a non-null order whose id equals orderId; null orders, other ids, or an
		// empty orderId are ignored and the screen stays unchanged.
		if(!TextUtils.isEmpty(orderId) && (driverOrder != null) && (orderId.equals(driverOrder.id))) {
			// Going to work draws home at the start and company at the end, going off work the
			// reverse; any other route type draws the company icon at both ends.
			start_icon.setBackgroundDrawable(driverOrder.prouteType == OrderManager.ROUTETYPE_GOTOWORK ? getResources().getDrawable(R.drawable.homeline_icon) : getResources().getDrawable(R.drawable.companyline_icon));
			end_icon.setBackgroundDrawable(driverOrder.prouteType == OrderManager.ROUTETYPE_OFFWORK ? getResources().getDrawable(R.drawable.homeline_icon) : getResources().getDrawable(R.drawable.companyline_icon));
			super.onGetDriverOrder(driverOrder);
			sl_order_bg.setVisibility(View.VISIBLE);
			mDriverOrder = driverOrder;
			refreshMessageCount();
			Logger.d("dirverOrderid ="+ driverOrder.id + " status=" + driverOrder.status);
			// passengerSex 2 gives 女士 and any other value 先生; an empty name leaves only the title,
			// e.g. "先生".
			String sex = (driverOrder.passengerSex == 2) ? "女士" : "先生";
			String name = (TextUtils.isEmpty(driverOrder.passengerName))? "" : driverOrder.passengerName;
			tv_customer_name.setText(name + sex);
			tv_customer_career.setText(driverOrder.passengerCareer);
			text_address_home.setText(driverOrder.pbeginAddress);
			text_address_company.setText(driverOrder.pendAddress);
			text_order_time.setText(TimeUtil.formatTime(driverOrder.pscheduledTime));
			// The two amounts are added before the int cast, so a fraction is dropped: 12.5 + 3.8
			// = 16.3 shows "16元".
			text_order_cost.setText(String.valueOf((int) (driverOrder.carpoolAmount + driverOrder.subsidyAmount)) + "元");
			String accept = driverOrder.acceptCarpool ? "可" : "不";
			text_accept_multi.setText(accept + "接受拼车");
			// Replaces the click listener set in initView with one that captures this order;
			// onClick has no case for this button anyway.
			btn_contact_customer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Util.callPhone(getActivity(), driverOrder.passengerName, driverOrder.passengerPhone);
				}
			});
			Util.showHeadImage(image_customer_avart, tx_head, driverOrder.passengerAvatar, driverOrder.passengerName, driverOrder.passengerSex);
			// Type 1 is the default layout, so a status that hits the default branch keeps the
			// chat buttons; type 3 only hides the outer container and leaves the inner layouts as
			// type 1 set them.
			setViewByType(1);
			switch (driverOrder.status) {
			case OrderManager.STATUS_PAYWAITING:
				setViewByType(3);
				tv_status.setText("抢单成功");
				tv_status_info.setText("若乘客在10分钟内未支付车款，订单将自动取消");
				image_orderstatus_icon.setImageResource(R.drawable.success_icon);
				break;
			case OrderManager.STATUS_PAYSUCCESS:
				setViewByType(1);
				// Milliseconds left until the scheduled time: more than one hour shows paid, 0 to
				// 1 hour shows waiting, otherwise arrived. For example 30 minutes left is
				// 1,800,000 ms, which picks the waiting texts.
				long last_times = (TimeUtil.getTime(TimeUtil.sDateFormat, driverOrder.pscheduledTime) - System.currentTimeMillis());
				if(last_times > 60 * 60 * 1000) {
					tv_status.setText("支付成功");
					tv_status_info.setText("请安排好时间，如有变动，请尽早联系乘客");
					image_orderstatus_icon.setImageResource(R.drawable.pricebag_icon);
				}
				else if(last_times > 0) {
					tv_status.setText("等待搭乘中");
					tv_status_info.setText("快到预约时间啦，请做好准备");
					image_orderstatus_icon.setImageResource(R.drawable.waiting_icon);
				}
				else {
					tv_status.setText("到达预约时间");
					tv_status_info.setText("祝您一路顺风");
					image_orderstatus_icon.setImageResource(R.drawable.alert_icon);
				}
				break;
			case OrderManager.STATUS_CANCEL_WAITING:
				tv_status.setText("乘客申请取消");
				if(!TextUtils.isEmpty(driverOrder.requestContent)) {
					tv_status_info.setText("取消原因：" + driverOrder.requestContent);
				}
				else {
					tv_status_info.setText("取消原因：乘客因个人原因取消了订单");
				}
				setViewByType(2);
				image_orderstatus_icon.setImageResource(R.drawable.waiting_icon);
				break;
			case OrderManager.STATUS_PAYOVERTIME:
				setViewByType(3);
				tv_status.setText("支付超时");
				tv_status_info.setText("乘客付款超时，订单已取消");
				image_orderstatus_icon.setImageResource(R.drawable.holding_icon);
				break;
			case OrderManager.STATUS_NOPAYCANCEL:
			case OrderManager.STATUS_PAYEDCANCEL:
				image_orderstatus_icon.setVisibility(View.GONE);
				tv_status.setText("已取消");
				if(!TextUtils.isEmpty(driverOrder.requestContent)) {
					tv_status_info.setText("取消原因：" + driverOrder.requestContent);
				}
				else {
					tv_status_info.setText("取消原因：乘客因个人原因取消了订单");	
				}
				setViewByType(3);
				break;
			case OrderManager.STATUS_CONFIRMTAKEOVERTIME:
			case OrderManager.STATUS_CANCELCONFIRMOVERTIME:
			case OrderManager.STATUS_CONFIRMTAKEFINISH:
				setViewByType(4);
				tv_status.setText("搭乘已完成");
				// Same truncated sum as the cost text above.
				tv_status_info.setText(String.valueOf((int) (driverOrder.carpoolAmount  + driverOrder.subsidyAmount)) + "元车费已到账");
				image_orderstatus_icon.setImageResource(R.drawable.success_icon);
				break;
			case OrderManager.STATUS_CUSTOMERSERVICEHANDLING:
				tv_status.setText("客服处理中");
				tv_status_info.setText("");
				image_orderstatus_icon.setImageResource(R.drawable.waiting_icon);
				setViewByType(4);
				break;
			case OrderManager.STATUS_CUSTOMERSERVICEFINISH:
				tv_status.setText("客服已处理");
				tv_status_info.setText("");
				image_orderstatus_icon.setImageResource(R.drawable.success_icon);
				setViewByType(4);
				break;
			default:
				break;
			}
			// A driver comment opens the view page; otherwise, if the passenger has not commented,
			// the driver may comment; if only the passenger has commented, the button is grey and
			// disabled.
			if(mDriverOrder.isDriverCommented) {
				btn_look_comment.setEnabled(true);
				btn_look_comment.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_orange));
				btn_look_comment.setText("查看评价");
			}
			else if(!mDriverOrder.isPassengerCommented) {
				btn_look_comment.setEnabled(true);
				btn_look_comment.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_orange));
				btn_look_comment.setText("评价乘客");
			}
			else {
				btn_look_comment.setEnabled(false);
				btn_look_comment.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray));
				btn_look_comment.setText("未评价");
			}
			
			// The two customer-service statuses override the choice above and always leave the
			// button disabled.
			if(driverOrder.status == OrderManager.STATUS_CUSTOMERSERVICEHANDLING || driverOrder.status == OrderManager.STATUS_CUSTOMERSERVICEFINISH){
				btn_look_comment.setEnabled(false);
				btn_look_comment.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray));
				btn_look_comment.setText("呼叫乘客");
			}
		}
	}
	
	
	
	@Override
	protected void initView() {
		super.initView();
		// Some field names differ from their view ids: btn_look_comment uses btn_look_recomment,
		// btn_read_message uses btn_cacel_sendmessage and sl_order_bg uses sl_passenger_bg, which
		// the ids in onClick must match.
		image_customer_avart = (ImageView) findViewById(R.id.image_customer_avart);
		tx_head = (TextView) findViewById(R.id.tx_head);
		tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);
		tv_customer_career = (TextView) findViewById(R.id.tv_customer_career);
		text_address_home = (TextView) findViewById(R.id.text_address_home);
		text_address_company = (TextView) findViewById(R.id.text_address_company);
		text_order_time = (TextView) findViewById(R.id.text_order_time);
		text_order_cost = (TextView) findViewById(R.id.text_order_cost);
		tv_status_info = (TextView) findViewById(R.id.tv_status_info);
		text_accept_multi = (TextView) findViewById(R.id.text_accept_multi);
		
		btn_contact_customer = (Button) findViewById(R.id.btn_contact_customer);
		
		tv_status = (TextView) findViewById(R.id.tv_status);
		image_orderstatus_icon = (ImageView) findViewById(R.id.image_orderstatus_icon);
		
		btn_contact_customer.setOnClickListener(this);
		btn_chat = (Button) findViewById(R.id.btn_chat);
		btn_look_comment = (Button) findViewById(R.id.btn_look_recomment);
		btn_look_comment.setOnClickListener(this);
		btn_read_message = (Button) findViewById(R.id.btn_cacel_sendmessage);
		btn_read_message.setOnClickListener(this);
		
		start_icon = findViewById(R.id.start_icon);
		end_icon = findViewById(R.id.end_icon);
		
		layout_action_cancel_ensure = (LinearLayout) findViewById(R.id.layout_action_cancel_ensure);
		layout_action_paysuccess = (LinearLayout) findViewById(R.id.layout_action_paysuccess);
		layout_action_finish_order = (LinearLayout) findViewById(R.id.layout_action_finish_order);
		layout_buttons = (LinearLayout) findViewById(R.id.layout_buttons);
		
		sl_order_bg =  findViewById(R.id.sl_passenger_bg);
		sl_order_bg.setVisibility(View.GONE);
		
		findViewById(R.id.layout_order_info).setOnClickListener(this);
		btn_chat.setOnClickListener(this);
		
		findViewById(R.id.btn_cancel_agreen).setOnClickListener(this);
		findViewById(R.id.btn_cacel_disagreen).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The chat title defaults to "乘客"; a one-character name gets the sex title appended before
		// being wrapped as "与…聊天中". The last argument is false here and true in the cancel-message
		// case.
		case R.id.btn_chat:{//发消息
			if(mDriverOrder != null) {//对话的名字从乘客帐号获取
				String passName = "乘客";
				if(!TextUtils.isEmpty(mDriverOrder.passengerName)) {
					passName = mDriverOrder.passengerName;
				}
				
				if(passName.length() == 1) {
					passName += (mDriverOrder.passengerSex == 2)?"女士" : "先生";
				}
				passName = "与"+passName+"聊天中";
				IMmanager.instance().startPrivateChat(getActivity(), mDriverOrder.passengerId, passName, false);
			}
		}
		break;
		case R.id.btn_cancel_agreen://同意取消订单
			// 1 agrees to the passenger's cancel request and 0 refuses it, matching
			// reqReplyCancel's parameter.
			reqReplyCancel(1);
		break;
		case R.id.btn_cacel_disagreen://拒绝取消订单
			reqReplyCancel(0);
		break;
		case R.id.btn_look_recomment: {//查看评价
			// Only the three finished statuses open a comment page; in any other status the click
			// does nothing even if the button is enabled.
			if((mDriverOrder != null) && ((mDriverOrder.status == OrderManager.STATUS_CONFIRMTAKEOVERTIME) || (mDriverOrder.status == OrderManager.STATUS_CANCELCONFIRMOVERTIME) || (mDriverOrder.status == OrderManager.STATUS_CONFIRMTAKEFINISH))) {
				if(mDriverOrder.isDriverCommented) {
					Bundle bundle = new Bundle();
					bundle.putString("orderId", mDriverOrder.id);
					jumpPage(HasCommentDriverActivity.class, bundle);
				}
				else {
					Bundle bundle = new Bundle();
					bundle.putString("orderId", mDriverOrder.id);
					jumpPage(CommentCustomerActivity.class, bundle);
				}
			}
		}
		break;
		// Same title building as the chat button, but startPrivateChat gets true as its last
		// argument.
		case R.id.btn_cacel_sendmessage:{//取消订单，发消息
			if(mDriverOrder != null) {//对话的名字从乘客帐号获取
				String passName = "乘客";
				if(!TextUtils.isEmpty(mDriverOrder.passengerName)) {
					passName = mDriverOrder.passengerName;
				}
				
				if(passName.length() == 1) {
					passName += (mDriverOrder.passengerSex == 2)?"女士" : "先生";
				}
				passName = "与"+passName+"聊天中";
				IMmanager.instance().startPrivateChat(getActivity(), mDriverOrder.passengerId, passName, true);
			}
		}
		break;
		
		case R.id.layout_order_info://路线规划
		{
			if(mDriverOrder != null) {
				Intent intent = new Intent(getActivity(), RoutePlanActivity.class);
				intent.setAction("driver");
				// The whole order goes in as an extra, so DriverOrder has to be Serializable or
				// Parcelable for this putExtra call to compile.
				intent.putExtra("order", mDriverOrder);
				startActivity(intent);
			}
		}
			break;
		default:
			break;
		}
	}
	/**
	 * Types 1, 2 and 4 each show the container and exactly one of the three action layouts; type 3
	 * only hides the container, and any other value changes nothing.
	 */
	private void setViewByType(int type) {
		switch (type) {
		case 1://有聊天功能
			layout_buttons.setVisibility(View.VISIBLE);
			layout_action_paysuccess.setVisibility(View.VISIBLE);
			layout_action_cancel_ensure.setVisibility(View.GONE);
			layout_action_finish_order.setVisibility(View.GONE);
			break;
		case 2://同意取消或取消
			layout_buttons.setVisibility(View.VISIBLE);
			layout_action_paysuccess.setVisibility(View.GONE);
			layout_action_cancel_ensure.setVisibility(View.VISIBLE);
			layout_action_finish_order.setVisibility(View.GONE);
			break;
		case 3://隐藏
			layout_buttons.setVisibility(View.GONE);
			break;
		case 4://评价
			layout_buttons.setVisibility(View.VISIBLE);
			layout_action_paysuccess.setVisibility(View.GONE);
			layout_action_cancel_ensure.setVisibility(View.GONE);
			layout_action_finish_order.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 回复乘客的取消订单
	 * agree：0：拒绝，1：同意
	 */
	private void reqReplyCancel(int agree) {
		// Every path that ends the request calls hideWaiting, both on success and on error.
		showWaiting();
		// Uses the orderId field rather than mDriverOrder.id, so it works only after handleIntent
		// set it; the third argument is sent as an empty string.
		ApiJsonRequest apiRequest = RequestFactory.creatReplyCancelRequest(orderId, String.valueOf(agree), "");
		apiRequest.setListener(new ApiRequest.ApiRequestListener() {
			@Override
			public void onRequestSuccess(Object response) {
				hideWaiting();
				// Pulls the order again so the reply's new status comes back through
				// onGetDriverOrder.
				OrderManager.instance().pullDriverOrder(orderId);
			}
			@Override
			public void onRequestError(EDJError error) {
				hideWaiting();
				showEDJErro(error);
			}
		});
		// The request is queued, not run here; the listener above receives its outcome.
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(RongIM.getInstance() != null){
			// Clears the listener so messages received after destruction no longer call back into
			// this activity.
			RongIM.getInstance().setReceiveMessageListener(null);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		if(!TextUtils.isEmpty(orderId)){
			// Pulling starts in onStart and stops in onStop, so the order is refreshed only while
			// the screen is started.
			OrderManager.instance().pullDriverOrder(orderId);
		}
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		OrderManager.instance().stopPullDriverOrder();
	}
	
	@Override
	public void onReceived(RongIMClient.Message message, int left) {// 收到新消息
		// Marshals to the UI thread, since the update touches btn_chat; the message and the
		// remaining count are not used.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshMessageCount();
			}
		});
	}
	
	private void refreshMessageCount() {
		// The count is looked up by the order's passengerId: 3 unread messages show "发消息(3)" and 0
		// shows "发消息".
		if(IMmanager.instance() != null && mDriverOrder!= null) {
			int unReadCount = IMmanager.instance().getUnReadMessageCount(mDriverOrder.passengerId);
			if(unReadCount > 0) {
				btn_chat.setText("发消息(" + unReadCount + ")");
			}
			else {
				btn_chat.setText("发消息");
			}
		} 
	}
}
