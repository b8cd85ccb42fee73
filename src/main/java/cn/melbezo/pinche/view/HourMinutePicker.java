/*
 * Time dialogs built around one shared show method: alertTimeDialog only picks a start time and a
 * title, while DateTimePicker calls show directly with a day list. The OK handler captures the
 * start calendar and clones it, so each press builds a fresh result and start stays unchanged.
 */
package cn.melbezo.pinche.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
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
		Calendar start;
		if (calendar != null) {
			start = (Calendar) calendar.clone();
		} else {
			start = Calendar.getInstance();
			// Only hour and minute are reset here; the seconds and milliseconds of now are cleared
			// later, on OK.
			start.set(Calendar.HOUR_OF_DAY, which == 1 ? 8 : 18);
			start.set(Calendar.MINUTE, 0);
		}
		show(activity, R.layout.dialog_hour_minute, which == 1 ? "选择上班时间" : "选择下班时间", start, null, listener);
	}

	/**
	 * The dialog on layout (tv_title, TimePicker time, btn_cancel, btn_ok; with days also the
	 * NumberPicker picker_d offering those days from start's day on), opened at start's time. OK
	 * gives the listener start's day plus the picked day, at the picked hour and minute, seconds 0.
	 */
	static void show(Activity activity, int layout, String title, final Calendar start, String[] days,
			final OnTimePickedListener listener) {
		final Dialog dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(layout);
		((TextView) dialog.findViewById(R.id.tv_title)).setText(title);

		// Without days the day picker is never looked up, even if the layout contains one.
		final NumberPicker dayPicker = days == null ? null : (NumberPicker) dialog.findViewById(R.id.picker_d);
		if (dayPicker != null) {
			dayPicker.setMinValue(0);
			// Indexes 0 to length−1 match the labels one to one, as setDisplayedValues requires.
			dayPicker.setMaxValue(days.length - 1);
			dayPicker.setDisplayedValues(days);
			dayPicker.setWrapSelectorWheel(false);
			// Blocking descendant focus stops the wheel's inner text field from taking keyboard
			// input, so the value only changes by scrolling.
			dayPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			dayPicker.setValue(0);
		}
		final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.time);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(start.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(start.get(Calendar.MINUTE));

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
				// Example: a start of today at 07:45, day index 1 and a picked 09:30 give tomorrow
				// at 09:30:00.000; Calendar.add rolls over the ends of months and years.
				Calendar picked = (Calendar) start.clone();
				if (dayPicker != null) {
					picked.add(Calendar.DAY_OF_MONTH, dayPicker.getValue());
				}
				picked.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
				picked.set(Calendar.MINUTE, timePicker.getCurrentMinute());
				picked.set(Calendar.SECOND, 0);
				picked.set(Calendar.MILLISECOND, 0);
				// The dialog is dismissed before the callback runs, while cancel dismisses it
				// without calling the listener at all.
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
