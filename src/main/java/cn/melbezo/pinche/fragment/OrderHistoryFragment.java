/*
 * Shows the user's ride history as two paged lists, driver records (passengers carried) and
 * passenger records (rides taken), with two summary figures above them. The field role decides
 * which list, header labels and figures are shown. init wires the views, adapters and refresh or
 * load-more listeners, then fetches the first page and the statistics. The tab buttons installed
 * by onSwitchToShow change role and fetch a list only if it has nothing loaded yet. Each list
 * keeps its own accumulated rows and next start index, which reqHistoryOrder's success callbacks
 * advance and the refresh methods reset to zero.
 */
package cn.melbezo.pinche.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melbezo.pinche.CustomerAppProxy;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.activity.CustomerOrderDetailActivity;
import cn.melbezo.pinche.activity.DriverOrderDetailActivity;
import cn.melbezo.pinche.base.BaseActivity;
import cn.melbezo.pinche.base.BaseFragment;
import cn.melbezo.pinche.beans.CurrentOrderStatus;
import cn.melbezo.pinche.beans.DriverHistoryOrder;
import cn.melbezo.pinche.beans.PassengerHistoryOrder;
import cn.melbezo.pinche.beans.StatisticInfo;
import cn.melbezo.pinche.common.account.AccountManagerListener;
import cn.melbezo.pinche.common.account.IAccount;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiArrayRequest;
import cn.melbezo.pinche.common.network.ApiObjectRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;
import cn.melbezo.pinche.common.utils.StringUtils;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.network.api.RequestFactory;
import cn.melbezo.pinche.utils.TimeUtil;
import cn.melbezo.pinche.utils.Util;
import cn.melbezo.pinche.view.PincheListView;
import cn.melbezo.pinche.view.TabButton;

import java.util.ArrayList;
import java.util.List;

public class OrderHistoryFragment extends BaseFragment implements View.OnClickListener, AccountManagerListener {

    private TextView mCarNum;
    private TextView mCarNumDesc;
    private TextView mMoneyReduce;
    private TextView mMoneyReduceDesc;

    private PincheListView mDriverOrderListView;
    private PincheListView mPassengerOrderListView;
    private HistoryOrderListAdapter mDriverAdapter;
    private HistoryOrderListAdapter mPassengerAdapter;

    /**
     * Hold every page loaded since the last refresh. The adapters are pointed at these same list
     * objects, so clearing or appending here changes what a list shows on its next
     * notifyDataSetChanged.
     */
    private List<DriverHistoryOrder> mDriverOrders;
    private List<PassengerHistoryOrder> mPassengerOrders;
    /**
     * Empty-state view, shown in place of the current list when that list has no rows at all.
     */
    private LinearLayout mNoOrderPage;

    // 1: driver records (passengers carried), 2: passenger records (rides taken)
    private int role = 1;
    /**
     * Offset of the next page to ask the server for, equal to the number of rows received since
     * the last refresh. A value of 0 is read by the tab handlers as "nothing loaded yet", which
     * triggers a fetch.
     */
    private int startPassengerIndex = 0;
    private int startDriverIndex = 0;
    /**
     * A reply with fewer rows than the page size is taken as the last page, and the load-more
     * footer is removed.
     */
    private int pageSizePassenger = 10;
    private int pageSizeDriver = 10;
    private boolean mHasMore = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Paired with removeListener in onDestroy, so login callbacks reach this fragment only
        // between creation and destruction.
        CustomerManager.instance().addListener(this);
        return inflater.inflate(R.layout.fragment_orderlist_history, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CustomerManager.instance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Looks up the views, gives each list its own adapter and listeners, then starts the first
     * history and statistics requests. It relies on the layout already being inflated by
     * onCreateView.
     */
    @Override
    public void init() {
        super.init();
        mCarNum = (TextView) findViewById(R.id.tv_car_num);
        mCarNumDesc = (TextView) findViewById(R.id.tv_pinche_desc);
        mMoneyReduce = (TextView) findViewById(R.id.tv_car_fee_reduce);
        mMoneyReduceDesc = (TextView) findViewById(R.id.tv_car_fee_desc);

        mDriverOrderListView = (PincheListView) findViewById(R.id.list_driver_order_history);
        mPassengerOrderListView = (PincheListView) findViewById(R.id.list_passenger_order_history);
        mDriverAdapter = new HistoryOrderListAdapter();
        mPassengerAdapter = new HistoryOrderListAdapter();
        mDriverOrderListView.setAdapter(mDriverAdapter);
        mPassengerOrderListView.setAdapter(mPassengerAdapter);

        mNoOrderPage = (LinearLayout) findViewById(R.id.ll_history_bg);
        mPassengerOrders = new ArrayList<>();
        mDriverOrders = new ArrayList<>();
        // Only the list for the starting role is made visible. The other adapter is pointed at its
        // empty backing list, so it renders no rows until data arrives. With role defaulting to 1,
        // the driver list shows first.
        switch (role) {
            case 1:
                mPassengerAdapter.setList_order(mPassengerOrders);
                showDriverOrderList();
                break;
            case 2:
                mDriverAdapter.setList_order(mDriverOrders);
                showPassengerOrderList();
                break;
        }
        mDriverOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id comes from getItemId, which returns the position, so it indexes the
                // backing list directly. The order's id is passed to the detail screen under
                // "orderId".
                DriverHistoryOrder order = mDriverOrders.get((int) id);
                Bundle bundle = new Bundle();
                bundle.putString("orderId", order.id);
                jumpPage(DriverOrderDetailActivity.class, bundle);
            }
        });

        mDriverOrderListView.setonRefreshListener(new PincheListView.OnRefreshListener() {
            @Override
            public void onRequestLatest() {
                refreshDriverOrder();
            }

            @Override
            public void onLoadMore() {
                // Load-more sends the role field and this list's next offset, so the new page is
                // appended after the rows already shown.
                reqHistoryOrder(role, startDriverIndex, pageSizeDriver);
            }
        });

        mPassengerOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PassengerHistoryOrder order = mPassengerOrders.get((int) id);
                Bundle bundle = new Bundle();
                bundle.putString("orderId", order.id);
                // Passenger detail also receives "history" set to true, alongside the order id.
                bundle.putBoolean("history", true);
                jumpPage(CustomerOrderDetailActivity.class, bundle);
            }

        });

        mPassengerOrderListView.setonRefreshListener(new PincheListView.OnRefreshListener() {
            @Override
            public void onRequestLatest() {
                refreshPassengerOrder();
            }

            @Override
            public void onLoadMore() {
                reqHistoryOrder(role, startPassengerIndex, pageSizePassenger);
            }
        });

        showTopView();
        // The first fetch uses the driver offset, which is 0 here; with the default role 1 it
        // loads the first driver page. The statistics request runs alongside it.
        reqHistoryOrder(role, startDriverIndex, pageSizeDriver);
        reqStatistic();
    }

    /**
     * Empties the list and redraws before resetting the offset to 0. That way the next success
     * appends to an empty list instead of after stale rows. The role passed is fixed at 2,
     * whichever tab is showing.
     */
    private void refreshPassengerOrder() {
        mPassengerOrders.clear();
        mPassengerAdapter.notifyDataSetChanged();
        startPassengerIndex = 0;
        reqHistoryOrder(2, startPassengerIndex, pageSizePassenger);
    }
    
    private void refreshDriverOrder() {
        mDriverOrders.clear();
        mDriverAdapter.notifyDataSetChanged();
        startDriverIndex = 0;
        reqHistoryOrder(1, startDriverIndex, pageSizeDriver);
    }

    /**
     * Sets only the two captions. The numbers next to them are filled in by reqStatistic's
     * callback.
     */
    private void showTopView() {
        switch (role) {
            case 1:
                mCarNumDesc.setText("载客次数");
                mMoneyReduceDesc.setText("节省用车费用");
                break;
            case 2:
                mCarNumDesc.setText("成功拼车");
                mMoneyReduceDesc.setText("节省打车费");
                break;
        }
    }

    private void showDriverOrderList() {
        mDriverOrderListView.setVisibility(View.VISIBLE);
        mPassengerOrderListView.setVisibility(View.GONE);
    }

    private void showPassengerOrderList() {
        mDriverOrderListView.setVisibility(View.GONE);
        mPassengerOrderListView.setVisibility(View.VISIBLE);
    }

    /**
     * After a login, both lists are cleared and refetched from offset 0, and the two figures read
     * "0" until reqStatistic runs again, which happens on the next tab switch.
     */
    @Override
    public void onAccountDidLogin(IAccount account) {
        refreshDriverOrder();
        refreshPassengerOrder();
        mCarNum.setText("0");
        mMoneyReduce.setText("0");
    }

    @Override
    public void onAccountDidLogout() {
    }

    @Override
    public void onAccountProfileUpdate(IAccount account) {
    }

    @Override
    public void onNotifyIdentyChange() {
    }

    @Override
    public void onTokenExpired() {
    }

    @Override
    public void onCheckStatusChange() {
    }

    /**
     * The role argument, not the field, picks the endpoint and which list the callbacks update.
     * Both footers are removed first. On success the target list's footer is added back, then
     * dropped again for a short page. The activity's waiting indicator is shown before enqueueing,
     * and both callbacks hide it.
     */
    private void reqHistoryOrder(Integer role, int startIndex, int pageSize) {
        mPassengerOrderListView.removeFootView();
        mDriverOrderListView.removeFootView();
        switch (role) {
            case 1:
                ApiArrayRequest<DriverHistoryOrder> apiRequest = RequestFactory
                        .creatQueryDriverHistoryOrderRequest(startIndex, pageSize);
                apiRequest.setListener(new ApiRequest.ApiRequestListener<ArrayList<DriverHistoryOrder>>() {

                    @Override
                    public void onRequestError(EDJError error) {
                        if (getActivity() instanceof BaseActivity) {
                            ((BaseActivity) getActivity()).hideWaiting();
                        }
                        // On error, only the refresh and footer states are finished. The rows and
                        // offset stay unchanged, so the next load-more retries the same offset.
                        mDriverOrderListView.onRefreshComplete();
                        mDriverOrderListView.finishFootView();
                    }

                    @Override
                    public void onRequestSuccess(ArrayList<DriverHistoryOrder> response) {
                        mDriverOrderListView.onRefreshComplete();
                        if (getActivity() != null && getActivity() instanceof BaseActivity) {
                            ((BaseActivity) getActivity()).hideWaiting();
                        }
                        mDriverOrderListView.finishFootView();
                        mDriverOrderListView.addFootView();
                        // Example with page size 10: a first reply of 10 rows moves the offset to
                        // 10 and keeps the footer. A second reply of 4 rows moves it to 14 and
                        // removes the footer. A null reply changes neither rows nor offset and
                        // removes the footer.
                        if (response != null) {
                            notifyDriverOrder(response);
                        }

                        if (response != null) {
                            startDriverIndex += response.size();
                        }

                        if (response == null || response.size() < pageSizeDriver) {
                            mDriverOrderListView.removeFootView();
                        }

                        // The empty page shows when this list holds no orders at all, not when
                        // only the latest page was empty; only for the list that is showing (the
                        // field, not this method's role), which comes back when orders arrive.
                        if (OrderHistoryFragment.this.role == 1) {
                            if (mDriverOrders.size() <= 0) {
                                mDriverOrderListView.setVisibility(View.GONE);
                                mNoOrderPage.setVisibility(View.VISIBLE);
                            } else {
                                mDriverOrderListView.setVisibility(View.VISIBLE);
                                mNoOrderPage.setVisibility(View.GONE);
                            }
                        }
                        // Both adapters are redrawn, whichever list this reply belonged to.
                        mDriverAdapter.notifyDataSetChanged();
                        mPassengerAdapter.notifyDataSetChanged();
                    }
                });
                ((BaseActivity) getActivity()).showWaiting();
                AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
                break;
            case 2:
                ApiArrayRequest<PassengerHistoryOrder> passengerRequest = RequestFactory
                        .creatQueryPassengerHistoryOrderRequest(startIndex, pageSize);
                passengerRequest
                        .setListener(new ApiRequest.ApiRequestListener<ArrayList<PassengerHistoryOrder>>() {

                            @Override
                            public void onRequestError(EDJError error) {
                                if (getActivity() instanceof BaseActivity) {
                                    ((BaseActivity) getActivity()).hideWaiting();
                                }
                                mPassengerOrderListView.onRefreshComplete();
                                mPassengerOrderListView.finishFootView();
                            }

                            @Override
                            public void onRequestSuccess(ArrayList<PassengerHistoryOrder> response) {
                                mPassengerOrderListView.onRefreshComplete();
                                if (getActivity() != null && getActivity() instanceof BaseActivity) {
                                    ((BaseActivity) getActivity()).hideWaiting();
                                }
                                mPassengerOrderListView.finishFootView();
                                mPassengerOrderListView.addFootView();
                                if (response != null) {
                                    notifyPassengerOrder(response);
                                }

                                if (response != null) {
                                    startPassengerIndex += response.size();
                                }
                                if (response == null || response.size() < pageSizePassenger) {
                                    mPassengerOrderListView.removeFootView();
                                }

                                // Same empty-page rule as the driver branch, applied only while
                                // the passenger list is the one showing.
                                if (OrderHistoryFragment.this.role == 2) {
                                    if (mPassengerOrders.size() <= 0) {
                                        mPassengerOrderListView.setVisibility(View.GONE);
                                        mNoOrderPage.setVisibility(View.VISIBLE);
                                    } else {
                                        mPassengerOrderListView.setVisibility(View.VISIBLE);
                                        mNoOrderPage.setVisibility(View.GONE);
                                    }
                                }
                                mDriverAdapter.notifyDataSetChanged();
                                mPassengerAdapter.notifyDataSetChanged();
                            }

                        });
                ((BaseActivity) getActivity()).showWaiting();
                AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(passengerRequest);
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Runs each time the fragment is shown, so the tab captions, highlighted side and click
     * listeners are set again every time.
     */
    @Override
    public void onSwitchToShow() {
        super.onSwitchToShow();
        adapteTab();
    }

    /**
     * The shared title bar's switch is reused. The left button shows passenger records (role 2)
     * and the right button shows driver records (role 1). notifyHistoryOrderSwitch receives the
     * role so the switch can mark the current side.
     */
    private void adapteTab() {
        getTextTittle().setText("");
        final TabButton tab = getSwitch();
        tab.setVisibility(View.VISIBLE);
        tab.getLeftButton().setText(" 乘车记录   ");
        tab.getRightButton().setText("   载客记录 ");
        tab.notifyHistoryOrderSwitch(role);

        tab.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // role is set first because showTopView and the statistics callback read the
                // field. The empty page is hidden at once and returns only after a fetch finds
                // this list empty. A fetch happens only while the offset is 0, so returning to a
                // loaded tab reuses its rows. A list whose last fetch returned nothing is fetched
                // again.
                role = 2;
                reqStatistic();
                showTopView();
                showPassengerOrderList();
                mNoOrderPage.setVisibility(View.GONE);
                mPassengerAdapter.setList_order(mPassengerOrders);
                tab.notifyHistoryOrderSwitch(role);
                mPassengerAdapter.notifyDataSetChanged();
                if (startPassengerIndex == 0) {
                    reqHistoryOrder(role, startPassengerIndex, pageSizePassenger);
                }
            }

        });

        tab.getRightButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                role = 1;
                reqStatistic();
                showTopView();
                showDriverOrderList();
                mNoOrderPage.setVisibility(View.GONE);
                mDriverAdapter.setList_order(mDriverOrders);
                tab.notifyHistoryOrderSwitch(role);
                mDriverAdapter.notifyDataSetChanged();
                if (startDriverIndex == 0) {
                    reqHistoryOrder(role, startDriverIndex, pageSizeDriver);
                }
            }
        });

    }

    /**
     * The reply carries figures for both roles. The callback picks the pair for the role current
     * when the reply arrives, not when it was sent. Money values are truncated to int, so 12.9
     * shows as "12". Errors are ignored and the previous text is kept.
     */
    private void reqStatistic() {
        ApiObjectRequest<StatisticInfo> request = RequestFactory.creatGetStatisticInfoRequest();
        request.setListener(new ApiRequest.ApiRequestListener<StatisticInfo>() {

            @Override
            public void onRequestError(EDJError error) {
            }

            @Override
            public void onRequestSuccess(StatisticInfo response) {
                if (response != null) {
                    switch (role) {
                        case 1:
                            mCarNum.setText(String.valueOf(response.carryTimes));
                            mMoneyReduce.setText(String.valueOf((int) response.carryIncome));
                            break;
                        case 2:
                            mCarNum.setText(String.valueOf(response.carpoolTimes));
                            mMoneyReduce.setText(String.valueOf((int) response.carpoolReduce));
                            break;
                    }
                }
            }

        });
        CustomerAppProxy.getProxy().getNetworkManager().enqueueRequest(request);
    }
    
    /**
     * Appends a page to the accumulated rows. setList_order points the adapter at this same list,
     * so the rows display even if init had not linked it.
     */
    private void notifyDriverOrder(List<DriverHistoryOrder> orderlist) {
        mDriverOrders.addAll(orderlist);
        mDriverAdapter.setList_order(mDriverOrders);
        mDriverAdapter.notifyDataSetChanged();
    }
    
    private void notifyPassengerOrder(List<PassengerHistoryOrder> orderlist) {
        mPassengerOrders.addAll(orderlist);
        mPassengerAdapter.setList_order(mPassengerOrders);
        mPassengerAdapter.notifyDataSetChanged();
    }

    /**
     * One adapter class serves both lists. Each row is drawn from the runtime class of its
     * element, and an element of any other class leaves the row blank after the reset in getView.
     */
    class HistoryOrderListAdapter<T> extends BaseAdapter {
        /**
         * Starts as the adapter's own empty list, so getCount is 0 before setList_order. After
         * that call, the adapter shares the fragment's list rather than a copy.
         */
        private List<T> list_order = new ArrayList<T>();

        public List<T> getList_order() {
            return list_order;
        }

        public void setList_order(List<T> list_order) {
            this.list_order = list_order;
        }

        @Override
        public int getCount() {
            return list_order.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the order. The click handlers index the fragment's
            // lists with the id from getItemId instead.
            return position;
        }

        /**
         * Caches a row's child views in the row's tag, so recycled rows skip the findViewById
         * lookups.
         */
        class Holder {
            ImageView img_head;
            TextView tx_carnumber;
            TextView tx_carmodel;
            TextView tx_name;
            TextView tx_time;
            TextView tx_status;
            TextView tx_cost;
            TextView tx_head;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            T order = list_order.get(position);
            HistoryOrderListAdapter<T>.Holder holder;
            // A row is inflated only when the list offers no recycled view; otherwise the cached
            // holder is taken from the tag.
            if (v == null) {
                v = LayoutInflater.from(getActivity()).inflate(R.layout.item_orderlist_history,
                        null);
                holder = new Holder();
                holder.img_head = (ImageView) v.findViewById(R.id.img_head);
                holder.tx_carnumber = (TextView) v.findViewById(R.id.tx_carnumber);
                holder.tx_carmodel = (TextView) v.findViewById(R.id.tv_carmodel);
                holder.tx_cost = (TextView) v.findViewById(R.id.tx_cost);
                holder.tx_name = (TextView) v.findViewById(R.id.tx_name);
                holder.tx_status = (TextView) v.findViewById(R.id.tx_status);
                holder.tx_time = (TextView) v.findViewById(R.id.tx_time);
                holder.tx_head = (TextView) v.findViewById(R.id.tx_head);
                v.setTag(holder);
            } else {
                holder = (HistoryOrderListAdapter<T>.Holder) v.getTag();
            }
            // Every field is reset before filling because a recycled row still holds the previous
            // order's content. Car model, plate and phone are set only under conditions, so
            // without the reset they would show old values.
            holder.img_head.setImageBitmap(Util.convertHeadPicture(BitmapFactory
                    .decodeResource(getResources(), R.drawable.default_pic)));
            holder.tx_name.setText("");
            holder.tx_time.setText("");
            holder.tx_cost.setText("");
            holder.tx_status.setText("");
            holder.tx_carmodel.setText("");
            holder.tx_carnumber.setText("");
            holder.tx_head.setText("");

            if (order instanceof PassengerHistoryOrder) {
                final PassengerHistoryOrder temp = (PassengerHistoryOrder)order;
                // The name is followed by one of two honorifics: sex value 2 picks the first, and
                // every other value, including 0, picks the second. An empty or null name leaves
                // only the honorific.
                holder.tx_name.setText((TextUtils.isEmpty(temp.driverName) ? ""
                        : temp.driverName)
                        + (temp.driverSex == 2 ? "女士" : "先生"));
                holder.tx_time.setText(TimeUtil.formatTime(temp.pscheduledTime));
                // The amount is truncated to a whole number before the currency suffix is added,
                // so 25.8 shows as "25元".
                holder.tx_cost.setText(String.valueOf((int) temp.carpoolAmount) + "元");
                holder.tx_status.setText(CurrentOrderStatus.valueOf(temp.status)
                        .getStatus());
                if (!TextUtils.isEmpty(temp.cmodeName)) {
                    // Model names longer than 7 characters show their first 7 followed by "...". A
                    // 10-character name therefore shows 7 characters plus the ellipsis.
                    if (temp.cmodeName.length() > 7) {
                        holder.tx_carmodel
                                .setText(temp.cmodeName.substring(0, 7) + "...");
                    } else {
                        holder.tx_carmodel.setText(temp.cmodeName);
                    }
                }
                if (!TextUtils.isEmpty(temp.cplateNumber)) {
                    // The plate is shown in masked form through convertToSecretCarnumber, and only
                    // when it is non-empty.
                    holder.tx_carnumber.setText(StringUtils.convertToSecretCarnumber(temp.cplateNumber));
                }
                // Avatar, name and sex are handed to Util.showHeadImage together with both the
                // image and text head views, after the default picture set above.
                Util.showHeadImage(holder.img_head, holder.tx_head,
                        temp.driverAvatar, temp.driverName, temp.driverSex);

            } else if (order instanceof DriverHistoryOrder) {
                final DriverHistoryOrder temp = (DriverHistoryOrder)order;
                holder.tx_name.setText((TextUtils.isEmpty(temp.passengerName) ? ""
                        : temp.passengerName) + (temp.passengerSex == 2 ? "女士" : "先生"));
                holder.tx_time.setText(TimeUtil.formatTime(temp.pscheduledTime));
                // Driver rows reuse the car-number field for the passenger's phone in masked form.
                // It is set only when the masked result is non-empty, so otherwise the field keeps
                // the empty text from the reset.
                String phone = StringUtils.convertToSecretPhone(temp.passengerPhone);
                if (!TextUtils.isEmpty(phone)) {
                    holder.tx_carnumber.setText(phone);
                }
                // The two amounts are summed before truncation: 12.6 + 3.5 = 16.1, which shows as
                // "16元".
                holder.tx_cost.setText(String.valueOf((int) (temp.carpoolAmount + temp.subsidyAmount)) + "元");
                holder.tx_status.setText(CurrentOrderStatus.valueOf(temp.status)
                        .getStatus());

                // Same head-image call as the passenger branch, fed with the passenger's avatar,
                // name and sex.
                Util.showHeadImage(holder.img_head, holder.tx_head,
                        temp.passengerAvatar, temp.passengerName, temp.passengerSex);
            }
            return v;
        }

    }
}
