/*
 * Stores orders and a list of order IDs in ObjectCache, and polls the server for one driver order
 * and one passenger order on separate daemon timers. Each timer tick only enqueues a request
 * through the network manager. A successful response is sent out as an app-wide broadcast, with a
 * status-change action and the order as an extra, so screens get updates through broadcast
 * receivers rather than through callbacks. Starting a poll cancels the earlier timer of the same
 * kind, so at most one driver poll and one passenger poll run at once. The integer constants name
 * the order status and route type values.
 */
package cn.melbezo.pinche.manager;

import android.content.Intent;

import cn.melbezo.pinche.EDJApp;
import cn.melbezo.pinche.beans.DriverOrder;
import cn.melbezo.pinche.beans.Order;
import cn.melbezo.pinche.beans.PassengerOrder;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiObjectRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.utils.cache.ObjectCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Order Management
 * 
 */
public class OrderManager {

	private static final String ORDERSTATUS_CACHE_PREFERENCE_NAME = "orderstatus_cache";

	/**
	 * Timer for the current driver-order poll; it is replaced each time pullDriverOrder is called.
	 */
	private Timer timer_pullDriverOrder;
	/**
	 * Timer for the current passenger-order poll; it is replaced each time pullPassengerOrder is
	 * called.
	 */
	private Timer timer_PassengerOrder;
	private static OrderManager instance;

	/**
	 * 等待抢单中
	 */
	public static final int STATUS_MATCHING = 1;
	/**
	 * 抢单成功，等待付款中
	 */
	public static final int STATUS_GRABING = 2;
	/**
	 * 付款等待中
	 */
	public static final int STATUS_PAYWAITING = 3;
	/**
	 * 付款成功
	 */
	public static final int STATUS_PAYSUCCESS = 4;
	/**
	 * 等待客服审核取消
	 */
	public static final int STATUS_CANCEL_WAITING = 5;
	/**
	 * 匹配异常
	 */
	public static final int STATUS_MATCHINGFAULT = 6;
	/**
	 * 无人抢单
	 */
	public static final int STATUS_NOBODYBRAB = 7;
	/**
	 * 下单支付超时取消订单/ 订单完成超时取消订单 等待客服审核
	 */
	public static final int STATUS_SENDINGCANCEL = 8;
	/**
	 * 支付延时
	 */
	public static final int STATUS_PAYOVERTIME = 9;
	/**
	 * 未支付用户取消
	 */
	public static final int STATUS_NOPAYCANCEL = 10;
	/**
	 * 已支付取消
	 */
	public static final int STATUS_PAYEDCANCEL = 11;
	/**
	 * 确认到达超时
	 */
	public static final int STATUS_CONFIRMTAKEOVERTIME = 12;
	/**
	 * 取消单被拒绝
	 */
	public static final int STATUS_CANCELCONFIRMOVERTIME = 13;
	/**
	 * 确认完成成功
	 */
	public static final int STATUS_CONFIRMTAKEFINISH = 14;
	/**
	 * 客服处理中
	 */
	public static final int STATUS_CUSTOMERSERVICEHANDLING = 15;
	/**
	 * 客服处理成功
	 */
	public static final int STATUS_CUSTOMERSERVICEFINISH = 16;

	public static final String DRIVER_ORDER_STATUS_CHANGE = "driver_order_status_change";
	public static final String PASSENGER_ORDER_STATUS_CHANGE = "passenger_order_status_change";
	public static final String DRIVERORDER = "driverorder";
	public static final String PASSENGERORDER = "passengerorder";

	/**
	 * Created on the first call and reused after that; the two timer fields live on this single
	 * object.
	 */
	public static OrderManager instance() {
		if (instance == null) {
			instance = new OrderManager();
		}
		return instance;
	}

	public static void handlerPushOrder(String objID, int status) {

	}

	public void saveOrder(Order order) {
		// The key is "order:" plus the id, so saving a second order with the same id overwrites
		// the first one.
		ObjectCache.setObject("order:" + order.id, order);
	}

	public Order getOrder(String orderID) {
		return ObjectCache.getObject("order:" + orderID);
	}

	/**
	 * Reads the list, appends to it and writes it back. The ID is appended without checking for
	 * duplicates, so saving the same ID twice stores it twice.
	 */
	public void saveToOrderList(String orderID) {
		List<String> orderIDList = getOrderList();
		if (orderIDList == null) {
			orderIDList = new ArrayList<String>();
		}
		orderIDList.add(orderID);
		ObjectCache.setObject("orderlist", orderIDList);
	}

	public List<String> getOrderList() {
		// Returns null when nothing has been stored yet; the cast is unchecked because the cache
		// returns an untyped object.
		@SuppressWarnings("unchecked")
		List<String> orderIDList = (List<String>) ObjectCache
				.getObject("orderlist");
		return orderIDList;
	}

	public void stopPullDriverOrder() {
		if (timer_pullDriverOrder != null) {
			// A cancelled Timer cannot be scheduled again, which is why pullDriverOrder always
			// creates a new one.
			timer_pullDriverOrder.cancel();
		}
	}

	public void pullDriverOrder(String driverOrderID) {

		final String orderId = driverOrderID;
		// Cancelling first stops the old order's poll, so switching orders does not leave two
		// polls running.
		if (timer_pullDriverOrder != null) {
			timer_pullDriverOrder.cancel();
		}

		// poll the driver order every 10 seconds
		timer_pullDriverOrder = new Timer(true);
		// With a delay of 0 and a period of 10000 ms, the first fetch runs at once and then about
		// every 10 s (0, 10, 20 s, and so on), on the timer's daemon thread.
		timer_pullDriverOrder.schedule(new TimerTask() {

			@Override
			public void run() {

				getDriverOrder(orderId);

			}
		}, 0, 10000);

	}

	public void getDriverOrder(String driverOrderId) {
		ApiObjectRequest<DriverOrder> apiRequest = RequestFactory
				.creatGetDriverOrderRequest(driverOrderId);
		apiRequest.setListener(new ApiRequest.ApiRequestListener<DriverOrder>() {

			// Errors are dropped and the timer keeps running, so the next tick simply tries again.
			@Override
			public void onRequestError(EDJError error) {

			}

			@Override
			public void onRequestSuccess(DriverOrder order) {
				// Each successful response is broadcast, even when the status has not changed
				// since the last tick.
				sendDriverOrder(order);
			}
		});
		AppProxyFactory.getProxy().getNetworkManager()
				.enqueueRequest(apiRequest);
	}

	public void stopPullPassengerOrder() {
		if (timer_PassengerOrder != null) {
			timer_PassengerOrder.cancel();
		}
	}

	public void pullPassengerOrder(String passengerOrderID) {

		final String orderId = passengerOrderID;
		if (timer_PassengerOrder != null) {
			timer_PassengerOrder.cancel();
		}

		// poll the passenger order every 10 seconds
		timer_PassengerOrder = new Timer(true);
		// Same schedule as the driver poll: an immediate fetch, then one about every 10 s until
		// stopPullPassengerOrder is called or another poll replaces it.
		timer_PassengerOrder.schedule(new TimerTask() {

			@Override
			public void run() {

				getPassengerOrder(orderId);

			}
		}, 0, 10000);

	}

	public void getPassengerOrder(String passengerOrderID) {
		ApiObjectRequest<PassengerOrder> apiRequest = RequestFactory
				.creatGetPassengerOrderRequest(passengerOrderID);
		apiRequest.setListener(new ApiRequest.ApiRequestListener<PassengerOrder>() {

			// Errors are dropped and polling continues on the next tick.
			@Override
			public void onRequestError(EDJError error) {

			}

			@Override
			public void onRequestSuccess(PassengerOrder order) {
				sendPassengerOrder(order);
			}
		});
		AppProxyFactory.getProxy().getNetworkManager()
				.enqueueRequest(apiRequest);
	}

	private  void sendPassengerOrder(PassengerOrder passengerOrder) {
		Intent intent = new Intent();
		intent.setAction(PASSENGER_ORDER_STATUS_CHANGE);
		intent.putExtra(PASSENGERORDER, passengerOrder);
		// Sent through the application context, so any registered receiver for this action gets
		// the order under the PASSENGERORDER key.
		EDJApp.getInstance().sendBroadcast(intent);
	}

	private  void sendDriverOrder(DriverOrder driverOrder) {
		Intent intent = new Intent();
		intent.setAction(DRIVER_ORDER_STATUS_CHANGE);
		intent.putExtra(DRIVERORDER, driverOrder);
		// Receivers filter on DRIVER_ORDER_STATUS_CHANGE and read the order from the DRIVERORDER
		// extra.
		EDJApp.getInstance().sendBroadcast(intent);
	}

	public static final int ROUTETYPE_GOTOWORK = 1;
	public static final int ROUTETYPE_OFFWORK = 2;
}
