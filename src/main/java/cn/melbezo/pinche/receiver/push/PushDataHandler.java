/*
 * Turns a parsed push into an action. The numeric status is mapped to a PushStatusType, which
 * picks a handler. Order-related pushes refresh the open order screen through OrderManager when
 * that screen is in front, and otherwise post a status-bar notification. A new-order push for a
 * driver shows a grab dialog in the foreground and a notification with route extras in the
 * background. Notifications open OrderNotificationActivity, wake the screen and release the wake
 * lock five seconds later.
 */
package cn.melbezo.pinche.receiver.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.melbezo.pinche.EDJApp;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.activity.MainActivity;
import cn.melbezo.pinche.activity.OrderComeActivity;
import cn.melbezo.pinche.base.BaseActivity;
import cn.melbezo.pinche.beans.DriverDispatchOrder;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiObjectRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.manager.OrderManager;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.receiver.push.activity.OrderNotificationActivity;
import cn.melbezo.pinche.utils.BackgroundUtils;
import cn.melbezo.pinche.utils.Logger;
import cn.melbezo.pinche.utils.NotificationUtils;
import cn.melbezo.pinche.utils.TimeUtil;
import cn.melbezo.pinche.utils.Util;
import cn.melbezo.pinche.utils.WakeLookUtil;
import cn.melbezo.pinche.view.OrderDialog;

public class PushDataHandler {
	public static void handle(Context context, PushOrderStatus notify) {
		// Unknown status codes map to Unknown and fall through to the default branch, doing
		// nothing.
		PushStatusType type = PushStatusType.valueOf(notify.status);
		// Checked again here even though the receiver already filters on login, so direct callers
		// are covered too.
		if (!CustomerManager.instance().isCustomerLogin()) {
			// 未登录，忽略消息
			Logger.d("user not login, ignore notify");
		} else {
			switch (type) {
			case NorMalMessagePush:
				handleNormalMessage(context, notify);
				break;
			case PromotionPush:
				handleNormalMessage(context, notify);
				break;
			case BindCouponPush:
				handleNormalMessage(context, notify);
				break;
			case HeadPicCheckPush:
				handleHeadPicCheckMessage(context, notify);
				break;
			case GrabingOrderPush:
				handleDriverNewOrderMessage(context, notify);
				break;
			case PassengerCancelOrderPush:
				handleDriverOrderMessage(context, notify);
				break;
			case PassengerPayOrderPush:
				handleDriverOrderMessage(context, notify);
				break;
			case NotifyOrderPush:
				handleDriverOrderMessage(context, notify);
				break;
			case PassengerHadEvaluatePush:
				handleNormalMessage(context, notify);
				break;
			case IncomePush:
				handleNormalMessage(context, notify);
				break;
			case DriverInfoCheckPush:
				// Notifies listeners of the review result before showing the notice.
				CustomerManager.instance().notifyCheckStatusChange();
				handleNormalMessage(context, notify);
				break;
			case PassengerRequestCancelPush:
				handleDriverOrderMessage(context, notify);
				break;
			case PayTimeOutPush:
				handleDriverOrderMessage(context, notify);
				break;
			case DriverAcceptPsuh:
				handlePassengerOrderMessage(context, notify);
				break;
			case DriverAgreeCancelPush:
				handlePassengerOrderMessage(context, notify);
				break;
			case CustomerOrderNotifyPush:
				handlePassengerOrderMessage(context, notify);
				break;
			case ReturnMoneyPush:
				// 退款
				handleNormalMessage(context, notify);
				break;
			case CompleteToEvaluatePush:
				handleNormalMessage(context, notify);
				break;
			case NoDriverGrabingPush:
				handlePassengerOrderMessage(context, notify);
				break;
			case OrderAutoFinishPush:
				handlePassengerOrderMessage(context, notify);
				break;
			case CancelOrderTimeOutPush:
				handlePassengerOrderMessage(context, notify);
				break;
			case NODriverMatchPush:
				handlePassengerOrderMessage(context, notify);
				break;
			// Unknown and any status not listed are ignored silently.
			default:
				break;
			}
		}
	}
	
	private static void handleNormalMessage(Context context, PushOrderStatus notify) {
		checkAndShowNotification(context, notify);
	}
	
	/**
	 * When the passenger order screen is in front, the check status is re-requested instead of
	 * notifying.
	 */
	private static void handleHeadPicCheckMessage(Context context, PushOrderStatus notify) {
		if (BackgroundUtils.passengerOrderDetailOnForeground()) {
			CustomerManager.instance().reqCustomerCheck();
		} else {
			checkAndShowNotification(context, notify);
		}
	}
	
	private static void handleDriverOrderMessage(Context context, PushOrderStatus notify) {
		// 司机订单详情在前台时直接刷新订单，否则显示通知
		if (!BackgroundUtils.driverOrderDetailOnForeground() || TextUtils.isEmpty(notify.orderId)) {
			checkAndShowNotification(context, notify);
		} else {
			OrderManager.instance().getDriverOrder(notify.orderId);
		}
	}
	
	private static void handlePassengerOrderMessage(Context context, PushOrderStatus notify) {
		// Unlike the driver variant, orderId is not checked, so an empty id is passed straight to
		// getPassengerOrder.
		if (BackgroundUtils.passengerOrderDetailOnForeground()) {
			OrderManager.instance().getPassengerOrder(notify.orderId);
		} else {
			checkAndShowNotification(context, notify);
		}
	}
	
	private static void handleDriverNewOrderMessage(Context context, PushOrderStatus notify) {
		// 前台时弹出抢单界面，后台时显示通知
		if (BackgroundUtils.getInstance().isAppOnForeground()) {
			// A new grab dialog opens only if none is showing and the top screen is not already
			// the order screen; otherwise the main page just refreshes its order count.
			if (!EDJApp.getInstance().isShowGrapingDialog
					&& !(EDJApp.getInstance().getLastActivity() instanceof OrderComeActivity)) {
				getDriverDispatchOrder(notify.orderId);
			}else {
				Activity lastActivity = EDJApp.getInstance().getLastActivity();
				// Any other top activity gets no refresh.
				if (lastActivity instanceof MainActivity) {
					MainActivity mainActivity = (MainActivity)lastActivity;
					if (mainActivity.getPincheFragment_d() != null) {
						mainActivity.getPincheFragment_d().reqGetOrderCount();
					}
				}
			}
		} else {
			// The background path adds route extras to the notification so
			// OrderNotificationActivity can open the right trip.
			checkAndShowDriverNewOrderOrderNotification(context, notify);
		}
	}
	
	/**
	 * 显示司机接单的后台提示
	 * 
	 * @param context
	 * @param notify 返回的消息
	 */
	private static void checkAndShowDriverNewOrderOrderNotification(Context context, PushOrderStatus notify) {
		
		NotificationManager manager = (NotificationManager)
    			context.getSystemService(Context.NOTIFICATION_SERVICE);
    	String tickerText = context.getResources().getString(R.string.app_name);
    	Notification notification = new Notification(R.drawable.small_icon, tickerText, 
    			System.currentTimeMillis());
    	// Auto-cancel removes the notification once it is tapped; the lights flag plus defaults
    	// give a light and sound.
    	notification.flags |= Notification.FLAG_AUTO_CANCEL;
    	notification.flags |= Notification.FLAG_SHOW_LIGHTS;
    	notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
    	notification.contentView = NotificationUtils.createMsgNotificationView(context, notify.content);
    	Intent clickIntent = new Intent(EDJApp.getInstance().getApplicationContext(), OrderNotificationActivity.class);
    	clickIntent.putExtra("status", notify.status);
    	// Route extras ride along only when an orderId exists.
    	if (notify.orderId != null) {
    		clickIntent.putExtra("orderId", notify.orderId);
			clickIntent.putExtra("routeId", notify.routeId);
			clickIntent.putExtra("routeType", notify.routeType);
    	}
    	clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	String notifyTag = notify.orderId;
    	// notificationId需要在2^31个数之内
    	int notifyId = (int) (notify.timestamp % 1000000);
    	PushStatusType.valueOf(notify.status);
    	// The request code equals notifyId and FLAG_UPDATE_CURRENT is set, so a second push with
    	// the same derived id reuses the PendingIntent and replaces its extras rather than adding
    	// one.
    	PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, 
    			clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    	notification.contentIntent = contentIntent;
    	// notifyId is timestamp modulo one million, e.g. 1712345678 gives 345678, so two pushes
    	// whose timestamps differ by a multiple of one million share an id.
    	manager.cancel(notifyId);
    	// The orderId is the tag; with a null orderId only the id identifies the notification.
    	manager.notify(notifyTag, notifyId, notification);
    	//唤醒并解锁屏幕
    	WakeLookUtil.wakeUpScreen(context);
    	// The wake lock taken just above is released after five seconds on the app's main handler.
    	EDJApp.handler.postDelayed(new Runnable() {
			public void run() {
				WakeLookUtil.releaseWakeLock(context);
			}
		}, 5000);
	}
	
	/**
	 * 显示通知栏
	 * 
	 * @param context
	 * @param notify
	 */
	private static void checkAndShowNotification(Context context, PushOrderStatus notify) {
		// Copy used by the delayed release runnable below.
		final Context finalContext = context;
		NotificationManager manager = (NotificationManager)
    			context.getSystemService(Context.NOTIFICATION_SERVICE);
    	String tickerText = context.getResources().getString(R.string.app_name);
    	Notification notification = new Notification(R.drawable.small_icon, tickerText, 
    			System.currentTimeMillis());
    	notification.flags |= Notification.FLAG_AUTO_CANCEL;
    	notification.flags |= Notification.FLAG_SHOW_LIGHTS;
    	notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
    	notification.contentView = NotificationUtils.createMsgNotificationView(context, notify.content);
    	Intent clickIntent = new Intent(EDJApp.getInstance().getApplicationContext(), OrderNotificationActivity.class);
    	clickIntent.putExtra("status", notify.status);
    	// Same flow as the driver new-order notification, but without route extras.
    	if (notify.orderId != null) {
    		clickIntent.putExtra("orderId", notify.orderId);
    	}
    	clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	String notifyTag = notify.orderId;
    	// notificationId需要在2^31个数之内
    	int notifyId = (int) (notify.timestamp % 1000000);
    	PushStatusType.valueOf(notify.status);
    	PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, 
    			clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    	notification.contentIntent = contentIntent;
    	manager.cancel(notifyId);
    	manager.notify(notifyTag, notifyId, notification);
    	//唤醒并解锁屏幕
    	WakeLookUtil.wakeUpScreen(context);
    	EDJApp.handler.postDelayed(new Runnable() {
			public void run() {
				WakeLookUtil.releaseWakeLock(finalContext);
			}
		}, 5000);
	}
	
	/**
	 * 显示抢单界面
	 */
	private static void getDriverDispatchOrder(String orderId) {
		// Fetches the dispatch details for orderId; the dialog is built only when the request
		// succeeds.
		ApiObjectRequest<DriverDispatchOrder> apiRequest = RequestFactory.creatGetDriverDispatchOrderRequest(orderId);
		apiRequest.setListener(new ApiRequest.ApiRequestListener<DriverDispatchOrder>() {
			
			@Override
			public void onRequestSuccess(final DriverDispatchOrder response) {
				// The dialog is attached to whichever activity is on top when the response
				// arrives, not when the push came in.
				final OrderDialog dialog = new OrderDialog(EDJApp.getInstance().getLastActivity());
				// Recorded in the app's dialog list and flagged as showing, which blocks further
				// grab dialogs until one of the three handlers below clears the flag.
				EDJApp.getInstance().dialogs.add(dialog);
				EDJApp.getInstance().isShowGrapingDialog = true;
				// Sex value 2 gets the female title; any other value, including unset, gets the
				// male one.
				dialog.name.setText(response.opassengerName + (response.opassengerSex==2?"女士":"先生"));

				if (TextUtils.isEmpty(response.opassengerCareer)) {
					dialog.job.setVisibility(View.GONE);
				}else {
					dialog.job.setText(response.opassengerCareer);
				}
			
				dialog.address_home.setText(response.opbeginAddress);
				dialog.address_company.setText(response.opendAddress);
				String formatDateTime = TimeUtil.formatTime(response.opscheduledTime);
				dialog.time.setText(formatDateTime);
				// The amount is truncated, not rounded: 12.8 shows as "12元".
				dialog.price.setText(String.valueOf((int)response.ocarpoolAmount)+"元");
				Util.showHeadImage(dialog.img, dialog.tx_head, response.opassengerAvatar, response.opassengerName, response.opassengerSex);

				// Left button: dismiss and clear the showing flag.
				dialog.btn_left.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						EDJApp.getInstance().isShowGrapingDialog = false;
					}
				});
				// Back or outside-touch cancel also clears the flag, so a new grab dialog can
				// appear later.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						EDJApp.getInstance().isShowGrapingDialog = false;
					}
				});
				// Right button: open the order screen from the top activity, then clear the flag
				// and dismiss.
				dialog.btn_right.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent clickIntent = new Intent(EDJApp.getInstance().getApplicationContext(), OrderComeActivity.class);
						// Without an orderId the screen opens with no order or route extras.
						if(!TextUtils.isEmpty(response.orderId)){
							clickIntent.putExtra("orderId", response.orderId);
							clickIntent.putExtra("routeId", String.valueOf(response.routeId));
							clickIntent.putExtra("routeType", response.routeType);
						}
						// The cast assumes the top activity is a BaseActivity.
						BaseActivity lastActivity = (BaseActivity)EDJApp.getInstance().getLastActivity();
			        	lastActivity.startActivity(clickIntent);
			        	EDJApp.getInstance().isShowGrapingDialog = false;
			        	dialog.dismiss();
					}
				});
			}
			
			
			// On failure nothing is shown and the showing flag stays unset, so the next push can
			// try again.
			@Override
			public void onRequestError(EDJError error) {
				
			}
		});
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
	}
}
