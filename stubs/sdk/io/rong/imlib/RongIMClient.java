/*
 * Stand-in for the RongCloud IM SDK (IMKit/IMLib, old API), which no package registry serves.
 * Holds the nested types the app uses: the conversation type, the message type passed to
 * RongIM.OnReceiveMessageListener, and the connect callback with its error codes.
 */
package io.rong.imlib;

public class RongIMClient {

	private RongIMClient() {
	}

	public enum ConversationType {
		/**
		 * This stub has only PRIVATE; the RongCloud SDK's type also has group, discussion and
		 * other kinds.
		 */
		PRIVATE
	}

	/** A received message; no server is connected, so none is ever created. */
	public static class Message {
	}

	public abstract static class ConnectCallback {
		public enum ErrorCode {
			TOKEN_INCORRECT
		}

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}
}
