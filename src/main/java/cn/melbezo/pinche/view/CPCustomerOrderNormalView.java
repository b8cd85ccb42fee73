/*
 * Shows one passenger carpool order: the driver and car, the schedule, both addresses, the fare,
 * and a status panel with action buttons whose visibility follows the order's status. A caller
 * hands an order to initViewWithData, which stores it, fills the shared fields through initView
 * and then runs at most one show method chosen by status. Each show method sets the visibility of
 * the same group of panels, so the last call decides what is on screen. Button taps go to a
 * CPCustomerOrderNormalViewListener set by the caller, except the order-info area, which opens the
 * route screen itself. The hosting context must be a BaseActivity, whose right title button is
 * shown or hidden with the status.
 */
package cn.melbezo.pinche.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melbezo.pinche.R;
import cn.melbezo.pinche.activity.RoutePlanActivity;
import cn.melbezo.pinche.base.BaseActivity;
import cn.melbezo.pinche.beans.CurrentOrderStatus;
import cn.melbezo.pinche.beans.PassengerOrder;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.manager.OrderManager;
import cn.melbezo.pinche.utils.TimeUtil;
import cn.melbezo.pinche.utils.Util;

public class CPCustomerOrderNormalView extends LinearLayout implements OnClickListener {
    private BaseActivity baseActivity;
    private Context mContext;

    LinearLayout framelayout_orderstatus;
    LinearLayout framelayout_actionbar;

    LinearLayout layout_orderstatus_paysuccess;
    LinearLayout layout_action_paysuccess;
    LinearLayout layout_orderstatus_waitpay;
    LinearLayout layout_action_waitpay;
    RoundProgressBar roundProgressBar_pay;

    View arrow_order_driverinfo;
    LinearLayout layout_order_driverinfo;
    LinearLayout layout_nodriver_head;
    LinearLayout layout_confirm_in_car;
    //头部信息
    TextView tx_imageview_driver;
    ImageView imageview_driver;
    TextView text_drivername;
    TextView text_career;
    ImageView imageview_car;
    TextView text_carname;
    TextView text_carnumber;
    TextView text_order_time;
    TextView text_accept_multi;
    TextView text_address_home;
    TextView text_address_company;
    TextView text_remaintime;
    TextView text_order_cost;
    TextView text_order_paymoney;
    //status
    TextView tv_nodriver_desc;
    Button btn_contact;
    Button btn_confirm;
    Button btn_chat;
    Button btn_pay;
    Button btn_order_again;
    View start_icon;
    View end_icon;
    /**
     * Set once the driver avatar and car picture have been requested; any later order shown in
     * this view keeps the first images.
     */
    private boolean isImageLoaded = false;
    /**
     * The order last passed to initViewWithData; the show methods and the order-info click read
     * it, and it stays null until then.
     */
    private PassengerOrder order;
    ImageView tx_orderstatus_ico;
    TextView tx_orderstatus;
    TextView tx_order_msg;

    private Button rightButton;

    /**
     * When true, showPayOverTimeView and showFailedOrderView do not show the call-again button;
     * set it before initViewWithData for it to take effect.
     */
    private boolean isFromHistory = false;

    private CPCustomerOrderNormalViewListener listener;

    public CPCustomerOrderNormalView(Context context) {
        this(context, null);
        mContext = context;
        baseActivity = (BaseActivity) context;
    }

    public CPCustomerOrderNormalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The layout is attached to this view before initWithAttributes runs, because every
        // findViewById there searches the inflated children. The BaseActivity cast throws
        // ClassCastException for any other kind of context.
        LayoutInflater.from(context).inflate(R.layout.customer_order_normal, this, true);
        baseActivity = (BaseActivity) context;
        initWithAttributes(context, attrs);
    }

    private void initWithAttributes(Context context, AttributeSet attrs) {
        // Cached once here; this is the activity's title-bar button, which the show methods turn
        // on for wait-pay and paid orders and off for every other handled status.
        rightButton = baseActivity.getBtnRight();
        framelayout_orderstatus = (LinearLayout) findViewById(R.id.framelayout_orderstatus);
        framelayout_actionbar = (LinearLayout) findViewById(R.id.framelayout_actionbar);
        roundProgressBar_pay = (RoundProgressBar) findViewById(R.id.processbar_paytime);
        arrow_order_driverinfo = findViewById(R.id.arrow_order_driverinfo);
        layout_order_driverinfo = (LinearLayout) findViewById(R.id.layout_order_driverinfo);
        layout_order_driverinfo.setOnClickListener(this);
        layout_nodriver_head = (LinearLayout) findViewById(R.id.layout_nodriver_head);

        imageview_driver = (ImageView) findViewById(R.id.imageview_driver);
        text_drivername = (TextView) findViewById(R.id.text_drivername);
        tx_imageview_driver = (TextView) findViewById(R.id.tx_imageview_driver);

        text_career = (TextView) findViewById(R.id.text_career);
        imageview_car = (ImageView) findViewById(R.id.imageview_car);
        text_carname = (TextView) findViewById(R.id.text_carname);
        text_carnumber = (TextView) findViewById(R.id.text_carnumber);
        text_address_home = (TextView) findViewById(R.id.text_address_home);
        text_address_company = (TextView) findViewById(R.id.text_address_company);
        text_order_time = (TextView) findViewById(R.id.text_order_time);
        text_accept_multi = (TextView) findViewById(R.id.text_accept_multi);
        text_order_cost = (TextView) findViewById(R.id.text_order_cost);
        text_remaintime = (TextView) findViewById(R.id.text_remaintime);
        tv_nodriver_desc = (TextView) findViewById(R.id.tv_nodriver_desc);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        text_order_paymoney = (TextView) findViewById(R.id.text_order_paymoney);

        layout_orderstatus_paysuccess = (LinearLayout) findViewById(R.id.layout_orderstatus_paysuccess);
        layout_orderstatus_waitpay = (LinearLayout) findViewById(R.id.layout_orderstatus_waitpay);

        layout_action_waitpay = (LinearLayout) findViewById(R.id.layout_action_waitpay);
        layout_action_paysuccess = (LinearLayout) findViewById(R.id.layout_action_paysuccess);

        // The pay countdown ring has a maximum of 10; initView sets its progress from
        // TimeUtil.millToPayWaitingMinute.
        roundProgressBar_pay.setMax(10);

        layout_confirm_in_car = (LinearLayout) findViewById(R.id.ll_confirm_in_car);
        layout_confirm_in_car.setOnClickListener(this);

        btn_contact = (Button) findViewById(R.id.btn_contact_driver);
        btn_contact.setOnClickListener(this);

        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);

        start_icon = findViewById(R.id.start_icon);
        end_icon = findViewById(R.id.end_icon);

        tx_orderstatus_ico = (ImageView) findViewById(R.id.tx_orderstatus_ico);
        tx_orderstatus = (TextView) findViewById(R.id.tx_orderstatus);
        tx_order_msg = (TextView) findViewById(R.id.tx_order_msg);

        btn_order_again = (Button) findViewById(R.id.btn_order_again);
        btn_order_again.setOnClickListener(this);

        layout_order_driverinfo = (LinearLayout) findViewById(R.id.layout_order_driverinfo);
        layout_order_driverinfo.setOnClickListener(this);

        btn_pay.setOnClickListener(this);

        btn_chat = (Button) findViewById(R.id.btn_chat);
        btn_chat.setOnClickListener(this);

        // The order-info block is the one click target that onClick handles itself instead of
        // passing it to the listener.
        findViewById(R.id.layout_order_info).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Every id except layout_order_info goes to the listener and does nothing while no
        // listener is set; btn_confirm and ll_confirm_in_car share one callback.
        switch (v.getId()) {
            case R.id.btn_chat:
                if (listener != null)
                    listener.onClickChat();
                break;
            case R.id.btn_order_again:
                if (listener != null)
                    listener.onClickCallAgain();
                break;
            case R.id.btn_contact_driver:
                if (listener != null)
                    listener.onClickCallDriver();
                break;
            case R.id.btn_confirm:
            case R.id.ll_confirm_in_car:
                if (listener != null)
                    listener.onClickConfirmInCar();
                break;
            case R.id.layout_order_driverinfo:
                if (listener != null)
                    listener.onClickDriverInfo();
                break;
            case R.id.btn_pay:
                if (listener != null)
                    listener.onClickPay();
                break;
            case R.id.layout_order_info:
                // Taps that come before initViewWithData, while order is still null, are ignored.
                if (order != null) {
                    Intent intent = new Intent(getContext(), RoutePlanActivity.class);
                    // The action string tells the route screen it was opened for a passenger, and
                    // the whole order travels as the order extra.
                    intent.setAction("passenger");
                    intent.putExtra("order", order);
                    getContext().startActivity(intent);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Stores the order first because the show methods read this.order, not a parameter. The order
     * must be non-null because its status is read directly. A status not listed in the switch
     * leaves the panels as the layout or an earlier call left them.
     */
    public void initViewWithData(final PassengerOrder order) {
        this.order = order;
        initView(order);
        switch (order.status) {
            case OrderManager.STATUS_PAYWAITING:
                showWaitPayView();
                break;
            case OrderManager.STATUS_PAYSUCCESS:
                showPaySuccessView();
                break;
            case OrderManager.STATUS_CANCEL_WAITING:
                showCancelIngView();
                break;
            // STATUS_MATCHINGFAULT, STATUS_NOBODYBRAB and STATUS_SENDINGCANCEL all share the
            // no-driver layout.
            case OrderManager.STATUS_MATCHINGFAULT:
                showFailedOrderView();
                break;
            case OrderManager.STATUS_NOBODYBRAB:
                showFailedOrderView();
                break;
            case OrderManager.STATUS_SENDINGCANCEL:
                showFailedOrderView();
                break;
            case OrderManager.STATUS_PAYOVERTIME:
                showPayOverTimeView(order);
                break;
            case OrderManager.STATUS_NOPAYCANCEL:
                showCanceledView();
                break;
            case OrderManager.STATUS_PAYEDCANCEL:
                showCanceledView();
                break;
            case OrderManager.STATUS_CONFIRMTAKEOVERTIME:
            case OrderManager.STATUS_CANCELCONFIRMOVERTIME:
            case OrderManager.STATUS_CONFIRMTAKEFINISH:
                showFinishedView();
                break;
            // The flag only picks the status icon: the waiting icon while the case is being
            // handled, and no icon once it is finished.
            case OrderManager.STATUS_CUSTOMERSERVICEHANDLING:
                showServiceDetailView(true);
                break;
            case OrderManager.STATUS_CUSTOMERSERVICEFINISH:
                showServiceDetailView(false);
                break;
            default:
                break;
        }
    }

    /**
     * 支付超时
     */
    private void showPayOverTimeView(final PassengerOrder order) {
        // Pay overtime keeps the driver block and the paid-status header but hides both action
        // groups. Only the call-again button stays in the action bar, and it shows only when
        // isFromHistory is false.
        rightButton.setVisibility(GONE);

        layout_nodriver_head.setVisibility(View.GONE);
        framelayout_orderstatus.setVisibility(View.VISIBLE);
        layout_orderstatus_waitpay.setVisibility(View.GONE);
        layout_action_paysuccess.setVisibility(View.VISIBLE);
        layout_orderstatus_paysuccess.setVisibility(View.VISIBLE);
        layout_order_driverinfo.setVisibility(View.VISIBLE);
        framelayout_actionbar.setVisibility(View.VISIBLE);

        layout_action_waitpay.setVisibility(View.GONE);
        if (!isFromHistory)
            btn_order_again.setVisibility(View.VISIBLE);
        layout_action_waitpay.setVisibility(View.GONE);
        layout_action_paysuccess.setVisibility(View.GONE);
        baseActivity.getBtnRight().setVisibility(View.GONE);

        tx_orderstatus.setText("支付超时");

        // The title follows driverSex: 2 gives 女士 and any other value gives 先生. With driverSex 2
        // and an empty driverName, the message reads 您和女士擦肩而过.
        String title = "先生";
        if (order.driverSex == 2) {
            title = "女士";
        }
        String name = TextUtils.isEmpty(order.driverName) ? "" : order.driverName;
        tx_order_msg.setText("您和" + name + title + "擦肩而过");

        tx_orderstatus_ico.setImageResource(R.drawable.holding_icon);

        layout_confirm_in_car.setVisibility(GONE);
    }

    //	待付款
    private void showWaitPayView() {
        rightButton.setVisibility(VISIBLE);
        // Besides switching panels, each call with a wait-pay order issues both CustomerManager
        // requests for the customer's coupons and account again.
        CustomerManager.instance().reqCustomerCoupons();
        CustomerManager.instance().reqGetAccount();
        layout_nodriver_head.setVisibility(View.GONE);
        framelayout_actionbar.setVisibility(View.VISIBLE);
        framelayout_orderstatus.setVisibility(View.VISIBLE);
        layout_orderstatus_waitpay.setVisibility(View.VISIBLE);
        layout_action_paysuccess.setVisibility(View.GONE);
        layout_orderstatus_paysuccess.setVisibility(View.GONE);

        layout_action_waitpay.setVisibility(View.VISIBLE);
        layout_order_driverinfo.setVisibility(View.VISIBLE);
        //隐藏再次叫车
        btn_order_again.setVisibility(View.GONE);
        tx_orderstatus_ico.setImageResource(R.drawable.success_icon);

        layout_confirm_in_car.setVisibility(GONE);
    }

    /**
     * 已支付状态
     */
    private void showPaySuccessView() {
        rightButton.setVisibility(VISIBLE);
        layout_nodriver_head.setVisibility(View.GONE);
        framelayout_actionbar.setVisibility(View.VISIBLE);
        framelayout_orderstatus.setVisibility(View.VISIBLE);
        layout_orderstatus_waitpay.setVisibility(View.GONE);
        layout_action_paysuccess.setVisibility(View.VISIBLE);
        layout_orderstatus_paysuccess.setVisibility(View.VISIBLE);

        layout_action_waitpay.setVisibility(GONE);
        layout_order_driverinfo.setVisibility(View.VISIBLE);
        //隐藏再次叫车
        btn_order_again.setVisibility(View.GONE);
        // isArrived takes precedence over isReminded. An arrived order shows the confirm-in-car
        // row and clears the status text's compound drawables. A reminded one gets the waiting
        // text. Otherwise the text and description come from CurrentOrderStatus for the status
        // code.
        if (order.isArrived) {
            tx_orderstatus.setText("已到达预约时间");
            tx_order_msg.setText("请告诉我们您是否上车");
            tx_orderstatus.setCompoundDrawables(null, null, null, null);
            layout_confirm_in_car.setVisibility(View.VISIBLE);
            tx_orderstatus_ico.setImageResource(R.drawable.alert_icon);
        } else if (order.isReminded) {
            layout_confirm_in_car.setVisibility(GONE);
            tx_orderstatus.setText("等待搭乘中");
            tx_order_msg.setText("快要到达预约时间，请做好准备");
            tx_orderstatus_ico.setImageResource(R.drawable.waiting_icon);
        } else {
            layout_confirm_in_car.setVisibility(GONE);
            tx_orderstatus.setText(CurrentOrderStatus.valueOf(order.status).getStatus());
            tx_order_msg.setText(CurrentOrderStatus.valueOf(order.status).getDesc());
            tx_orderstatus_ico.setImageResource(R.drawable.pricebag_icon);
        }
    }

    /**
     * 取消中
     */
    private void showCancelIngView() {
        // Cancel in progress shows the cancellation reason from requestContent when there is one,
        // and otherwise the status description; the call-again button and the confirm row stay
        // hidden.
        rightButton.setVisibility(GONE);
        layout_nodriver_head.setVisibility(View.GONE);
        framelayout_actionbar.setVisibility(View.VISIBLE);
        framelayout_orderstatus.setVisibility(View.VISIBLE);
        layout_orderstatus_waitpay.setVisibility(View.GONE);
        layout_action_paysuccess.setVisibility(View.VISIBLE);
        layout_orderstatus_paysuccess.setVisibility(View.VISIBLE);
        layout_action_waitpay.setVisibility(GONE);
        layout_order_driverinfo.setVisibility(View.VISIBLE);
        btn_order_again.setVisibility(GONE);
        layout_confirm_in_car.setVisibility(GONE);
        tx_orderstatus.setText(CurrentOrderStatus.valueOf(order.status).getStatus());
        if (!TextUtils.isEmpty(order.requestContent)) {
            tx_order_msg.setText("取消原因：" + order.requestContent);
        } else {
            tx_order_msg.setText(CurrentOrderStatus.valueOf(order.status).getDesc());
        }

        baseActivity.getBtnRight().setVisibility(GONE);
        tx_orderstatus_ico.setImageResource(R.drawable.waiting_icon);
    }

    /**
     * 失败订单（无司机信息）
     */
    private void showFailedOrderView() {
        // A failed order has no driver, so the driver block and its arrow give way to the
        // no-driver header, which carries the status text. The status frame is hidden, and the
        // action bar keeps only call-again, shown unless the view came from history.
        rightButton.setVisibility(GONE);
        layout_order_driverinfo.setVisibility(View.GONE);
        layout_nodriver_head.setVisibility(View.VISIBLE);
        framelayout_actionbar.setVisibility(View.VISIBLE);
        framelayout_orderstatus.setVisibility(View.GONE);

        tv_nodriver_desc.setText(CurrentOrderStatus.valueOf(order.status).getStatus());

        baseActivity.getBtnRight().setVisibility(GONE);

        arrow_order_driverinfo.setVisibility(View.GONE);
        layout_confirm_in_car.setVisibility(GONE);
        if (!isFromHistory)
            btn_order_again.setVisibility(View.VISIBLE);
        layout_action_waitpay.setVisibility(GONE);
        layout_action_paysuccess.setVisibility(GONE);
    }

    //	已取消（状态 10、11）
    private void showCanceledView() {
        // Canceled orders hide the whole action bar, so no action button is on screen. The message
        // prefers requestContent as the reason, and the status icon is cleared.
        rightButton.setVisibility(GONE);
        layout_nodriver_head.setVisibility(View.GONE);
        framelayout_orderstatus.setVisibility(View.VISIBLE);
        layout_orderstatus_waitpay.setVisibility(View.GONE);
        layout_action_paysuccess.setVisibility(View.GONE);
        layout_orderstatus_paysuccess.setVisibility(View.VISIBLE);
        layout_order_driverinfo.setVisibility(View.VISIBLE);
        framelayout_actionbar.setVisibility(GONE);
        baseActivity.getBtnRight().setVisibility(GONE);
        layout_confirm_in_car.setVisibility(GONE);
        tx_orderstatus.setText(CurrentOrderStatus.valueOf(order.status).getStatus());
        if (TextUtils.isEmpty(order.requestContent)) {
            tx_order_msg.setText(CurrentOrderStatus.valueOf(order.status).getDesc());
        } else {
            tx_order_msg.setText("取消原因:" + order.requestContent);
        }
        tx_orderstatus_ico.setImageDrawable(null);
    }

    /**
     * 状态 15、16
     * isDealing 是否在审核中
     */
    private void showServiceDetailView(boolean isDealing) {
        // Both customer-service statuses show the driver block and the action bar. The contact
        // button is greyed out and disabled, and the chat button is relabelled as view-messages.
        rightButton.setVisibility(GONE);
        layout_nodriver_head.setVisibility(View.GONE);
        framelayout_orderstatus.setVisibility(View.VISIBLE);
        layout_orderstatus_waitpay.setVisibility(View.GONE);
        layout_action_paysuccess.setVisibility(View.VISIBLE);
        layout_orderstatus_paysuccess.setVisibility(View.VISIBLE);
        layout_order_driverinfo.setVisibility(View.VISIBLE);
        framelayout_actionbar.setVisibility(View.VISIBLE);
        layout_action_waitpay.setVisibility(GONE);
        //隐藏再次叫车
        btn_order_again.setVisibility(GONE);

        baseActivity.getBtnRight().setVisibility(GONE);
        btn_contact.setEnabled(false);
        btn_contact.setText("呼叫车主");
        btn_contact.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_gray));
        btn_chat.setText("查看消息");
        tx_orderstatus.setText(CurrentOrderStatus.valueOf(order.status).getStatus());
        tx_order_msg.setText(CurrentOrderStatus.valueOf(order.status).getDesc());

        layout_confirm_in_car.setVisibility(GONE);

        if (isDealing)
            tx_orderstatus_ico.setImageResource(R.drawable.waiting_icon);
        else
            tx_orderstatus_ico.setImageDrawable(null);
    }

    //	订单完成（状态 12、13、14）
    private void showFinishedView() {
        // Finished orders label the contact button for viewing or writing a review, depending on
        // isDriverCommented; only the reviewed case switches its background to orange.
        rightButton.setVisibility(GONE);
        layout_nodriver_head.setVisibility(View.GONE);
        framelayout_orderstatus.setVisibility(View.VISIBLE);
        layout_orderstatus_waitpay.setVisibility(View.GONE);
        layout_action_paysuccess.setVisibility(View.VISIBLE);
        layout_orderstatus_paysuccess.setVisibility(View.VISIBLE);
        layout_order_driverinfo.setVisibility(View.VISIBLE);
        framelayout_actionbar.setVisibility(View.VISIBLE);
        layout_action_waitpay.setVisibility(GONE);
        //隐藏再次叫车
        btn_order_again.setVisibility(GONE);

        baseActivity.getBtnRight().setVisibility(GONE);
        layout_confirm_in_car.setVisibility(GONE);

        if (order.isDriverCommented) {
            btn_contact.setText("查看评价");
            btn_contact.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_orange));
        } else {
            btn_contact.setText("评价车主");
        }
        btn_chat.setText("查看消息");
        tx_orderstatus.setText(CurrentOrderStatus.valueOf(order.status).getStatus());
        tx_order_msg.setText(CurrentOrderStatus.valueOf(order.status).getDesc());
        tx_orderstatus_ico.setImageResource(R.drawable.success_icon);
    }

    /**
     * Fills the fields every status shares: driver name with title, career, car model and plate,
     * scheduled time, carpool acceptance, both addresses, remaining pay time and fare. For
     * example, acceptCarpool false gives 不接受拼车, and carpoolAmount 12 gives 12元 in the cost field
     * and 12 in the pay field.
     */
    private void initView(PassengerOrder order) {

        setDriverCarImage(order);

        String title = "先生";
        if (order.driverSex == 2) {
            title = "女士";
        }
        String name = TextUtils.isEmpty(order.driverName) ? "" : order.driverName;
        text_drivername.setText(name + title);
        text_career.setText(order.driverCareer);
        text_carname.setText(order.cmodeName);
        text_carnumber.setText(order.cplateNumber);
        text_order_time.setText(TimeUtil.formatTime(order.pscheduledTime));
        String acceptMulti = "可";
        if (!order.acceptCarpool) {
            acceptMulti = "不";
        }
        text_accept_multi.setText(acceptMulti + "接受拼车");
        text_address_home.setText(order.pbeginAddress);
        text_address_company.setText(order.pendAddress);

        // The countdown updates only for a non-empty payLeftTime of zero or more; Integer.valueOf
        // throws NumberFormatException for a non-numeric string. The same value from
        // TimeUtil.millToPayWaitingMinute feeds both the minute text and the ring's progress.
        if (!TextUtils.isEmpty(order.payLeftTime) && Integer.valueOf(order.payLeftTime) >= 0) {
            text_remaintime.setText(TimeUtil.millToPayWaitingMinute(order.payLeftTime) + "分钟");
            roundProgressBar_pay.setProgress(Integer.valueOf(TimeUtil.millToPayWaitingMinute(order.payLeftTime)));
        }
        text_order_cost.setText(order.carpoolAmount + "元");
        text_order_paymoney.setText(order.carpoolAmount);

        // 起点和终点图标按路线类型切换
        start_icon.setBackgroundDrawable(order.prouteType == OrderManager.ROUTETYPE_GOTOWORK ? getResources().getDrawable(R.drawable.homeline_icon) : getResources().getDrawable(R.drawable.companyline_icon));
        // The start icon, set just above, is the home icon for ROUTETYPE_GOTOWORK, and the end
        // icon is the home icon for ROUTETYPE_OFFWORK. The other end gets the company icon, and a
        // route type matching neither puts the company icon on both.
        end_icon.setBackgroundDrawable(order.prouteType == OrderManager.ROUTETYPE_OFFWORK ? getResources().getDrawable(R.drawable.homeline_icon) : getResources().getDrawable(R.drawable.companyline_icon));

        // setOnClickListener replaces the listener, so repeating the registration from
        // initWithAttributes leaves a single handler.
        findViewById(R.id.layout_order_info).setOnClickListener(this);
    }


    /**
     * Requests the avatar, passing the name and sex to Util.showHeadImage along with the text
     * view, and the car's front picture. The flag is set before the requests, so every later call
     * skips both.
     */
    private void setDriverCarImage(PassengerOrder order) {
        if (!isImageLoaded) {
            isImageLoaded = true;
            Util.showHeadImage(imageview_driver, tx_imageview_driver, order.driverAvatar, order.driverName, order.driverSex);
            Util.showImageBitmap(order.cfrontPicture, imageview_car, null);
        }
    }

    /**
     * Sets the chat label from the unread count: 3 gives 发消息(3), and 0 or less gives 发消息. For
     * finished and customer-service orders it then overwrites the label with the fixed
     * view-messages text, so counts never show there. Before initViewWithData the order is null,
     * and only the count label applies.
     */
    public void refrreshMessage(int unreadSum) {
        if (unreadSum > 0) {
            btn_chat.setText("发消息(" + unreadSum + ")");
        } else {
            btn_chat.setText("发消息");
        }
        if (order != null) {
            switch (order.status) {
                case OrderManager.STATUS_CONFIRMTAKEOVERTIME:
                case OrderManager.STATUS_CANCELCONFIRMOVERTIME:
                case OrderManager.STATUS_CONFIRMTAKEFINISH:
                case OrderManager.STATUS_CUSTOMERSERVICEHANDLING:
                case OrderManager.STATUS_CUSTOMERSERVICEFINISH:
                    btn_chat.setText("查看消息");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes the contact button text directly; a later show call for a finished or
     * customer-service order replaces it.
     */
    public void refreshRightButtonText(String text) {
        btn_contact.setText(text);
    }

    public CPCustomerOrderNormalViewListener getListener() {
        return listener;
    }

    public void setListener(CPCustomerOrderNormalViewListener listener) {
        this.listener = listener;
    }

    /**
     * Only the pay-overtime and failed views read this flag; call it before initViewWithData.
     */
    public void setIsFromHistory(boolean isFromHistory) {
        this.isFromHistory = isFromHistory;
    }

    public boolean isFromHistory() {
        return isFromHistory;
    }

}
