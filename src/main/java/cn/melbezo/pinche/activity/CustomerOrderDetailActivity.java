/*
 * Shows one passenger order's details: the id comes from the launch bundle, polling through
 * OrderManager runs between onStart and onStop, and each matching order that arrives in
 * onGetPassengerOrder decides which of two views is visible. While the order is in the grabbing
 * status, the dispatch view runs its countdown animation and the cancel button is visible. In any
 * other status, the normal view shows the order and sends its button clicks back here through the
 * listener callbacks. Incoming chat messages refresh the unread count, and cancelling leads to a
 * dialog chosen by status.
 */
package cn.melbezo.pinche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import cn.melbezo.pinche.AppInfo;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.OrderBase;
import cn.melbezo.pinche.beans.PassengerOrder;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiJsonRequest;
import cn.melbezo.pinche.common.network.ApiRequest.ApiRequestListener;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.manager.IMmanager;
import cn.melbezo.pinche.manager.OrderManager;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.utils.Util;
import cn.melbezo.pinche.view.CPCustomerOrderNormalView;
import cn.melbezo.pinche.view.CPCustomerOrderNormalViewListener;
import cn.melbezo.pinche.view.CPDispatchDriverView;
import cn.melbezo.pinche.view.SelectDialog;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIM.OnReceiveMessageListener;
import io.rong.imlib.RongIMClient.Message;

import org.json.JSONObject;

public class CustomerOrderDetailActivity extends OrderBase implements OnClickListener, OnReceiveMessageListener, CPCustomerOrderNormalViewListener {
	private CPDispatchDriverView dispatchDriverView;
	private CPCustomerOrderNormalView normalView;
	private String orderId;
	/**
	 * Latest order that matched orderId; null until the first matching poll result, and the click
	 * handlers read it.
	 */
	private PassengerOrder mPassengerOrder;
	/**
	 * Stays -1 until the first matching order arrives.
	 */
	private int status = -1;
	private boolean isFromHistory = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setView(R.layout.activity_customerorderdetail);
        setTopTopic("订单详情");
        getBtnRight().setText("  取消订单  ");
        getBtnRight().setBackgroundResource(R.drawable.btn_finish_bg);
        getBtnRight().setTextColor(
                getResources().getColorStateList(
                        R.drawable.btn_finish_textcolor));
        getBtnRight().setOnClickListener(cancelClickListener);
        // Hidden until an order in the grabbing status shows it.
        getBtnRight().setVisibility(View.GONE);
        handleIntent();
        if(RongIM.getInstance() != null){
        	RongIM.getInstance().setReceiveMessageListener(this);
        }
        // Does nothing at this point, because mPassengerOrder is still null until the first order
        // arrives.
        refreshMessageCount();
    }
    private OnClickListener cancelClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			doCancelOrder();
		}
	};
    
	@Override
	protected void onStart() {
		super.onStart();
		
		if (!TextUtils.isEmpty(orderId)) {
			// Polling starts here and is stopped in onStop, so it runs only while the activity is
			// visible; the waiting indicator is hidden by the first matching result.
			OrderManager.instance().pullPassengerOrder(orderId);
			showWaiting();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		OrderManager.instance().stopPullPassengerOrder();
	}
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Stops the countdown animation, which may still be running if the order was in the
    	// grabbing status.
    	dispatchDriverView.stopAnimation();
    	if(RongIM.getInstance() != null){
        	// Clears the listener, since onCreate registered this activity.
        	RongIM.getInstance().setReceiveMessageListener(null);
        }
    }
    private void handleIntent() {
    	if (getBundle() != null) {
    		Bundle bd = getBundle();
			orderId = (String) bd.get("orderId");
			// getBoolean returns false when the "history" key is absent.
			isFromHistory = bd.getBoolean("history");
		}
    }
	protected void initView() {
        super.initView();
        // Both views must be assigned before onGetPassengerOrder or onDestroy runs, because both
        // use them without null checks.
        dispatchDriverView = (CPDispatchDriverView) findViewById(R.id.customer_order_dispatch);
        normalView = (CPCustomerOrderNormalView) findViewById(R.id.customer_order_normal);
        normalView.setListener(this);
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	refreshMessageCount();
    }
	@Override
	protected void onGetPassengerOrder(PassengerOrder passengerOrder) {
		if (!TextUtils.isEmpty(orderId)) {
	        // Polled orders whose id differs from orderId are ignored, so the waiting indicator
	        // stays up until the right order arrives.
	        if (passengerOrder != null && orderId.equals(passengerOrder.id)) {
	            super.onGetPassengerOrder(passengerOrder);
	            
	            hideWaiting();
	            mPassengerOrder = passengerOrder;
	            status = passengerOrder.status;
	            if (status == OrderManager.STATUS_GRABING) {
	                // 系统派单中
	            	getBtnRight().setVisibility(View.VISIBLE);
	            	dispatchDriverView.setVisibility(View.VISIBLE);
	            	normalView.setVisibility(View.GONE);
	            	// grabLeftTime is parsed to an int to start the countdown, along with the
	            	// number of drivers already dispatched.
	            	dispatchDriverView.startAnimation(Integer.valueOf(passengerOrder.grabLeftTime), passengerOrder.dispatchedCount);
	            }
	            else {
	            	dispatchDriverView.stopAnimation();
	            	dispatchDriverView.setVisibility(View.GONE);
	            	normalView.setVisibility(View.VISIBLE);
	            	// The history flag is passed in before initViewWithData, so the view has it
	            	// when it lays out the order.
	            	normalView.setIsFromHistory(isFromHistory);
	            	normalView.initViewWithData(passengerOrder);
	            }
	        }
    	}
	}
	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();

	}
	
	private void reqConfirmAboard() {
		showWaiting();
		ApiJsonRequest apiRequest = RequestFactory.creatConfirmAboardRequest(orderId);
		apiRequest.setListener(new ApiRequestListener<JSONObject>() {
			
			@Override
			public void onRequestSuccess(JSONObject response) {
				hideWaiting();
				Bundle bundle = new Bundle();
				bundle.putString("orderId", orderId);
				// Once boarding is confirmed, the order can no longer be cancelled, so the cancel
				// button is hidden before this page closes.
				getBtnRight().setVisibility(View.GONE);
				normalView.refreshRightButtonText("查看评价");
				jumpPage(CommentDriverActivity.class, bundle);
				finish();
			}
			
			@Override
			public void onRequestError(EDJError error) {
				hideWaiting();
				showEDJErro(error);
			}
		});
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Picks the cancel flow by status: for example, status 1 or 2 goes to cancelOrderBeforeGrab,
	 * while 3 and any status from 4 up go to cancelOrderAfterGrab. Nothing happens before the
	 * first order has arrived.
	 */
	private void doCancelOrder() {
		if (mPassengerOrder != null) {
			int status = mPassengerOrder.status;
			if (status <= 2) {
				cancelOrderBeforeGrab(mPassengerOrder.id);
			}
			else if (status < 4) {
				cancelOrderAfterGrab(mPassengerOrder, "真的要取消吗", "车主会伤心的", "再想想", "很抱歉");
			}
			else {
				cancelOrderAfterGrab(mPassengerOrder, "取消订单需要车主确认，是否和车主沟通完成", "", "未沟通", "已沟通");
			}
		}
	}
	private void cancelOrderBeforeGrab(final String orderId) {
		// The "can't wait" button cancels right away through reqCancelOrder, and "keep waiting"
		// only dismisses the dialog.
		final SelectDialog dialog = new SelectDialog(getActivity());
		dialog.showHintMessage("车主们可能在忙，再等会吧！");
		dialog.setNegativeButton("等不了", new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				reqCancelOrder(orderId, "", new ApiRequestListener<Object>() {

					@Override
					public void onRequestSuccess(Object response) {
						AppInfo.showToast(getActivity(), "订单已取消");
						finish();
					}

					@Override
					public void onRequestError(EDJError error) {
						showEDJErro(error);
					}
				});
				// The dialog is dismissed as soon as the request is sent; the toast and finish
				// come only on success, and an error is shown while the page stays open.
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton("继续等", new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}
	private void cancelOrderAfterGrab(final PassengerOrder passengerOrder, String title, String msg, String left, String right) {
		final SelectDialog dialog = new SelectDialog(getActivity());
		// The dialog text and buttons are chosen here from the order's own status, so the title
		// and button labels passed in are not used. For example, status 5 that is not
		// STATUS_NOPAYCANCEL asks whether the driver has been contacted, and status 3 asks whether
		// to really cancel.
		if (passengerOrder.status >= 4 && passengerOrder.status != OrderManager.STATUS_NOPAYCANCEL) {
			dialog.showHintMessage("取消订单需要车主确认，是否已和车主沟通完成");
			dialog.setNegativeButton("未沟通", new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			dialog.setPositiveButton("已沟通", new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					Intent intent = new Intent(getActivity(), OrderCancelActivity.class);
					Bundle bd = new Bundle();
					bd.putSerializable("order", passengerOrder);
					intent.putExtras(bd);
					// Both confirming buttons open OrderCancelActivity with the serialized order
					// and request code 200, then hide the cancel button.
					startActivityForResult(intent, 200);
					getBtnRight().setVisibility(View.GONE);
				}
			});
		}
		else {
			dialog.showTitleWithMessage("真的要取消吗", "车主会伤心的");
			dialog.setNegativeButton("再想想", new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			dialog.setPositiveButton("很抱歉", new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					Intent intent = new Intent(getActivity(), OrderCancelActivity.class);
					Bundle bd = new Bundle();
					bd.putSerializable("order", passengerOrder);
					intent.putExtras(bd);
					startActivityForResult(intent, 200);
					getBtnRight().setVisibility(View.GONE);
				}
			});
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}

	@Override
	public void onReceived(Message message, int i) {
		// Posted to the UI thread so that the unread count in normalView is always updated on that
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshMessageCount();
			}
		});
	}
	private void refreshMessageCount() {
		if(IMmanager.instance()!=null && mPassengerOrder!=null){
			// Unread messages are counted per driver id, so the count shown belongs to this
			// order's driver.
			int count = IMmanager.instance().getUnReadMessageCount(mPassengerOrder.driverId);
			normalView.refrreshMessage(count);
		}
	}
	@Override
	public void onClickConfirmInCar() {
		final SelectDialog dialog = new SelectDialog(this);
		dialog.showHintMessage("确认搭乘吗？");
		dialog.setPositiveButton("确认", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Boarding is confirmed only after the user agrees in this dialog.
				reqConfirmAboard();
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	@Override
	public void onClickCallAgain() {
		// Re-opens the booking page for the same direction: the route type maps to "gowork" for
		// the go-to-work type and to "offwork" for any other type.
		String s = (mPassengerOrder.prouteType == OrderManager.ROUTETYPE_GOTOWORK) ? "gowork" : "offwork";
		jumpPage(WorkActivity.class, s);
		finish();
	}
	@Override
	public void onClickChat() {
		// Chat needs both a driver id and a driver name; if either is null, nothing happens.
		if(mPassengerOrder==null || mPassengerOrder.driverId==null 
				|| mPassengerOrder.driverName==null){
			return;
		}
		String name="车主";
		if(!TextUtils.isEmpty(mPassengerOrder.driverName)){
			name=mPassengerOrder.driverName;
		}
		// A one-character name gets a suffix chosen by driverSex: 2 gets one form of address, and
		// any other value gets the other.
		if(name.length()==1){
			name+=mPassengerOrder.driverSex == 2?"女士":"先生";
		}
		String newTitle = "与"+name+"聊天中";
		boolean isHistory = false;
		switch (mPassengerOrder.status) {
		case OrderManager.STATUS_CONFIRMTAKEOVERTIME:
		case OrderManager.STATUS_CANCELCONFIRMOVERTIME:
		case OrderManager.STATUS_CONFIRMTAKEFINISH:
		case OrderManager.STATUS_CUSTOMERSERVICEHANDLING:
		case OrderManager.STATUS_CUSTOMERSERVICEFINISH:
			// These five statuses open the chat with isHistory set to true; every other status
			// passes false.
			isHistory = true;
			break;

		default:
			break;
		}
		IMmanager.instance().startPrivateChat(this, mPassengerOrder.driverId, newTitle,isHistory);
	}
	@Override
	public void onClickPay() {
		Bundle bd = new Bundle();
		bd.putSerializable("order", mPassengerOrder);
		// Passes the whole order in the bundle to the payment page, together with the
		// "carpoolAmount" string.
		jumpPage(PayRechargeActivity.class, bd,
				"carpoolAmount");
	}
	@Override
	public void onClickDriverInfo() {
		if (mPassengerOrder != null) {
			Bundle bd = new Bundle();
			bd.putSerializable("driverId", mPassengerOrder.driverId);
			jumpPage(DriverDetailActivity.class, bd);
		}
	}
	@Override
	public void onClickCallDriver() {
		// In these three finished statuses, the driver button leads to rating the driver, or to
		// the existing rating if one was made; in any other status it places a phone call to the
		// driver.
		if (mPassengerOrder.status == OrderManager.STATUS_CONFIRMTAKEOVERTIME || mPassengerOrder.status == OrderManager.STATUS_CANCELCONFIRMOVERTIME
				|| mPassengerOrder.status == OrderManager.STATUS_CONFIRMTAKEFINISH) {
			if(mPassengerOrder.isDriverCommented){
				Bundle bundle = new Bundle();
				bundle.putString("orderId", mPassengerOrder.id);
				jumpPage(HasCommentDriverActivity.class, bundle);
			}
			else{
				Bundle bundle = new Bundle();
				bundle.putString("orderId", mPassengerOrder.id);
				jumpPage(CommentDriverActivity.class, bundle);
			}
		} 
		else{
			Util.callPhone(getActivity(), mPassengerOrder.driverName ,mPassengerOrder.driverPhone);
		}
	}
    
}
