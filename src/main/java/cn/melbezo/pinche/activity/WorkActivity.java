/*
 * Books a commute carpool, either to work or home from work, with the direction chosen by the
 * launching intent's action. initView fills the start and end addresses from the saved passenger
 * route or from the customer's home and work addresses, swapping them for the off-work direction.
 * Whenever both addresses are known, a save-route request is sent, and its reply shows the carpool
 * and taxi fares. The time picker stores its chosen time as the tag of the time view; verifyParams
 * and reqCreatOrder read it back before the create-order request opens RadarActivity.
 */
package cn.melbezo.pinche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melbezo.pinche.AppInfo;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.AddressBase;
import cn.melbezo.pinche.beans.Address;
import cn.melbezo.pinche.beans.Order;
import cn.melbezo.pinche.beans.PassengerRoute;
import cn.melbezo.pinche.beans.SavePassengerRoute;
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
import cn.melbezo.pinche.utils.Logger;
import cn.melbezo.pinche.utils.TimeUtil;
import cn.melbezo.pinche.view.DateTimePicker;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 上下班
 */
public class WorkActivity extends AddressBase implements View.OnClickListener {

    /**
     * Request codes passed to getAddress and matched again in onGetAddress to tell which field the
     * picked address belongs to.
     */
    public final static int REQ_START_STATION = 1;    // 选择起始地
    public final static int REQ_END_STATION   = 2;    // 选择终点地

    // 定义对象
    private boolean        accept             = false;
    /**
     * Addresses are held in travel order: home then company when going to work, company then home
     * when leaving work.
     */
    Address mStartAddress      = null;
    Address mEndAddress        = null;  //设置起点和终点
    /**
     * Set when a newly picked address differs from the current one; cleared after a successful
     * route save.
     */
    private boolean mAddressChanged = false;
    TextView               station_start_tx, station_end_tx;
    LinearLayout           station_start, station_end, fee_explain;
    TextView mLeaveMessageText;
    /**
     * Holds OrderManager.ROUTETYPE_GOTOWORK or ROUTETYPE_OFFWORK; hints, icons, address swapping
     * and both requests branch on it.
     */
    private int            type;              // type=1上班；2下班
    /**
     * Filled in over time: cost comes from the route-save reply, createdTime from the picker, and
     * the rest in reqCreatOrder before it is passed to RadarActivity.
     */
    Order                  order              = new Order();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String action = getIntent().getAction();
        // The launching intent needs a non-null action; any action other than "gowork" selects the
        // off-work direction.
        if (action.equals("gowork")) {
            type = OrderManager.ROUTETYPE_GOTOWORK;
        } else {
            type = OrderManager.ROUTETYPE_OFFWORK;
        }

        setView(R.layout.activity_gowork);
        getTextTitle().setVisibility(TextView.VISIBLE);

        TextView time_work_tx = (TextView) findViewById(R.id.time_work_tx);
        findViewById(R.id.time_work).setOnClickListener(this);

        // Off-work hints put the company in the start field and home in the end field, matching
        // the travel order the fields hold.
        if (type == OrderManager.ROUTETYPE_OFFWORK) {
            setTopTopic("下班啦");
            time_work_tx.setHint("请选择下班时间");
            station_start_tx.setHint("请输入公司地址");
            station_end_tx.setHint("请输入家庭地址");
        } else {
            setTopTopic("上班咯");
            time_work_tx.setHint("请选择上班时间");
            station_start_tx.setHint("请输入家庭地址");
            station_end_tx.setHint("请输入公司地址");
        }
    }

    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.go_you).setOnClickListener(this);    // 点亮瞬间按钮

        findViewById(R.id.btn_work_switch).setOnClickListener(this);
        station_start = (LinearLayout) findViewById(R.id.station_start);
        station_end = (LinearLayout) findViewById(R.id.station_end);
        fee_explain = (LinearLayout) findViewById(R.id.ll_fee_explain);
        fee_explain.setOnClickListener(this);

        station_start_tx = (TextView) findViewById(R.id.station_start_tx);
        station_end_tx = (TextView) findViewById(R.id.station_end_tx);
        station_start.setOnClickListener(this);
        getResources().getDrawable(R.drawable.goto_arrow_icon);

        if (type == OrderManager.ROUTETYPE_OFFWORK) {
            station_end.findViewById(R.id.station_end_ico).setBackgroundResource(R.drawable.home_icon);
            station_start.findViewById(R.id.station_start_ico).setBackgroundResource(R.drawable.company_icon);
            getResources().getDrawable(R.drawable.workoff_icon);
            findViewById(R.id.time_work_ico).setBackgroundResource(R.drawable.workoff_icon);
        }
        station_end.setOnClickListener(this);

        mLeaveMessageText = (TextView) findViewById(R.id.edit_leavemsg);
        mLeaveMessageText.setOnClickListener(this);

        // Draws the switch in its initial off state, since accept starts false.
        findViewById(R.id.btn_work_switch).setBackgroundResource(accept ? R.drawable.switch_on : R.drawable.switch_off);

        // 读取上下班路线信息
        PassengerRoute route = CustomerManager.instance().getPassengerRoute();
        // The saved route is used only when all four coordinate strings are present; they are
        // parsed with Double.parseDouble, so a non-numeric value throws. Home becomes the start
        // and work the end before any swap.
        if (route != null && route.homeLatitude != null && route.homeLongitude != null && route.workLatitude != null && route.workLongitude != null) {
            mStartAddress = new Address();
            mStartAddress.setName(route.homeAddress);
            mStartAddress.setLng(Double.parseDouble(route.homeLongitude));
            mStartAddress.setLat(Double.parseDouble(route.homeLatitude));

            mEndAddress = new Address();
            mEndAddress.setName(route.workAddress);
            mEndAddress.setLng(Double.parseDouble(route.workLongitude));
            mEndAddress.setLat(Double.parseDouble(route.workLatitude));
        } else { // 无上下班信息时取用户的上下班地址
            Customer customer = CustomerManager.instance().getCustomer();
            if (customer != null) {
                // Fallback: home and work are each taken only when the name is non-empty and both
                // coordinates are above zero, so a zero coordinate counts as unset and either
                // address may stay null.
                if (!TextUtils.isEmpty(customer.homeAddress) && customer.homeLatitude > 0 && customer.homeLongitude > 0) {
                    if (mStartAddress == null) mStartAddress = new Address();
                    mStartAddress.setName(customer.homeAddress);
                    mStartAddress.setLat(customer.homeLatitude);
                    mStartAddress.setLng(customer.homeLongitude);
                }
                if (!TextUtils.isEmpty(customer.workAddress) && customer.workLatitude > 0 && customer.workLongitude > 0) {
                    if (mEndAddress == null) mEndAddress = new Address();
                    mEndAddress.setName(customer.workAddress);
                    mEndAddress.setLat(customer.workLatitude);
                    mEndAddress.setLng(customer.workLongitude);
                }
            }
        }
        // For the off-work direction, swaps so that the company becomes the start and home the
        // end.
        if (type == OrderManager.ROUTETYPE_OFFWORK) {
            Address tempAddress = mStartAddress;
            mStartAddress = mEndAddress;
            mEndAddress = tempAddress;
        }
        if (mStartAddress != null) {
            station_start_tx.setText(mStartAddress.getName());
        }
        if (mEndAddress != null) {
            station_end_tx.setText(mEndAddress.getName());
        }
        // With both ends known at startup, the route is saved right away so that the fares appear
        // without any user action.
        if (mStartAddress != null && mEndAddress != null) {
            reqSavePassengerRoute(mStartAddress, mEndAddress);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.go_you:// 点亮瞬间
                reqCreatOrder(); // 添加订单
                break;

            case R.id.station_start:// 起点站
                // The title names the kind of address being asked for; for off-work the start is
                // the company address.
                getAddress(REQ_START_STATION, type == OrderManager.ROUTETYPE_OFFWORK ? "公司地址" : "家庭地址");
                break;

            case R.id.station_end:// 终点站
                getAddress(REQ_END_STATION, type == OrderManager.ROUTETYPE_OFFWORK ? "家庭地址" : "公司地址");
                break;

            case R.id.time_work: {// 时间

                // The picked date is formatted twice: sDateFormat gives the string stored in the
                // clicked view's tag and in order.createdTime, and YMD_HM gives the displayed
                // text.
                DateTimePicker.alertTimeDialog(getActivity(), type, new DateTimePicker.OnTimePickedListener() {
                    @Override
                    public void onTimePicked(Date date) {
                        TextView time_work_tx = (TextView) findViewById(R.id.time_work_tx);
                        String time = TimeUtil.sDateFormat.format(date);
                        time_work_tx.setText(TimeUtil.YMD_HM.format(date));
                        v.setTag(time);
                        order.createdTime = time;                            // 赋值到订单对象
                    }
                });
            }
            break;

            case R.id.btn_work_switch: {            // 是否自动接受拼车
                // Toggles auto-accept; the value is sent with the order and stored as
                // order.isAcceptPinche.
                accept = !accept;
                v.setBackgroundResource(accept ? R.drawable.switch_on : R.drawable.switch_off);
            }
            break;

            case R.id.ll_fee_explain: {
                Bundle bundle = new Bundle();
                bundle.putString("title", "费用说明");
                bundle.putString("agreement", "http://api.carpool.example/agreement/jfgz.html");
                jumpPage(AgreementActivity.class, bundle);
            }
            break;

            // 留言
            case R.id.edit_leavemsg: {
                // Passes any current message for editing; the same request code 101 is checked in
                // onActivityResult.
                Bundle bundle = new Bundle();
                if(!TextUtils.isEmpty(mLeaveMessageText.getText().toString())){
                    bundle.putString("message", mLeaveMessageText.getText().toString().trim());
                }
                bundle.putInt("requestCode", 101);
                jumpPage(LeaveMessageActivity.class, bundle);
            }
            break;
        }
    }

    /**
     * 获取地址选择结果
     **/
    @Override
    protected void onGetAddress(final Address address, final int code) {
        // After either pick the route is saved again once both ends exist, so every address change
        // refreshes the fares.
        super.onGetAddress(address, code);
        switch (code) {
            case REQ_START_STATION://起点
                showBeginAddress(address);
                break;
            case REQ_END_STATION://终点
                showEndAddress(address);
                break;
        }
        if (mStartAddress != null && mEndAddress != null) {
            reqSavePassengerRoute(mStartAddress, mEndAddress);
        }
    }

    /**
     * 显示终点地址
     *
     * @param address
     */
    private void showEndAddress(Address address) {
        // A first pick only fills the field. After that, the address is replaced and marked as
        // changed only when isSame reports a difference from the current one.
        if (mEndAddress == null) {
            mEndAddress = address;
            station_end_tx.setText(mEndAddress.getName());
        }
        if (mEndAddress != null && !mEndAddress.isSame(address)) {
            mEndAddress = address;
            station_end_tx.setText(mEndAddress.getName());
            mAddressChanged = true;
        }
    }

    /**
     * Same rules as showEndAddress, applied to the start field.
     */
    private void showBeginAddress(Address address) {
        if (mStartAddress == null) {
            mStartAddress = address;
            station_start_tx.setText(mStartAddress.getName());
        }
        if (mStartAddress != null && !mStartAddress.isSame(address)) {
            mStartAddress = address;
            station_start_tx.setText(mStartAddress.getName());
            mAddressChanged = true;
        }
    }

    /**
     * 保存路线
     */
    private void reqSavePassengerRoute(Address start, Address end) {
        // Swaps only the local parameters back for off-work, so the request always sends home as
        // start and work as end; the fields keep travel order.
        if (type == OrderManager.ROUTETYPE_OFFWORK) {
            Address tempAddress = start;
            start = end;
            end = tempAddress;
        }
        // Sends an empty string in one slot and the current leave-message text along with the
        // direction type.
        ApiObjectRequest<SavePassengerRoute> apiRequest = RequestFactory.creatSavePassengerRouteRequest(start.getName(), String.valueOf(start.getLng()), String.valueOf(start.getLat()), end.getName(), String.valueOf(
                end.getLng()), String.valueOf(end.getLat()), "", mLeaveMessageText.getText().toString(), type);
        apiRequest.setListener(new ApiRequest.ApiRequestListener<SavePassengerRoute>() {
            @Override
            public void onRequestSuccess(SavePassengerRoute response) {
                try {
                    TextView tx_carpoolamount = (TextView) findViewById(R.id.tx_carpoolamount);
                    tx_carpoolamount.setText(String.format("%.0f", response.carpoolAmount));
                    // Rounded as the fare shown, so 12.6 becomes a cost of 13.
                    order.cost = Math.round(response.carpoolAmount);
                    TextView tx_taxiamount = (TextView) findViewById(R.id.tx_taxiamount);
                    // The taxi fare is truncated by the int cast, e.g. 35.8 shows as 35, unlike
                    // the rounded carpool fare above.
                    tx_taxiamount.setText("打车约" + (int) response.taxiAmount + "元");

                    mAddressChanged = false;

                    // Asks CustomerManager to fetch the passenger route again after the server has
                    // accepted the new one.
                    CustomerManager.instance().reqPassengerRoute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestError(EDJError error) {
                // Only errors that are not EDJApiError produce the network-failure toast; API
                // errors pass silently.
                if (!(error instanceof EDJApiError)) {
                    Toast.makeText(WorkActivity.this, "网络连接失败，请检查网络是否连接正确", Toast.LENGTH_SHORT).show();
                }
            }
        });
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
    }

    /**
     * 创建拼车瞬间
     */
    private void reqCreatOrder() {
        // Stops if a field is missing or if the name screen was opened; onNewIntent retries after
        // the name is filled.
        if (!verifyParams()) {
            return;
        }
        showWaiting();
        LinearLayout time_work = (LinearLayout) findViewById(R.id.time_work);    // 时间控件
        String time = (String) time_work.getTag();
        final String msg = mLeaveMessageText.getText().toString();

        // Disabled while the request runs so that repeated taps cannot create duplicate orders;
        // both callbacks re-enable it.
        findViewById(R.id.go_you).setEnabled(false);    // 按钮无效
        if (type == OrderManager.ROUTETYPE_OFFWORK) {                                // 下班

        }
        order.prouteType = type;
        order.beginAddress = mStartAddress.getName(); // 起始站
        order.endAddress = mEndAddress.getName();    // 终点站
        order.isAcceptPinche = accept;                // 是否自动拼车
        // The time comes from the tag that the picker set, already checked as non-null by
        // verifyParams.
        order.createdTime = time;
        order.beginLongitude = String.valueOf(mStartAddress.getLng());
        order.beginLatitude = String.valueOf(mStartAddress.getLat());
        order.endLongitude = String.valueOf(mEndAddress.getLng());
        order.endLatitude = String.valueOf(mEndAddress.getLat());
        order.content = msg;
        if (msg == null) {
            order.content = "";
        }
        Logger.d("address-start = " + mStartAddress.getName());
        Logger.d("address-end = " + mEndAddress.getName());
        ApiJsonRequest apiRequest = null;
        // Unlike the route save, addresses go in travel order without swapping, with the time,
        // type, two fixed true flags, the accept choice and the message.
        apiRequest = RequestFactory.creatCreateOrderRequest(time, mStartAddress.getName(), String.valueOf(mStartAddress.getLng()), String.valueOf(mStartAddress.getLat()), mEndAddress.getName(), String.valueOf(
                mEndAddress.getLng()), String.valueOf(mEndAddress.getLat()), type, true, true, accept, msg, "");

        apiRequest.setListener(new ApiRequest.ApiRequestListener() {
            @Override
            public void onRequestSuccess(Object response) {
                findViewById(R.id.go_you).setEnabled(true);
                hideWaiting();
                try {
                    JSONObject job = (JSONObject) response;
                    // A reply without orderId throws JSONException, which is routed to
                    // onRequestError with a generic EDJError so that the user sees an error.
                    String orderId = job.getString("orderId");
                    Bundle bd = new Bundle();
                    bd.putString("orderId", orderId);
                    bd.putSerializable("order", order);
                    jumpPage(RadarActivity.class, bd);
                } catch (JSONException e) {
                    onRequestError(new EDJError());
                }
            }

            @Override
            public void onRequestError(EDJError error) {
                findViewById(R.id.go_you).setEnabled(true);
                hideWaiting();
                showEDJErro(error);
            }
        });
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(apiRequest);
    }

    /**
     * 验证数据
     *
     * @return true,通过;
     */
    private boolean verifyParams() {
        // Checks run in order (start, end, time), so only the first missing item is toasted. The
        // customer name is checked only after all three pass.
        boolean verifyPass = false;
        LinearLayout time_work = (LinearLayout) findViewById(R.id.time_work);    // 时间控件
        if (mStartAddress == null) {
            AppInfo.showToast(getActivity(), "未设置起点");
        } else if (mEndAddress == null) {
            AppInfo.showToast(getActivity(), "未设置终点");
        } else if (time_work.getTag() == null) {
            AppInfo.showToast(getActivity(), "未设置时间");
        } else {
            verifyPass = true;
            Customer customer = CustomerManager.instance().getCustomer();
            if (customer == null || TextUtils.isEmpty(customer.name)) {
                verifyPass = false;
                // Opens the name editor with this activity's action; a later intent carrying
                // "namefill" true resumes order creation in onNewIntent.
                jumpPage(CustomerEditNameActivity.class, getIntent().getAction());
            }
        }
        return verifyPass;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 100 for request 101 is expected to carry a data intent; a null message
        // or an empty one leaves the existing text unchanged.
        if (requestCode == 101 && resultCode == 100) {
            String message = data.getStringExtra("message");
            if(!TextUtils.isEmpty(message)){
                mLeaveMessageText.setText(message);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if(bundle != null) {
            // getBoolean yields false when "namefill" is absent, so only an explicit true retries
            // the order.
            boolean namefill = bundle.getBoolean("namefill");
            if(namefill) {
                reqCreatOrder();
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
}
