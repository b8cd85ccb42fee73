/*
 * Shows a driver a newly dispatched carpool order and lets them grab or decline it. onCreate reads
 * orderId, routeId (default "0") and routeType (default -1) from the bundle and fetches the
 * DriverDispatchOrder. On success adaptOrder fills in the passenger details, enables the grab
 * button and, 500 ms later, draws both routes on the map. Grabbing asks for confirmation, sends a
 * grab request and on success opens DriverOrderDetailActivity for the same order; declining
 * finishes at once and sends an ignore request. The map view and the app-wide map manager follow
 * the activity's resume, pause and destroy.
 */
package cn.melbezo.pinche.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melbezo.pinche.CustomerAppProxy;
import cn.melbezo.pinche.EDJApp;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.OrderBase;
import cn.melbezo.pinche.beans.DriverDispatchOrder;
import cn.melbezo.pinche.beans.LatLng;
import cn.melbezo.pinche.beans.account.Customer;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiJsonRequest;
import cn.melbezo.pinche.common.network.ApiObjectRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJApiError;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.manager.OrderManager;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.utils.TimeUtil;
import cn.melbezo.pinche.utils.Util;
import cn.melbezo.pinche.view.CPMapView;
import cn.melbezo.pinche.view.SelectDialog;

import com.baidu.mapapi.BMapManager;

/**
 * 新订单界面
 * 
 */
public class OrderComeActivity extends OrderBase implements View.OnClickListener {
	/**
	 * Taken from the app singleton; started in onResume and stopped in onPause so it runs only
	 * while this screen is in front.
	 */
	private BMapManager bMapManager;
	CPMapView mapview_comeorder;
	private String orderId;
	/**
	 * Kept as "0" when the bundle has none; sent with the grab request.
	 */
	private String routeId = "0";
	/**
	 * -1 when the bundle has no value; sent as text, e.g. "-1", in the grab request.
	 */
	private int routeType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bMapManager = EDJApp.getInstance().getmBMapMan();
		setView(R.layout.activity_order_come);
		getTextTitle().setText("新订单");
		// The blank view stays up until the dispatch order loads. hideEmptyView is called only on
		// success; a failed load shows its reason there.
		showEmptyView("", R.drawable.blank);

		Bundle bundle = getBundle();
		// Without a bundle nothing is fetched and the blank view stays.
		if (bundle != null) {
			orderId = bundle.getString("orderId");
			routeId = bundle.getString("routeId");
			// getString gives null for a missing key, so the default is restored here.
			if (routeId == null) {
				routeId = "0";
			}
			routeType = bundle.getInt("routeType", -1);

			getDriverDispatchOrder(orderId);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapview_comeorder.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mapview_comeorder.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Guarded because the map view is only assigned in initView.
		if (mapview_comeorder != null)
			mapview_comeorder.onResume();

		if (bMapManager != null) {
			bMapManager.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mapview_comeorder != null)
			mapview_comeorder.onPause();

		if (bMapManager != null) {
			bMapManager.stop();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mapview_comeorder != null)
			mapview_comeorder.destroy();
	}

	@Override
	protected void initView() {
		super.initView();

		TextView tx_home = (TextView) findViewById(R.id.tx_home);
		TextView tx_company = (TextView) findViewById(R.id.tx_company);

		tx_home.setTextColor(Color.WHITE);
		tx_company.setTextColor(Color.WHITE);

		findViewById(R.id.btn_msg_pull).setOnClickListener(this);
		findViewById(R.id.btn_miss).setOnClickListener(this);
		mHeadView = (ImageView) findViewById(R.id.iv_passenger_head);
		// Assigned here; the lifecycle and save/restore methods forward to it.
		mapview_comeorder = (CPMapView) findViewById(R.id.mapview_comeorder);
	}

	ImageView mHeadView;

	private void showRoute(DriverDispatchOrder response) {
		Customer customer = CustomerManager.instance().getCustomer();
		LatLng driverStart = new LatLng();
		LatLng driverEnd = new LatLng();
		// The driver's route runs begin to end for the go-to-work type and is reversed for any
		// other type.
		if (response.routeType == OrderManager.ROUTETYPE_GOTOWORK) {
			driverStart.latitude = response.beginLatitude;
			driverStart.longitude = response.beginLongitude;

			driverEnd.latitude = response.endLatitude;
			driverEnd.longitude = response.endLongitude;
		} else {
			driverStart.latitude = response.endLatitude;
			driverStart.longitude = response.endLongitude;

			driverEnd.latitude = response.beginLatitude;
			driverEnd.longitude = response.beginLongitude;
		}

		LatLng customerStart = new LatLng();
		LatLng customerEnd = new LatLng();

		// The passenger's points are taken as given, whatever the route type.
		customerStart.latitude = response.opbeginLatitude;
		customerStart.longitude = response.opbeginLongitude;

		customerEnd.latitude = response.opendLatitude;
		customerEnd.longitude = response.opendLongitude;

		// Empty strings are passed when no customer is logged in.
		String homeAddress = "";
		String workAddress = "";
		if (customer != null) {
			homeAddress = customer.homeAddress;
			workAddress = customer.workAddress;
		}
		mapview_comeorder.planRouteDelay(driverStart, driverEnd, customerStart, customerEnd, homeAddress, workAddress,
				true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_msg_pull:
			// Toggles the passenger's message between shown and hidden.
			if (findViewById(R.id.tx_msg_passenger).getVisibility() == View.VISIBLE) {
				findViewById(R.id.tx_msg_passenger).setVisibility(View.GONE);
			} else {
				findViewById(R.id.tx_msg_passenger).setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_miss:
			dialog();
			break;
		}
	}

	protected void dialog() {
		final SelectDialog dialog = new SelectDialog(this);
		dialog.showHintMessage("确认不接单？");
		dialog.setPositiveButton("是", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The ignore request is sent without a listener, so its result is not handled.
				OrderComeActivity.this.finish();
				dialog.dismiss();

				// Skipped when orderId is null or empty.
				if (!TextUtils.isEmpty(orderId)) {

					ApiJsonRequest request = RequestFactory.creatIgnoreOrderRequest(orderId);
					CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
				}
			}
		});
		dialog.setNegativeButton("否", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	protected void adaptOrder() {
		// Does nothing until the dispatch order has loaded.
		if (driverOrder != null) {
			TextView tx_head = (TextView) findViewById(R.id.tx_head);
			TextView tx_home = (TextView) findViewById(R.id.tx_home);
			TextView tx_company = (TextView) findViewById(R.id.tx_company);
			TextView tx_passname = (TextView) findViewById(R.id.tx_passname);
			TextView tx_passjob = (TextView) findViewById(R.id.tx_passjob);
			TextView tx_amount = (TextView) findViewById(R.id.tx_amount);
			TextView tx_scheduledtime = (TextView) findViewById(R.id.tx_scheduledtime);

			TextView tx_msg_passenger = (TextView) findViewById(R.id.tx_msg_passenger);
			TextView tx_acceptmuti = (TextView) findViewById(R.id.tx_acceptmuti);
			View icon_startAddress = findViewById(R.id.icon_startAddress);
			View icon_endAddress = findViewById(R.id.icon_endAddress);

			// Only the off-work type swaps the icons to company then home; other types keep the
			// layout's icons.
			if (driverOrder.oprouteType == OrderManager.ROUTETYPE_OFFWORK) {
				// 从公司到家
				icon_startAddress.setBackgroundResource(R.drawable.companyline_icon);
				icon_endAddress.setBackgroundResource(R.drawable.homeline_icon);
			}

			if (TextUtils.isEmpty(driverOrder.omessage)) {
				findViewById(R.id.layout_msg).setVisibility(View.GONE);
			} else {
				findViewById(R.id.layout_msg).setVisibility(View.VISIBLE);
				tx_msg_passenger.setText(driverOrder.omessage);
			}

			String accpmuti = "";
			// Builds "可接受拼车" or "不接受拼车".
			if (driverOrder.oacceptCarpool) {
				accpmuti = "可";
			} else {
				accpmuti = "不";
			}

			accpmuti += "接受拼车";
			tx_acceptmuti.setText(accpmuti);

			tx_home.setText(driverOrder.opbeginAddress);
			tx_company.setText(driverOrder.opendAddress);
			String sex = "";
			// Only sex 2 shows 女士; any other value, including 0, shows 先生.
			if (driverOrder.opassengerSex == 2) {
				sex = "女士";
			} else {
				sex = "先生";
			}

			// A null or empty name leaves only the title, e.g. just "先生".
			String opassengerName = TextUtils.isEmpty(driverOrder.opassengerName) ? "" : driverOrder.opassengerName;
			tx_passname.setText(opassengerName + sex);
			tx_passjob.setText(driverOrder.opassengerCareer);
			// The sum is cut to an int, so 12.8 and 3.5 show as 16.
			tx_amount.setText(String.valueOf((int) (driverOrder.ocarpoolAmount + driverOrder.subsidyAmount)));
			tx_scheduledtime.setText(TimeUtil.formatTime(driverOrder.opscheduledTime));

			Util.showHeadImage(mHeadView, tx_head, driverOrder.opassengerAvatar, driverOrder.opassengerName,
					driverOrder.opassengerSex);

			// The grab button gets its listener only here, so it does nothing before the order
			// loads.
			findViewById(R.id.btn_graborder).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showIsOnTimeDialog();
				}
			});

			// Drawing of the routes is posted 500 ms after the details are filled in.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showRoute(driverOrder);
				}
			}, 500);
		}
	}

	protected void showIsOnTimeDialog() {
		final SelectDialog dialog = new SelectDialog(this);
		dialog.showHintMessage("是否可以按时接单");
		dialog.setPositiveButton("是", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the ids read in onCreate, with routeType as a decimal string.
				reqGrabOrder(orderId, routeId, String.valueOf(routeType));
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("否", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();

			}
		});
	}

	private void reqGrabOrder(final String orderId, String routeId, String routeType) {
		// Each callback below calls hideWaiting, so the indicator never stays up.
		showWaiting();
		ApiJsonRequest apiRequest = RequestFactory.creatGrabOrderRequest(orderId, routeId, routeType);
		apiRequest.setListener(new ApiRequest.ApiRequestListener() {

			@Override
			public void onRequestError(EDJError error) {
				hideWaiting();
				// Only API errors show a dialog; other errors just hide the indicator and leave
				// the screen open.
				if (error instanceof EDJApiError) {
					SelectDialog dialog = new SelectDialog(OrderComeActivity.this);
					dialog.showOnlyOneHintMessage(((EDJApiError) error).getErrorMessage(), new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Confirming the error closes this screen.
							OrderComeActivity.this.finish();

						}
					});
				}
			}

			@Override
			public void onRequestSuccess(Object response) {
				hideWaiting();
				Bundle bd = new Bundle();
				bd.putString("orderId", orderId);
				// Opens the detail screen, then finishes so Back does not return here.
				jumpPage(DriverOrderDetailActivity.class, bd);
				finish();
			}

		});
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
	}

	/**
	 * Null until the dispatch request succeeds; adaptOrder and the route drawing read it.
	 */
	DriverDispatchOrder driverOrder = null;

	public void getDriverDispatchOrder(String orderId) {
		ApiObjectRequest<DriverDispatchOrder> apiRequest = RequestFactory.creatGetDriverDispatchOrderRequest(orderId);
		apiRequest.setListener(new ApiRequest.ApiRequestListener<DriverDispatchOrder>() {
			@Override
			public void onRequestSuccess(DriverDispatchOrder response) {
				// Only success removes the blank view.
				hideEmptyView();
				driverOrder = response;
				adaptOrder();
			}

			@Override
			public void onRequestError(EDJError error) {
				// API errors show the server's message; any other error shows a generic network
				// message with a no-network icon.
				showEmptyView(error instanceof EDJApiError ? ((EDJApiError) error).getErrorMessage() : "网络异常，请返回重试",
						R.drawable.nonetwork_icon);
			}

		});
		AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
	}

}
