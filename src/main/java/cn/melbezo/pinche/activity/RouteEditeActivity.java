/*
 * Lets a driver create or edit a commute route: home and work addresses, a going and a leaving
 * time, and an accept on/off switch for each leg. A DriverRoute passed in the bundle under "route"
 * puts the screen in edit mode, which preloads its fields and turns the right bar button into
 * delete. Without one, addresses are prefilled from the current Customer, or else from the stored
 * PassengerRoute. Address picks arrive through onGetAddress and times through HourMinutePicker
 * callbacks, and save sends a create or a modify request. Modify ends with result code 101 and the
 * edited route; delete ends with 100 and the deleted id.
 */
package cn.melbezo.pinche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.melbezo.pinche.AppInfo;
import cn.melbezo.pinche.CustomerAppProxy;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.AddressBase;
import cn.melbezo.pinche.beans.Address;
import cn.melbezo.pinche.beans.DriverRoute;
import cn.melbezo.pinche.beans.PassengerRoute;
import cn.melbezo.pinche.beans.account.Customer;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiJsonRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJApiError;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.utils.TimeUtil;
import cn.melbezo.pinche.view.HourMinutePicker;
import cn.melbezo.pinche.view.SelectDialog;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 编辑常用线路界面
 */
public class RouteEditeActivity extends AddressBase implements View.OnClickListener {

	TextView tv_go_work_hour;
	TextView tv_go_work_minute;

	TextView tv_off_work_hour;
	TextView tv_off_work_minute;

	/**
	 * Both calendars start as the current moment; initView sets only their hour and minute to
	 * 08:00 and 18:00, and each picker callback replaces them with the picked time.
	 */
	Calendar goWorkCalendar = Calendar.getInstance();
	Calendar offWorkCalendar = Calendar.getInstance();

	/**
	 * Time strings such as "08:00:00" that go into the create and modify requests; initView sets
	 * both defaults, and edit mode overwrites each with the route's non-empty time.
	 */
	private String mGoWorkTime = null;
	private String mOffWorkTime = null;
	/**
	 * 1 means the leg accepts orders and 0 means it does not.
	 */
	int mGoWorkAcceptStatus = 1;// 上班是否接单
	int mOffWorkAcceptStatus = 1;// 下班是否接单
	boolean mAddressChanged = false;
	/**
	 * Non-null only in edit mode; it decides the title, the save label, the delete button, which
	 * request save sends and the result code.
	 */
	private DriverRoute mRoute = null;
	Address mStartAddress;
	Address mEndAddress;
	TextView mStartPoiText;
	TextView mEndPoiText;
	Button mGoWorkAcceptBtn;
	Button mOffWorkAcceptBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mRoute is read before setView, and once the layout is in place edit mode relabels the
		// save button.
		getArgs();
		setView(R.layout.activity_route_edit);
		if (mRoute != null) {
			Button btnSave = (Button) findViewById(R.id.btn_save);
			btnSave.setText("保存");
		}
	}

	private void getArgs() {
		Bundle bundle = getBundle();
		if (null != bundle) {
			mRoute = (DriverRoute) bundle.getSerializable("route");
		}
	}

	@Override
	protected void initView() {
		super.initView();

		// 顶部标题
		setTopTopic("发布新路线");

		findViewById(R.id.ll_start_location).setOnClickListener(this);
		findViewById(R.id.ll_end_location).setOnClickListener(this);
		findViewById(R.id.ll_go_work_time).setOnClickListener(this);
		findViewById(R.id.ll_off_work_time).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);

		mStartPoiText = (TextView) findViewById(R.id.station_start);
		mEndPoiText = (TextView) findViewById(R.id.station_end);
		mGoWorkAcceptBtn = (Button) findViewById(R.id.btn_go_work_accept);
		mGoWorkAcceptBtn.setOnClickListener(this);
		mOffWorkAcceptBtn = (Button) findViewById(R.id.btn_off_work_accept);
		mOffWorkAcceptBtn.setOnClickListener(this);

		tv_go_work_hour = (TextView) findViewById(R.id.tv_go_work_hour);
		tv_go_work_minute = (TextView) findViewById(R.id.tv_go_work_minute);
		tv_off_work_hour = (TextView) findViewById(R.id.tv_off_work_hour);
		tv_off_work_minute = (TextView) findViewById(R.id.tv_off_work_minute);

		tv_go_work_hour.setText("08");
		tv_go_work_minute.setText("00");
		goWorkCalendar.set(Calendar.HOUR_OF_DAY, 8);
		goWorkCalendar.set(Calendar.MINUTE, 0);
		mGoWorkTime = "08:00:00";

		tv_off_work_hour.setText("18");
		tv_off_work_minute.setText("00");
		offWorkCalendar.set(Calendar.HOUR_OF_DAY, 18);
		offWorkCalendar.set(Calendar.MINUTE, 0);
		mOffWorkTime = "18:00:00";

		if (mRoute != null) {
			// Edit mode: new title, and the right bar button becomes delete, which asks for
			// confirmation before sending the request.
			getTextTitle().setText("编辑新路线");
			btnRight.setText("   删除   ");
			btnRight.setBackgroundResource(R.drawable.btn_finish_bg);
			btnRight.setTextColor(getResources().getColorStateList(R.drawable.btn_finish_textcolor));

			// 删除
			btnRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final SelectDialog dialog = new SelectDialog(RouteEditeActivity.this);
					dialog.showHintMessage("确认删除该路线吗");
					dialog.setNegativeButton("取消", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setPositiveButton("确认", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							deleteRoute(mRoute);
							dialog.dismiss();
						}
					});
				}
			});

			mStartPoiText.setText(mRoute.homeAddress);
			mEndPoiText.setText(mRoute.workAddress);

			// Route coordinates are strings; Double.valueOf throws if one is null, empty or not a
			// number.
			mStartAddress = new Address(mRoute.homeAddress, Double.valueOf(mRoute.homeLatitude), Double.valueOf(mRoute.homeLongitude));
			mEndAddress = new Address(mRoute.workAddress, Double.valueOf(mRoute.workLatitude), Double.valueOf(mRoute.workLongitude));

			// 接单时间
			if (!TextUtils.isEmpty(mRoute.getonTime)) {
				// For "07:30:00" split gives "07", "30", "00", so the labels show 07 and 30 and
				// the calendar gets 7:30; a value with no colon throws at startTimes[1].
				String[] startTimes = mRoute.getonTime.split(":");
				tv_go_work_hour.setText(startTimes[0]);
				tv_go_work_minute.setText(startTimes[1]);
				mGoWorkTime = mRoute.getonTime;

				goWorkCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startTimes[0]));
				goWorkCalendar.set(Calendar.MINUTE, Integer.parseInt(startTimes[1]));
			}
			if (!TextUtils.isEmpty(mRoute.getoffTime)) {
				String[] endTimes = mRoute.getoffTime.split(":");
				tv_off_work_hour.setText(endTimes[0]);
				tv_off_work_minute.setText(endTimes[1]);
				mOffWorkTime = mRoute.getoffTime;

				offWorkCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endTimes[0]));
				offWorkCalendar.set(Calendar.MINUTE, Integer.parseInt(endTimes[1]));
			}

			// 接单开关
			mGoWorkAcceptStatus = mRoute.getonStatus;
			setAcceptBtnBackground(mGoWorkAcceptStatus, mGoWorkAcceptBtn);

			mOffWorkAcceptStatus = mRoute.getoffStatus;
			setAcceptBtnBackground(mOffWorkAcceptStatus, mOffWorkAcceptBtn);

		} else {// 读取车主Customers的数据

			// Create mode prefills only when the customer has both address names and all four
			// coordinates are non-zero; a zero coordinate counts as missing.
			Customer customer = CustomerManager.instance().getCustomer();
			if (customer != null && !TextUtils.isEmpty(customer.homeAddress) && customer.homeLatitude != 0 && customer.homeLongitude != 0
					&& !TextUtils.isEmpty(customer.workAddress) && customer.workLatitude != 0 && customer.workLongitude != 0) {

				Address addressBegin = new Address();
				addressBegin.setName(customer.homeAddress);
				addressBegin.setLng(customer.homeLongitude);
				addressBegin.setLat(customer.homeLatitude);
				// Flag 1 is the home/start slot and 2 the work/end slot, the same codes onClick
				// passes to getAddress.
				onGetAddress(addressBegin, 1);

				Address addressEnd = new Address();
				addressEnd.setName(customer.workAddress);
				addressEnd.setLng(customer.workLongitude);
				addressEnd.setLat(customer.workLatitude);
				onGetAddress(addressEnd, 2);
			} else {
				PassengerRoute route = CustomerManager.instance().getPassengerRoute();
				// The fallback only checks that the coordinate strings are non-null;
				// Double.parseDouble throws on an empty or non-numeric one.
				if (route != null && route.homeLatitude != null && route.homeLongitude != null && route.workLatitude != null && route.workLongitude != null) {

					Address addressBegin = new Address();
					addressBegin.setName(route.homeAddress);
					addressBegin.setLng(Double.parseDouble(route.homeLongitude));
					addressBegin.setLat(Double.parseDouble(route.homeLatitude));
					onGetAddress(addressBegin, 1);

					Address addressEnd = new Address();
					addressEnd.setName(route.workAddress);
					addressEnd.setLng(Double.parseDouble(route.workLongitude));
					addressEnd.setLat(Double.parseDouble(route.workLatitude));
					onGetAddress(addressEnd, 2);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_start_location:
			getAddress(1, "家庭地址");
			break;
		case R.id.ll_end_location:
			getAddress(2, "公司地址");
			break;
		case R.id.ll_go_work_time:// 上班时间
			HourMinutePicker.alertTimeDialog(getActivity(), 1, new HourMinutePicker.OnTimePickedListener() {

				@Override
				public void onTimePicked(Date time) {

					// The picked time is kept in the sDateFormatHMS form that goes into the
					// request, and in the calendar the picker opens at next time.
					mGoWorkTime = TimeUtil.sDateFormatHMS.format(time);
					goWorkCalendar.setTime(time);

					tv_go_work_hour.setText(TimeUtil.converToDoubleDigit(time.getHours()));
					tv_go_work_minute.setText(TimeUtil.converToDoubleDigit(time.getMinutes()));
				}
			}, goWorkCalendar);
			break;
		case R.id.btn_go_work_accept:
			// The toast shows only when switching from accepting to not accepting; the flip then
			// turns 1 into 0 and any other value into 1.
			if (mGoWorkAcceptStatus == 1) {
				Toast.makeText(this, "上班不接单", Toast.LENGTH_SHORT).show();
			}
			mGoWorkAcceptStatus = mGoWorkAcceptStatus == 1 ? 0 : 1;

			setAcceptBtnBackground(mGoWorkAcceptStatus, mGoWorkAcceptBtn);
			break;
		case R.id.ll_off_work_time:// 下班时间
			HourMinutePicker.alertTimeDialog(getActivity(), 2, new HourMinutePicker.OnTimePickedListener() {

				@Override
				public void onTimePicked(Date time) {

					mOffWorkTime = TimeUtil.sDateFormatHMS.format(time);
					offWorkCalendar.setTime(time);

					tv_off_work_hour.setText(TimeUtil.converToDoubleDigit(time.getHours()));
					tv_off_work_minute.setText(TimeUtil.converToDoubleDigit(time.getMinutes()));
				}
			}, offWorkCalendar);
			break;
		case R.id.btn_off_work_accept:
			if (mOffWorkAcceptStatus == 1) {
				Toast.makeText(this, "下班不接单", Toast.LENGTH_SHORT).show();
			}
			mOffWorkAcceptStatus = mOffWorkAcceptStatus == 1 ? 0 : 1;
			setAcceptBtnBackground(mOffWorkAcceptStatus, mOffWorkAcceptBtn);
			break;
		case R.id.btn_save:// 点击发布新路线或保存
			// A null mRoute means create mode, so save publishes a new route; otherwise it
			// modifies mRoute by its id.
			if (mRoute == null) {
				reqPublishNewRoute();
			} else {
				reqUpdateDriverRoute();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 设置接单按钮背景
	 */
	private void setAcceptBtnBackground(int status, Button acceptButton) {
		// Only status 1 shows switch_on; 0 or any other value shows switch_off.
		if (status == 1) {
			acceptButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_on));
		} else {
			acceptButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.switch_off));
		}
	}

	/**
	 * 发布新路线
	 */
	private void reqPublishNewRoute() {
		// 检测路线信息不能为空
		if (mStartAddress == null || mEndAddress == null) {
			AppInfo.showToast(getActivity(), "请完善路线信息");
			return;
		}

		// Address checks come before the time checks here, the reverse of reqUpdateDriverRoute, so
		// with both missing the address toast is the one shown.
		if (mGoWorkTime == null || mOffWorkTime == null) {
			AppInfo.showToast(getActivity(), "请输入上下班时间");
			return;
		}
		showWaiting();
		// Statuses go in as strings, and each end is sent as name, longitude, then latitude.
		ApiJsonRequest apiRequest = RequestFactory.creatCreateDriverRouteRequest(String.valueOf(mGoWorkAcceptStatus),
				String.valueOf(mOffWorkAcceptStatus),
				mGoWorkTime, mOffWorkTime,
				mStartAddress.getName(), String.valueOf(mStartAddress.getLng()), String.valueOf(mStartAddress.getLat()),
				mEndAddress.getName(), String.valueOf(mEndAddress.getLng()), String.valueOf(mEndAddress.getLat()));
		apiRequest.setListener(new ApiRequest.ApiRequestListener() {
			@Override
			public void onRequestSuccess(Object response) {
				// Success finishes without setting a result, unlike modify and delete.
				AppInfo.showToast(getActivity(), "发布成功");
				hideWaiting();
				finish();
			}

			@Override
			public void onRequestError(EDJError error) {
				// Only an EDJApiError opens the route-limit dialog. Any other error shows the
				// network failure.
				if (error instanceof EDJApiError) {// 提示路线已达上限，可跳转到路线列表
					final SelectDialog dialog = new SelectDialog(RouteEditeActivity.this);
					dialog.showTitleWithMessage("路线已达上限", ((EDJApiError) error).getErrorMessage());
					dialog.setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setPositiveButton("查看路线", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opening the published-route list also finishes this screen, so the
							// unsaved route is dropped.
							jumpPage(RoutePublishedListActivity.class);
							finish();
						}
					});
				} else {
					showEDJErro(error);
				}
				// The waiting indicator is removed after either branch, so it is gone whichever
				// kind of error arrives.
				hideWaiting();
			}
		});
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
	}

	/**
	 * 获取地址完成回调
	 */
	@Override
	protected void onGetAddress(Address address, int flag) {
		// The base class handles the pick first; flag then chooses which slot and label to update.
		super.onGetAddress(address, flag);

		TextView station_start = (TextView) findViewById(R.id.station_start);
		TextView station_end = (TextView) findViewById(R.id.station_end);

		switch (flag) {
		case 1:
			// When the slot is empty or the pick isSame as the current address, only
			// mAddressChanged is set; a different address replaces the slot and its label. The
			// null check below then fills an empty slot, so a first pick both sets the flag and
			// stores the address.
			if (null == mStartAddress || mStartAddress.isSame(address)) { // 地址为空或是同一个
				mAddressChanged = true;
			} else { // 地址不同,重新设置地址
				mStartAddress = address;
				station_start.setText(mStartAddress.getName());
			}
			if (null == mStartAddress) { // 第一次选择地址
				mStartAddress = address;
				station_start.setText(mStartAddress.getName());
			}
			break;

		case 2:
			// The work/end slot follows the same rules as the start slot.
			if (null == mEndAddress || mEndAddress.isSame(address)) { // 地址为空或是同一个
				mAddressChanged = true;
			} else { // 地址不同,重新设置地址
				mEndAddress = address;
				station_end.setText(mEndAddress.getName());
			}
			if (null == mEndAddress) { // 第一次选择地址
				mEndAddress = address;
				station_end.setText(mEndAddress.getName());
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 删除路线
	 */
	private void deleteRoute(final DriverRoute route) {
		// No waiting indicator is shown before this request. A failed delete leaves the screen open
		// and shows why.
		ApiJsonRequest request = RequestFactory.creatDeleteDriverRouteRequest(route.id);// 将要删除的路线id传给请求
		request.setListener(new ApiRequest.ApiRequestListener<JSONObject>() {
			@Override
			public void onRequestSuccess(JSONObject response) {

				// 回调delete标记
				Intent intent = new Intent();
				// The deleted id goes back to the caller under "routeId".
				intent.putExtra("routeId", route.id);
				setResult(100, intent); // 删除回调的resultCode
				hideWaiting();
				finish();
			}

			@Override
			public void onRequestError(EDJError error) {
				showEDJErro(error);
			}
		});
		// Delete is queued through CustomerAppProxy, while create and modify use AppProxyFactory.
		CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
	}

	/**
	 * 保存路线
	 */
	private void reqUpdateDriverRoute() {

		// 检测路线信息不能为空
		if (mGoWorkTime == null || mOffWorkTime == null) {
			AppInfo.showToast(getActivity(), "请输入上下班时间");
			return;
		}

		if (mStartAddress == null || mEndAddress == null) {
			AppInfo.showToast(getActivity(), "请完善路线信息");
			return;
		}

		showWaiting();
		// Modify takes the statuses as ints and mRoute.id, with the same name, longitude, latitude
		// order per end as create.
		ApiJsonRequest apiRequest = RequestFactory.creatModifyDriverRouteRequest(mRoute.id, mGoWorkAcceptStatus, mOffWorkAcceptStatus, mGoWorkTime, mOffWorkTime,
				mStartAddress.getName(), String.valueOf(mStartAddress.getLng()), String.valueOf(mStartAddress.getLat()),
				mEndAddress.getName(), String.valueOf(mEndAddress.getLng()), String.valueOf(mEndAddress.getLat()));
		apiRequest.setListener(new ApiRequest.ApiRequestListener() {
			@Override
			public void onRequestSuccess(Object response) {
				AppInfo.showToast(getActivity(), "发布成功");
				// The route handed back is rebuilt from the form with id, statuses, times and
				// address names; no coordinates are copied into it.
				DriverRoute route = new DriverRoute();
				route.id = mRoute.id;
				route.getonStatus = mGoWorkAcceptStatus;
				route.getoffStatus = mOffWorkAcceptStatus;
				route.getoffTime = mOffWorkTime;
				route.getonTime = mGoWorkTime;
				route.homeAddress = mStartAddress.getName();
				route.workAddress = mEndAddress.getName();

				Intent intent = new Intent();// 回调编辑标记
				intent.putExtra("route", route);
				setResult(101, intent); // 编辑回调的resultCode
				hideWaiting();
				finish();
			}

			@Override
			public void onRequestError(EDJError error) {
				// Every modify error just shows its message; there is no route-limit dialog as in
				// create.
				hideWaiting();
				showEDJErro(error);
			}
		});
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
	}
}
