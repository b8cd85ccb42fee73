/*
 * Shows the current orders of either a passenger or a driver in one list, chosen by the "type"
 * extra read once in onCreate. Each onResume sends a fresh query, and its success callback
 * replaces the shared mOrders list. showOrders then refreshes the adapter and toggles the empty
 * view. mOrders holds items of mixed types, so the adapter and the click handler both branch on
 * each item's runtime type to pick its fields and the detail page to open.
 */
package cn.melbezo.pinche.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.melbezo.pinche.AppConstant;
import cn.melbezo.pinche.CustomerAppProxy;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseActivity;
import cn.melbezo.pinche.beans.CurrentOrderStatus;
import cn.melbezo.pinche.beans.DriverBaseCurrentOrder;
import cn.melbezo.pinche.beans.DriverCurrentDispatchOrder;
import cn.melbezo.pinche.beans.DriverCurrentOrder;
import cn.melbezo.pinche.beans.PassengerCurrentOrder;
import cn.melbezo.pinche.beans.array.DriverCurrentOrderList;
import cn.melbezo.pinche.beans.array.PassengerCurrentOrderList;
import cn.melbezo.pinche.common.network.ApiObjectRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前订单列表。"type" 1：乘客的订单；2：车主的订单及待抢的派单。
 * 每次回到此页都重新请求，订单状态变化后列表随之更新。
 */
public class CurrenOrderListActivity extends BaseActivity {

	/**
	 * Every query asks for at most 50 orders starting at index 0, and no further pages are
	 * requested, so only those first entries are listed.
	 */
	private static final String START_INDEX = "0";
	private static final String PAGE_SIZE = "50";

	/**
	 * Any "type" other than 2, including a missing bundle, is treated as the passenger list.
	 */
	private int mType = 1;
	private ListView mListView;
	private CurrentOrderAdapter mAdapter;
	/** PassengerCurrentOrder，或车主的 DriverCurrentDispatchOrder / DriverCurrentOrder */
	private List<Object> mOrders = new ArrayList<Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getBundle() != null) {
			mType = getBundle().getInt("type", 1);
		}
		setView(R.layout.activity_orderlist_current);
		getTextTitle().setText("当前订单");

		mListView = (ListView) findViewById(R.id.list_order);
		mAdapter = new CurrentOrderAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openOrder(mOrders.get(position));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The query runs on every resume rather than once, so coming back from a detail page shows
		// updated states.
		if (mType == 2) {
			reqDriverCurrentOrder();
		} else {
			reqPassengerCurrentOrder();
		}
	}

	/**
	 * Items of no recognised type fall through every branch, so tapping them opens nothing.
	 */
	private void openOrder(Object order) {
		Bundle bundle = new Bundle();
		if (order instanceof PassengerCurrentOrder) {
			bundle.putString("orderId", ((PassengerCurrentOrder) order).id);
			jumpPage(CustomerOrderDetailActivity.class, bundle);
		} else if (order instanceof DriverBaseCurrentOrder
				&& ((DriverBaseCurrentOrder) order).currentOrderType == AppConstant.CurrentOrderType.DISPATCHORDER) {
			// A dispatch order is recognised by its currentOrderType field rather than by its
			// class. It opens the grab page with the order id and route id as strings and the
			// route type as an int.
			DriverCurrentDispatchOrder dispatch = (DriverCurrentDispatchOrder) order;
			bundle.putString("orderId", String.valueOf(dispatch.orderId));
			bundle.putString("routeId", String.valueOf(dispatch.routeId));
			bundle.putInt("routeType", dispatch.routeType);
			jumpPage(OrderComeActivity.class, bundle);
		} else if (order instanceof DriverCurrentOrder) {
			bundle.putString("orderId", String.valueOf(((DriverCurrentOrder) order).id));
			jumpPage(DriverOrderDetailActivity.class, bundle);
		}
	}

	private void reqPassengerCurrentOrder() {
		ApiObjectRequest<PassengerCurrentOrderList> request = RequestFactory
				.creatQueryPassengerCurrentOrderRequest(START_INDEX, PAGE_SIZE);
		request.setListener(new ApiRequest.ApiRequestListener<PassengerCurrentOrderList>() {
			@Override
			public void onRequestSuccess(PassengerCurrentOrderList response) {
				hideWaiting();
				// The list is cleared before new data is added, so a success with no orderList
				// shows the empty view instead of stale rows.
				mOrders.clear();
				if (response != null && response.orderList != null) {
					mOrders.addAll(response.orderList);
				}
				showOrders();
			}

			@Override
			public void onRequestError(EDJError error) {
				hideWaiting();
				showEDJErro(error);
			}
		});
		// The waiting indicator is shown before enqueueing and hidden in both callbacks.
		showWaiting();
		CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
	}

	private void reqDriverCurrentOrder() {
		ApiObjectRequest<DriverCurrentOrderList> request = RequestFactory
				.creatQueryDriverCurrentOrderRequest(START_INDEX, PAGE_SIZE);
		request.setListener(new ApiRequest.ApiRequestListener<DriverCurrentOrderList>() {
			@Override
			public void onRequestSuccess(DriverCurrentOrderList response) {
				hideWaiting();
				mOrders.clear();
				if (response != null) {
					// 待抢的派单排在前面
					if (response.dispatchOrderList != null) {
						mOrders.addAll(response.dispatchOrderList);
					}
					// Driver orders follow the dispatch orders in the list; openOrder looks only
					// at each item's type, not at its position.
					if (response.currentOrderList != null) {
						mOrders.addAll(response.currentOrderList);
					}
				}
				showOrders();
			}

			@Override
			public void onRequestError(EDJError error) {
				hideWaiting();
				showEDJErro(error);
			}
		});
		showWaiting();
		CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
	}

	private void showOrders() {
		// Notifying first redraws the list even when it has become empty; the placeholder is then
		// shown for an empty list and hidden otherwise.
		mAdapter.notifyDataSetChanged();
		if (mOrders.isEmpty()) {
			showEmptyView("暂无当前订单", R.drawable.blank);
		} else {
			hideEmptyView();
		}
	}

	/**
	 * Adds a title by sex: 2 gives 女士 and any other value gives 先生, so "Li" with sex 2 becomes
	 * "Li女士". An empty or null name gives "" with no title.
	 */
	private static String personName(String name, int sex) {
		if (TextUtils.isEmpty(name)) {
			return "";
		}
		return name + (sex == 2 ? "女士" : "先生");
	}

	/**
	 * Reads mOrders directly, so every change to that list must be followed by
	 * notifyDataSetChanged, as showOrders does.
	 */
	class CurrentOrderAdapter extends BaseAdapter {

		class Holder {
			TextView tx_time;
			TextView tx_state;
			TextView tx_home;
			TextView tx_company;
			TextView tx_name;
		}

		@Override
		public int getCount() {
			return mOrders.size();
		}

		@Override
		public Object getItem(int position) {
			return mOrders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			Holder holder;
			// A row is inflated once and its child views are cached in a Holder stored as the tag,
			// so recycled rows skip the findViewById lookups.
			if (v == null) {
				v = LayoutInflater.from(getActivity()).inflate(R.layout.item_orderlist, null);
				holder = new Holder();
				holder.tx_time = (TextView) v.findViewById(R.id.tx_time);
				holder.tx_state = (TextView) v.findViewById(R.id.btn_state);
				holder.tx_home = (TextView) v.findViewById(R.id.tx_home);
				holder.tx_company = (TextView) v.findViewById(R.id.tx_company);
				holder.tx_name = (TextView) v.findViewById(R.id.tx_name);
				v.setTag(holder);
			} else {
				holder = (Holder) v.getTag();
			}

			// These defaults leave a row blank for an item of unknown type; each branch copies the
			// same five values from its own field names.
			String time = "";
			String from = "";
			String to = "";
			String name = "";
			int status = 0;
			Object order = mOrders.get(position);
			if (order instanceof PassengerCurrentOrder) {
				PassengerCurrentOrder temp = (PassengerCurrentOrder) order;
				time = temp.pscheduledTime;
				from = temp.pbeginAddress;
				to = temp.pendAddress;
				name = personName(temp.driverName, temp.driverSex);
				status = temp.status;
			} else if (order instanceof DriverCurrentDispatchOrder) {
				DriverCurrentDispatchOrder temp = (DriverCurrentDispatchOrder) order;
				time = temp.opscheduledTime;
				from = temp.opbeginAddress;
				to = temp.opendAddress;
				name = personName(temp.opassengerName, temp.opassengerSex);
				status = temp.status;
			} else if (order instanceof DriverCurrentOrder) {
				DriverCurrentOrder temp = (DriverCurrentOrder) order;
				time = temp.pscheduledTime;
				from = temp.pbeginAddress;
				to = temp.pendAddress;
				name = personName(temp.passengerName, temp.passengerSex);
				status = temp.status;
			}
			// An empty time is shown as "" rather than being passed to TimeUtil.formatTime, and
			// null addresses show as "" after their labels.
			holder.tx_time.setText(TextUtils.isEmpty(time) ? "" : TimeUtil.formatTime(time));
			holder.tx_home.setText("起点：" + (from == null ? "" : from));
			holder.tx_company.setText("终点：" + (to == null ? "" : to));
			holder.tx_name.setText(name);
			holder.tx_state.setText(CurrentOrderStatus.valueOf(status).getStatus());
			return v;
		}
	}
}
