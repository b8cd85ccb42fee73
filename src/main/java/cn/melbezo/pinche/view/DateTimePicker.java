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
		final Calendar now = Calendar.getInstance();

		final Dialog dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(R.layout.dialog_time);
		TextView title = (TextView) dialog.findViewById(R.id.tv_title);
		title.setText(type == 1 ? "选择上班出发时间" : "选择下班出发时间");

		final NumberPicker dayPicker = (NumberPicker) dialog.findViewById(R.id.picker_d);
		dayPicker.setMinValue(0);
		dayPicker.setMaxValue(DAYS.length - 1);
		dayPicker.setDisplayedValues(DAYS);
		dayPicker.setWrapSelectorWheel(false);
		dayPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		dayPicker.setValue(0);

		final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.time);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(now.get(Calendar.MINUTE));

		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timePicker.clearFocus();
				Calendar picked = (Calendar) now.clone();
				picked.add(Calendar.DAY_OF_MONTH, dayPicker.getValue());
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
