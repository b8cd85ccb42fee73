/*
 * Watches the SMS provider and, on each change, reads the newest non-empty message body. If that
 * body ends with the app's bracketed signature and contains exactly four digits, those digits go
 * to the listener. The owner must register this observer on a content resolver; the listener may
 * be set later and is skipped while null.
 */
package cn.melbezo.pinche.receiver;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import cn.melbezo.pinche.utils.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerifycodeReceiver extends ContentObserver {

	public VerifycodeReceiver(Context context,Handler handler) {
		super(handler);
		mContext = context;
	}

	private static final String SMS_URI_ALL = "content://sms/";
	private Cursor cursor = null;
	private VerifycodeListener listener;
	private Context mContext;
	
	public void setListener(VerifycodeListener listener) {
		this.listener = listener;
	}
	
	@Override
	public boolean deliverSelfNotifications() {
		// Also reacts to changes this observer's own side reports.
		return true;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
			Uri inBoxUri = Uri.parse(SMS_URI_ALL);
			// Sorted newest first, so the first non-empty body found is the latest message.
			cursor = mContext.getContentResolver().query(inBoxUri,null,null,null,"date desc");
			if (cursor != null){
				StringBuffer sb = new StringBuffer();
				// Rows with an empty body are appended as nothing and skipped; the loop stops at
				// the first non-empty one.
				while (cursor.moveToNext()) {
					sb.append(cursor.getString(cursor.getColumnIndex("body")));
					if (!TextUtils.isEmpty(sb.toString())) {
						break;
					}
				}
				cursor.close();
				String regEx="[^0-9]";
		        Pattern p = Pattern.compile(regEx);   
		        Matcher m = p.matcher(sb.toString());
		        Logger.d("USER", "sms received");
		        // Every non-digit is stripped, so "code 5821, valid 5 min" gives "58215" (five
		        // digits) and is ignored, while "code 5821" plus signature gives "5821" and is
		        // delivered.
		        if (isEDJSms(sb.toString()) && m.replaceAll("").trim().length() == 4) {
					String verifycode = m.replaceAll("").trim();
					if (listener != null) {
						listener.onReceiveVerifycode(verifycode);
					}
				}
			}
	}
	
	/**
	 * 是否是拼车的短信，只处理拼车短信
	 */
	public static boolean isEDJSms(String sms){
		sms = sms.trim();
		// Matches only when the trimmed text ends with the signature, in either full-width or
		// ASCII square brackets.
		Pattern p1 = Pattern.compile(".*(【kk拼车】|\\[kk拼车\\])$");
		Matcher m = p1.matcher(sms);
		return m.find();
	}
	public interface VerifycodeListener{
		public void onReceiveVerifycode(String verifyCode);
	}
}
