/*
 * Keeps the instant-messaging token in shared preferences and uses it to connect the RongIM
 * client. reqGetChatTokenRequest fetches a token from the server for a logged-in customer, saves
 * it with saveImToken and then connects with no listener. startPrivateChat connects with a
 * listener and opens ChatActivity only once the connection succeeds; on failure it shows a toast.
 * getUnReadMessageCount asks RongIM for the unread count of one private conversation. The token
 * lives only in preferences, so each connection reads it again rather than holding it in a field.
 */
package cn.melbezo.pinche.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.melbezo.pinche.AppInfo;
import cn.melbezo.pinche.activity.ChatActivity;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiJsonRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.service.EDJSPreferences;
import cn.melbezo.pinche.utils.Logger;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM manager
 * <p/>
 */
public class IMmanager {

    //用于储存token
    public static final String SP_IMTOKEN = "cn.five.pinche.SP_IMTOKEN";

    private static IMmanager iMmanager;
    private RongIM rongIM;

    /**
     * Created on the first call and reused after that; there is no locking around the null check.
     */
    public static IMmanager instance() {
        if (iMmanager == null) {
            iMmanager = new IMmanager();
        }
        return iMmanager;
    }

    /**
     * save the IM token from server
     *
     * @param imToken
     */
    public void saveImToken(String imToken) {
        // commit writes the token synchronously, so a getImToken call right after this sees the
        // new value.
        SharedPreferences.Editor editor = EDJSPreferences.edit();
        editor.putString(SP_IMTOKEN, imToken);
        editor.commit();
    }

    /**
     * get the IM token
     *
     * @return the stored token, or "123" if none was saved
     */
    public String getImToken() {
        // When no token has been stored, the fixed default in the second argument is returned
        // instead of null.
        return EDJSPreferences.instance().getString(SP_IMTOKEN, "123");
    }


    /**
     * start private chat;
     *
     * @param activity:    consider the activity;
     * @param targetId:    target user ID;
     * @param title:       title name
     * @param isHistory: history record
     */
    public void startPrivateChat(final Activity activity, final String targetId,
                                 final String title, final boolean isHistory) {

        // The chat screen is built inside onConnectOk, so no activity is started unless the
        // connection succeeds.
        IMconnect(new OnIMConnectListener() {
            @Override
            public void onConnectOk() {

                Intent intent = new Intent(activity, ChatActivity.class); //聊天界面
                // Each extra is added only when it has a value, so empty or null arguments leave
                // that key out of the intent entirely.
                if (!TextUtils.isEmpty(targetId)) {
                    intent.putExtra("targetId", targetId);
                }
                if (!TextUtils.isEmpty(title)) {
                    intent.putExtra("title", title);
                }
                if (isHistory) {
                    // The history flag is sent as a string whose value is its own key, not as a
                    // boolean; ChatActivity has to check for that key's presence.
                    intent.putExtra("isHistory", "isHistory");//看历史记录
                }
                activity.startActivity(intent);
            }

            @Override
            public void onConnectfault() {

                try {
                    // The toast is posted to the activity's UI thread because this callback does
                    // not have to arrive on that thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppInfo.showToast(activity, "数据异常");
                        }
                    });
                } catch (Exception e) {

                }

            }
        });
    }

    /**
     * @param targetId
     * @return the number of private chat unread
     */
    public int getUnReadMessageCount(String targetId) {
        // Stays 0 when targetId is null or when the client call throws; the exception is printed
        // and not rethrown.
        int unReadMsgCount = 0;
        if (targetId != null) {
            try {
                unReadMsgCount = RongIM.getInstance().getUnreadCount(
                        RongIMClient.ConversationType.PRIVATE, targetId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return unReadMsgCount;
    }

    /**
     * Rong cloud connection
     */
    public void IMconnect(final OnIMConnectListener listener) {
        if (instance().getImToken() != null) {
            try {
                // The token is read from preferences again here. onError maps to onConnectfault
                // and onSuccess maps to onConnectOk.
                RongIM.connect(instance().getImToken(), new RongIMClient.ConnectCallback() {

                    @Override
                    public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) {
                        Logger.d("IM", "IMconnect failed.");
                        // The listener may be null, as it is when reqGetChatTokenRequest
                        // reconnects after saving a new token.
                        if (listener != null) {
                            listener.onConnectfault();
                        }
                    }

                    @Override
                    public void onSuccess(String userId) {
                        Logger.d("IM", "IMconnect successfully.");
                        if (listener != null) {
                            listener.onConnectOk();
                        }
                    }
                });
            } catch (Exception e) {

            }
        }
    }

    /**
     * if the customer is logged in,请求token
     */
    public void reqGetChatTokenRequest() {
        // When no customer is logged in, nothing is requested and the stored token stays as it is.
        if (CustomerManager.instance().isCustomerLogin()) {
            ApiJsonRequest apiRequest = RequestFactory
                    .creatGetChatTokenRequest();
            apiRequest.setListener(new ApiRequest.ApiRequestListener() {

                @Override
                public void onRequestSuccess(Object response) {
                    JSONObject jsonObject = (JSONObject) response;
                    if (jsonObject != null) {
                        try {
                            // getString throws JSONException when "token" is missing; in that case
                            // nothing is saved and no connection is tried.
                            String token = jsonObject.getString("token");
                            saveImToken(token);
                            // A null listener means the connection result is only logged and no UI
                            // is shown.
                            IMmanager.instance().IMconnect(null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Request errors are ignored, so a failed fetch leaves the previously stored token
                // in place.
                @Override
                public void onRequestError(EDJError error) {

                }
            });
            AppProxyFactory.getProxy().getNetworkManager()
                    .enqueueRequest(apiRequest);
        }
    }

    /**
     * Callbacks for one IMconnect attempt; IMconnect calls one of them depending on the result the
     * client reports.
     */
    public interface OnIMConnectListener {
        void onConnectOk();

        void onConnectfault();
    }

}
