/*
 * Listens for order-status broadcasts while the activity exists and passes the attached passenger
 * or driver order to empty hooks that subclasses override. It also offers a cancel-order request
 * that shows the waiting dialog and queues the request on the shared network manager. The dialog
 * is hidden before the result is passed to the caller's listener.
 */
package cn.melbezo.pinche.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import cn.melbezo.pinche.beans.DriverOrder;
import cn.melbezo.pinche.beans.PassengerOrder;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiJsonRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.utils.Logger;

public class OrderBase extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("passenger_order_status_change");
        filter.addAction("driver_order_status_change");
        // Registered in onCreate and unregistered in onDestroy, so broadcasts arrive only between
        // the two.
        registerReceiver(receiver, filter);
    }

    /**
     * Both actions are checked independently. If the expected extra is missing,
     * getSerializableExtra returns null and the hook receives null.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("passenger_order_status_change")) {
                    PassengerOrder passengerOrder = (PassengerOrder) intent.getSerializableExtra("passengerorder");
                    Logger.d("PASSENGER_ORDER_STATUS_CHANGE");
                    onGetPassengerOrder(passengerOrder);
                }
                if (action.equals("driver_order_status_change")) {
                    DriverOrder driverOrder = (DriverOrder) intent.getSerializableExtra("driverorder");
                    Logger.d("DRIVER_ORDER_STATUS_CHANGE");
                    onGetDriverOrder(driverOrder);
                }
            }
        }
    };

    protected void onGetDriverOrder(DriverOrder driverOrder) {

    }

    protected void onGetPassengerOrder(PassengerOrder passengerOrder) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    protected void reqCancelOrder(String orderId, String reason, final ApiRequest.ApiRequestListener listener) {
        ApiJsonRequest apiRequest = RequestFactory.creatCancelOrderRequest(orderId, reason);
        // The wrapper hides the waiting dialog on both success and error before calling the
        // caller's listener, which may be null.
        apiRequest.setListener(new ApiRequest.ApiRequestListener() {

            @Override
            public void onRequestSuccess(Object response) {
                hideWaiting();
                if (listener != null)
                    listener.onRequestSuccess(response);
            }

            @Override
            public void onRequestError(EDJError error) {
                hideWaiting();
                if (listener != null)
                    listener.onRequestError(error);
            }
        });
        // The dialog is shown before the request is queued, so it is up before any response can
        // arrive.
        showWaiting();
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
    }
}
