/*
 * Connects the push service to the app. saveClientId stores the push client id in EDJSPreferences
 * and reports it to the server. handlerMSG_DATA maps a push message's type string to actions: for
 * PUSH_ROB_ORDER and PUSH_ACCEPT_ORDER, it opens an activity right away and also posts a
 * notification that reopens the same screen with the same extras. All other types are only logged.
 */
package cn.melbezo.pinche.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import cn.melbezo.pinche.EDJApp;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.activity.CustomerOrderDetailActivity;
import cn.melbezo.pinche.activity.OrderComeActivity;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiJsonRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.service.EDJSPreferences;
import cn.melbezo.pinche.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GetuiManager
{
    public static final String SP_CLIENTID = "cn.melbezo.pinche.SP_CLIENTID";

    /**
     * Commits the id before reporting it; the report is sent on every call, even when the id has
     * not changed.
     */
    public static void saveClientId(String cId)
    {
        SharedPreferences.Editor editor  = EDJSPreferences.edit();
        editor.putString(SP_CLIENTID, cId);
        editor.commit();
        reqReportToken(cId);
    }

    public static String getClientId()
    {
        // Returns "123" when no client id has been saved.
        return EDJSPreferences.instance().getString(SP_CLIENTID, "123");
    }

    //推送消息类型
    public static final int PUSH_DEFAULT = 0;
    /**
     * Of these type values, only PUSH_ROB_ORDER and PUSH_ACCEPT_ORDER have a branch in
     * handlerMSG_DATA.
     */
    public static final int PUSH_HUODONG = 1;
    public static final int PUSH_BIND_COUPON = 2;
    public static final int PUSH_ROB_ORDER    = 10;
    public static final int PUSH_CANCEL_ORDER = 11;
    public static final int PUSH_PAY_ORDER    = 12;
    public static final int PUSH_REMIND_ORDER = 13;
    public static final int PUSH_COMMENT_ORDER = 14;
    public static final int PUSH_COLLECT_ORDER = 15;
    public static final int PUSH_REVIEW_RESULT = 16;

    public static final int PUSH_ACCEPT_ORDER = 30;
    public static final int PUSH_CANCEL_ORDER2 = 31;
    public static final int PUSH_PAY_ORDER2 = 32;
    public static final int PUSH_REFUND = 33;

    public static void handlerMSG_DATA(String data,  JSONObject obj, Context context) throws JSONException
    {

        // data must be a decimal integer string, or parseInt throws NumberFormatException. Missing
        // keys in obj make getString or getInt throw JSONException to the caller.
        int type =  Integer.parseInt(data);

        Logger.d("push type" + type);

        switch (type)
        {
            case PUSH_ROB_ORDER:

                String orderId = obj.getString("orderId");
                String routeId = obj.getString("routeId");
                int routeType  = obj.getInt("routeType");

                // An empty orderId skips both the activity and the notification; routeId and
                // routeType must still be present, or the reads above throw.
                if(!TextUtils.isEmpty(orderId)) {

                    Intent intent = new Intent(context, OrderComeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bd = new Bundle();
                    bd.putString("orderId", orderId);
                    bd.putString("routeId", routeId);
                    bd.putInt("routeType", routeType);
                    intent.putExtras(bd);
                    context.startActivity(intent);
                    // The cloned bundle gives the notification's intent its own copy of the
                    // extras, separate from the intent already started.
                    showOrderNotification(context, OrderComeActivity.class, "有乘客发布了订单", "去查看吧", (Bundle)bd.clone());
                }

                break;

            case PUSH_ACCEPT_ORDER:

                String orderId2 = obj.getString("orderId");
                // Starts from the application instance rather than the passed context; orderId is
                // read but not checked for emptiness in this branch.
                Intent intent2 = new Intent(EDJApp.getInstance(), CustomerOrderDetailActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bd2 = new Bundle();
                bd2.putString("orderId", orderId2);
                intent2.putExtras(bd2);
                EDJApp.getInstance().startActivity(intent2);

                showOrderNotification(context, CustomerOrderDetailActivity.class, "您被抢单", "请去查看", bd2);
                break;
        }
    }

    private static void showOrderNotification(Context context, Class c, String title, String msg, Bundle bd)
    {
        NotificationManager myNoti = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification myNotification = new Notification();
        myNotification.icon = R.drawable.icon;
        myNotification.tickerText = "KK拼车提示";

        Intent myIntent = new Intent(context, c);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.putExtras(bd);
        // Request code 0 means a later notification for the same activity class gets back the
        // earlier PendingIntent; FLAG_UPDATE_CURRENT gives it this intent's extras.
        PendingIntent pi = PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        myNotification.setLatestEventInfo(context,title, msg, pi);
        // Every notification uses the fixed id 1, so a new order notice replaces the one already
        // shown instead of stacking.
        myNoti.notify(1, myNotification);
    }

    public static void reqReportToken(String deviceToken)
    {
        // Both callbacks are empty, so a failed report is neither retried nor shown to anyone.
        ApiJsonRequest request =  RequestFactory.creatReportTokenRequest(deviceToken);

        request.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {
            @Override
            public void onRequestSuccess(JSONObject response) {

            }

            @Override
            public void onRequestError(EDJError error) {

            }
        });
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(request);
    }
}
