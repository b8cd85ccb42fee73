/*
 * Wraps HourMinutePicker.show with the dialog_time layout, the current time as the start and three
 * day choices. The wheel's index is the number of days added, so 后天 means two days after today. A
 * null listener is accepted, and the pick is then dropped.
 */
package cn.melbezo.pinche.view;

import android.app.Activity;

import cn.melbezo.pinche.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 出发时间选择对话框：日期（今天 / 明天 / 后天）加 时:分
 */
public class DateTimePicker {

	private static final String[] DAYS = { "今天", "明天", "后天" };

	/**
	 * Opens at today and the current time. OK gives the listener the picked day and time with
	 * seconds 0; cancel gives nothing.
	 *
	 * @param type 1 上班, 2 下班
	 */
	public static void alertTimeDialog(Activity activity, int type, final OnTimePickedListener listener) {
		HourMinutePicker.show(activity, R.layout.dialog_time, type == 1 ? "选择上班出发时间" : "选择下班出发时间",
				Calendar.getInstance(), DAYS, new HourMinutePicker.OnTimePickedListener() {
					@Override
					public void onTimePicked(Date date) {
						if (listener != null) {
							listener.onTimePicked(date);
						}
					}
				});
	}

	public interface OnTimePickedListener {
		void onTimePicked(Date date);
	}
}
