package cn.melbezo.pinche.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.melbezo.pinche.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 时:分 选择对话框（上下班时间）
 */
public class HourMinutePicker {

	/**
	 * Shows a 24-hour picker opened at calendar's hour and minute (08:00 for going to work and
	 * 18:00 for going home when calendar is null). OK gives the listener calendar's day with the
	 * picked hour and minute, seconds 0; calendar itself is not changed. Cancel gives nothing.
	 *
	 * @param which 1 上班, 2 下班
	 */
	public static void alertTimeDialog(Activity activity, int which, final OnTimePickedListener listener,
			Calendar calendar) {
		final Calendar picked;
		if (calendar != null) {
			picked = (Calendar) calendar.clone();
		} else {
			picked = Calendar.getInstance();
			picked.set(Calendar.HOUR_OF_DAY, which == 1 ? 8 : 18);
			picked.set(Calendar.MINUTE, 0);
		}

		final Dialog dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(R.layout.dialog_hour_minute);
		TextView title = (TextView) dialog.findViewById(R.id.tv_title);
		title.setText(which == 1 ? "选择上班时间" : "选择下班时间");
		final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.time);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(picked.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(picked.get(Calendar.MINUTE));

		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Commits a value still being typed into the picker.
				timePicker.clearFocus();
				picked.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
				picked.set(Calendar.MINUTE, timePicker.getCurrentMinute());
				picked.set(Calendar.SECOND, 0);
				picked.set(Calendar.MILLISECOND, 0);
				dialog.dismiss();
				if (listener != null) {
					listener.onTimePicked(picked.getTime());
				}
			}
		});
		dialog.show();
	}

	public interface OnTimePickedListener {
		void onTimePicked(Date date);
	}
}
