/*
 * Stand-in for the RongCloud IM SDK (IMKit/IMLib, old API), which no package registry serves.
 * No IM server is reached: init() creates the instance getInstance() returns (null before init),
 * connect() accepts any non-empty token and answers on the main looper with onSuccess(token as the
 * user id), or onError(TOKEN_INCORRECT) for an empty token. No message ever arrives, so every
 * unread count is 0 and the receive listener is never called.
 */
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.RongIMClient;

public class RongIM {
	private static RongIM sInstance;

	private OnReceiveMessageListener mReceiveMessageListener;

	private RongIM() {
	}

	public static void init(Context context, String appKey, int notificationIcon) {
		sInstance = new RongIM();
	}

	public static RongIM getInstance() {
		return sInstance;
	}

	public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
		if (sInstance == null) {
			throw new IllegalStateException("RongIM.init() was not called");
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (token != null && token.length() > 0) {
					callback.onSuccess(token);
				} else {
					callback.onError(RongIMClient.ConnectCallback.ErrorCode.TOKEN_INCORRECT);
				}
			}
		});
	}

	public int getUnreadCount(RongIMClient.ConversationType type, String targetId) {
		return 0;
	}

	public void setReceiveMessageListener(OnReceiveMessageListener listener) {
		mReceiveMessageListener = listener;
	}

	public interface OnReceiveMessageListener {
		void onReceived(RongIMClient.Message message, int left);
	}
}
