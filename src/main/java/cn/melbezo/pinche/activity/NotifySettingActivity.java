/*
 * Lets the user pick a daily reminder window, made of push begin and end times, and saves it to
 * the server. initView fills in 08:00 and 18:00 defaults, then overwrites them with the times
 * stored on the cached Driver. Picking either end opens a time picker seeded from its Calendar,
 * and checkTime requires the end to fall strictly after the begin. Only then are the label and
 * field updated and both times sent by reqSaveDriver. A successful save writes the times back into
 * the cached Driver, or requests the driver again when none is cached.
 */
package cn.melbezo.pinche.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseActivity;
import cn.melbezo.pinche.beans.account.Driver;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiJsonRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.utils.TimeUtil;
import cn.melbezo.pinche.view.HourMinutePicker;
import cn.melbezo.pinche.view.SelectDialog;

import java.util.Calendar;
import java.util.Date;

public class NotifySettingActivity extends BaseActivity implements
		View.OnClickListener {

	TextView tv_go_work_hour;
	TextView tv_go_work_minute;
	TextView tv_off_work_hour;
	TextView tv_off_work_minute;
	/**
	 * These calendars seed the time pickers, and showPushTime keeps them in step with the stored
	 * times.
	 */
	Calendar goWorkCalendar = Calendar.getInstance();
	Calendar offWorkCalendar = Calendar.getInstance();
	/**
	 * Held as time strings and always sent together, so changing one end resends the other
	 * unchanged.
	 */
	private String pushBeginTime = null;
	private String pushEndTime = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getTextTitle().setText("提醒设置");
		
		setView(R.layout.acitvity_notify_setting);
	}

	@Override
	protected void initView() {
		super.initView();

		tv_go_work_hour = (TextView) findViewById(R.id.tv_go_work_hour);
		tv_go_work_minute = (TextView) findViewById(R.id.tv_go_work_minute);
		tv_off_work_hour = (TextView) findViewById(R.id.tv_off_work_hour);
		tv_off_work_minute = (TextView) findViewById(R.id.tv_off_work_minute);

		findViewById(R.id.layout_gowrok_time).setOnClickListener(this);
		findViewById(R.id.layout_offwork_time).setOnClickListener(this);

		tv_go_work_hour.setText("08");
		tv_go_work_minute.setText("00");
		goWorkCalendar.set(Calendar.HOUR_OF_DAY, 8);
		goWorkCalendar.set(Calendar.MINUTE, 00);
		pushBeginTime = "08:00:00";

		tv_off_work_hour.setText("18");
		tv_off_work_minute.setText("00");
		offWorkCalendar.set(Calendar.HOUR_OF_DAY, 18);
		offWorkCalendar.set(Calendar.MINUTE, 00);
		pushEndTime = "18:00:00";
		Driver driver = CustomerManager.instance().getDriver();
		showPushTime(driver);
	}

	private void showPushTime(Driver driver) {
		if (driver != null && !TextUtils.isEmpty(driver.beginPushTime)) {
			// The stored time must contain a ':' with numeric hour and minute parts. For example,
			// "07:30:00" shows "07" and "30" and sets the calendar to 7:30. The labels take the
			// raw parts, so no zero padding is added.
			String[] startTimes = driver.beginPushTime.split(":");
			tv_go_work_hour.setText(startTimes[0]);
			tv_go_work_minute.setText(startTimes[1]);
			pushBeginTime = driver.beginPushTime;
			goWorkCalendar.set(Calendar.HOUR_OF_DAY,
					Integer.parseInt(startTimes[0]));
			goWorkCalendar.set(Calendar.MINUTE,
					Integer.parseInt(startTimes[1]));
		}
		if (driver != null && !TextUtils.isEmpty(driver.endPushTime)) {
			String[] endTimes = driver.endPushTime.split(":");
			tv_off_work_hour.setText(endTimes[0]);
			tv_off_work_minute.setText(endTimes[1]);
			pushEndTime = driver.endPushTime;
			offWorkCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endTimes[0]));
			offWorkCalendar.set(Calendar.MINUTE, Integer.parseInt(endTimes[1]));
		}
	}

	private void reqSaveDriver() {
		ApiJsonRequest apiRequest = RequestFactory.creatSaveDriverRequest(
				pushBeginTime, pushEndTime);
		apiRequest.setListener(new ApiRequest.ApiRequestListener() {
			@Override
			public void onRequestSuccess(Object response) {
				Driver driver = CustomerManager.instance().getDriver();
				if (driver != null) {
					// Mirrors the saved values into the cached driver and redraws the labels from
					// it.
					driver.beginPushTime = pushBeginTime;
					driver.endPushTime = pushEndTime;
					CustomerManager.instance().setDriver(driver);
					showPushTime(driver);
				} else {
					// Without a cached driver, the driver is requested again instead of being
					// patched.
					CustomerManager.instance().reqGetDriver();
				}
			}

			@Override
			public void onRequestError(EDJError error) {
				showEDJErro(error);
			}
		});
		AppProxyFactory.getProxy().getNetworkManager()
				.enqueueRequest(apiRequest);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_gowrok_time:
			HourMinutePicker.alertTimeDialog(getActivity(), 1, new HourMinutePicker.OnTimePickedListener() {
				
				@Override
				public void onTimePicked(Date date) {
					// Seconds are zeroed so that the stored string and the comparison work in
					// whole minutes.
					date.setSeconds(0);
					String time = TimeUtil.sDateFormatHMS.format(date);
					// The new begin is checked against the current end; on failure nothing changes
					// and no request is sent.
					if(checkTime(time, pushEndTime)){
						pushBeginTime = time;
						tv_go_work_hour.setText(TimeUtil.converToDoubleDigit(date.getHours()));
						tv_go_work_minute.setText(TimeUtil.converToDoubleDigit(date.getMinutes()));
						reqSaveDriver();
					}
				}
			}, goWorkCalendar);
			break;
		case R.id.layout_offwork_time:
			HourMinutePicker.alertTimeDialog(getActivity(), 2, new HourMinutePicker.OnTimePickedListener() {
				
				@Override
				public void onTimePicked(Date date) {
					date.setSeconds(0);
					String time = TimeUtil.sDateFormatHMS.format(date);
					// Here the current begin is checked against the new end.
					if(checkTime(pushBeginTime, time)){
						pushEndTime = time;
						tv_off_work_hour.setText(TimeUtil.converToDoubleDigit(date.getHours()));
						tv_off_work_minute.setText(TimeUtil.converToDoubleDigit(date.getMinutes()));
						reqSaveDriver();
					}
				}
			}, offWorkCalendar);
			break;

		default:
			break;
		}
	}
	
		/**
		 * Parses both strings with the same format the pickers use and compares them at minute
		 * precision. The end must be strictly later, so a begin of 08:00:00 with an end of
		 * 08:00:00 fails. On failure it shows a one-button notice and returns false.
		 */
		private boolean checkTime(String beginStr, String endStr){
			Date beginDate = TimeUtil.parseTimeFromString(beginStr, TimeUtil.sDateFormatHMS);
			beginDate.setSeconds(0);
			Date endDate = TimeUtil.parseTimeFromString(endStr, TimeUtil.sDateFormatHMS);
			endDate.setSeconds(0);
			if(endDate.after(beginDate)){
				return true;
			}
			final SelectDialog dialog = new SelectDialog(getActivity());
			dialog.showTwoMessageWithOneButton("", "提醒结束时间不能早于开始时间", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			return false;
		}
}
