/*
 * Billing stand-in for the Alipay mobile SDK (the old "AliPay" class), which no package registry
 * serves. No payment service is reached and nothing is ever charged: pay() always answers UNPAID,
 * with UNPAID_RESULT (resultStatus 4000, not the 9000 of a paid order), in the SDK's result
 * format "resultStatus={..};memo={..};result={..}".
 * Test hook: a test may set AliPay.nextResult to the raw result string the next pay() call
 * returns (for example "resultStatus={9000};memo={};result={...}"); that call clears it again.
 * Default null = unpaid. Only tests set it.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	public static final String UNPAID_RESULT = "resultStatus={4000};memo={支付未完成};result={}";

	/** Set only by tests: the raw result of the next pay() call, used once. */
	public static String nextResult;

	public AliPay(Activity activity, Handler handler) {
	}

	/**
	 * This returns at once, unlike the SDK's pay(), which blocks while its payment screen is open
	 * and must not run on the main thread.
	 */
	public String pay(String orderInfo) {
		synchronized (AliPay.class) {
			String result = nextResult;
			nextResult = null;
			return result != null ? result : UNPAID_RESULT;
		}
	}
}
