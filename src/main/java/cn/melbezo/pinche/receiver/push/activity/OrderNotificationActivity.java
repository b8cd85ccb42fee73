/*
 * Short-lived activity opened from a push notification: after the base class initialises the app,
 * it reads an integer status extra, maps it to a PushStatusType and opens the matching screen,
 * then finishes itself. Driver order events lead to the driver order detail, a grab-order push to
 * the incoming-order screen, passenger order events to the customer order detail, and income or
 * refund to the wallet. Each handler first asks BackgroundUtils whether its target screen is
 * already in front and does nothing if so; otherwise it starts the target with
 * FLAG_ACTIVITY_NEW_TASK, passing the order id and, for new orders, route extras. Targets are
 * started directly with startActivity, not through the base class's delayed startNewActivity.
 */
package cn.melbezo.pinche.receiver.push.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.melbezo.pinche.activity.CarerCertificationActivity;
import cn.melbezo.pinche.activity.CouponActivity;
import cn.melbezo.pinche.activity.CustomerHeadSelectActivity;
import cn.melbezo.pinche.activity.CustomerOrderDetailActivity;
import cn.melbezo.pinche.activity.DriverOrderDetailActivity;
import cn.melbezo.pinche.activity.HasCommentDriverActivity;
import cn.melbezo.pinche.activity.MyWalletActivity;
import cn.melbezo.pinche.activity.OrderComeActivity;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.receiver.push.PushStatusType;
import cn.melbezo.pinche.utils.BackgroundUtils;

public class OrderNotificationActivity extends PushBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The account is set up again only on a cold start, where isNewApp was set by the base
        // class, and only for a logged-in customer.
        if (isNewApp && CustomerManager.instance().isCustomerLogin()) {
            CustomerManager.instance().initCustomerDriverAccount();
        }

        // A logged-out user gets no screen; the activity closes before the intent is read.
        if (!CustomerManager.instance().isCustomerLogin()) {
            finish();
            return;
        }
        Intent intent = getIntent();
        // A missing status extra is read as -1 and handed to PushStatusType.valueOf; any type
        // without a case below reaches default and the activity simply finishes.
        PushStatusType pushType = PushStatusType.valueOf(intent.getIntExtra("status", -1));
        // Several statuses share one handler: five driver-side statuses open the driver order
        // detail, eight passenger-side statuses open the customer order detail, and income and
        // refund both open the wallet.
        switch (pushType) {
            case BindCouponPush:
                handBindCouponPush(intent);
                break;
            case HeadPicCheckPush:
                handHeadPicCheckPush(intent);
                break;
            case GrabingOrderPush://司机 抢单消息
                handDriverNewOrder(intent);//司机 新订单
                break;
            case PassengerCancelOrderPush://司机 取消代驾
                handDriverOrder(intent);
                break;
            case PassengerPayOrderPush://司机 代驾支付
                handDriverOrder(intent);
                break;
            case NotifyOrderPush://司机 等待付款
                handDriverOrder(intent);
                break;
            case PassengerHadEvaluatePush://司机，乘客对您点评
                handDriverOrderComment(intent);
                break;
            case IncomePush:
                gotoMyWalletActivity(intent);
                break;
            case DriverInfoCheckPush:
                gotoCarInfoActivity(intent);
                break;
            case PassengerRequestCancelPush://司机， 乘客请求取消代驾
                handDriverOrder(intent);
                break;
            case PayTimeOutPush://司机 支付代驾超时
                handDriverOrder(intent);
                break;
            case DriverAcceptPsuh:
                handPassengerOrder(intent);
                break;
            case DriverAgreeCancelPush://司机同意取消订单
                handPassengerOrder(intent);
                break;
            case CustomerOrderNotifyPush://乘客 订单广播
                handPassengerOrder(intent);
                break;
            case ReturnMoneyPush://乘客 退款
                gotoMyWalletActivity(intent);
                break;
            case CompleteToEvaluatePush://订单完成，对司机点评
                handPassengerOrder(intent);
                break;
            case NoDriverGrabingPush://乘客 没有司机接单
                handPassengerOrder(intent);
                break;
            case OrderAutoFinishPush://乘客 订单自动结单
                handPassengerOrder(intent);
                break;
            case CancelOrderTimeOutPush://订单自动取消
                handPassengerOrder(intent);
                break;
            case NODriverMatchPush://该区域没有司机
                handPassengerOrder(intent);
                break;
            default:
                break;
        }

        // Reached after every case, including when a handler returned early because its screen was
        // already in front, so this activity never stays on screen.
        finish();
    }

    /**
     * Skips the launch when the coupon screen is already in front, so a repeated push does not
     * open a second copy; the push intent itself is not read.
     */
    private void handBindCouponPush(Intent intent) {
        if (BackgroundUtils.couponActivityOnForeground()) {
            return;
        }
        Intent activityIntent = new Intent(this, CouponActivity.class);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(activityIntent);
    }

    private void handHeadPicCheckPush(Intent intent) {
        if (BackgroundUtils.customerHeadSelectActivityOnForeground()) {
            return;
        }
        Intent activityIntent = new Intent(this, CustomerHeadSelectActivity.class);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(activityIntent);
    }

    /**
     * The order id is read before the foreground check and forwarded unchanged; if the push
     * carried none, getStringExtra gives null and the detail screen receives null.
     */
    private void handDriverOrder(Intent intent) {
        String orderid = intent.getStringExtra("orderId");
        if (BackgroundUtils.driverOrderDetailOnForeground()) {
            return;
        }
        Intent activityIntent = new Intent(this, DriverOrderDetailActivity.class);
        activityIntent.putExtra("orderId", orderid);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(activityIntent);
    }

    /**
     * The skip test is the same driver-order-detail check that handDriverOrder uses, so a
     * new-order push is dropped while that detail screen is in front; routeType falls back to 0
     * when absent.
     */
    private void handDriverNewOrder(Intent intent) {
        String orderid = intent.getStringExtra("orderId");
        String routeId = intent.getStringExtra("routeId");
        int routeType = intent.getIntExtra("routeType", 0);
        if (BackgroundUtils.driverOrderDetailOnForeground()) {
            return;
        }
        Intent activityIntent = new Intent(this, OrderComeActivity.class);
        activityIntent.putExtra("orderId", orderid);
        activityIntent.putExtra("routeId", routeId);
        activityIntent.putExtra("routeType", routeType);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(activityIntent);
    }

    /**
     * Opens the comment screen for the order unless that screen is already showing.
     */
    private void handDriverOrderComment(Intent intent) {
        String orderid = intent.getStringExtra("orderId");
        if (BackgroundUtils.orderCommetActivityOnForeground()) {
            return;
        }
        Intent activityIntent = new Intent(this, HasCommentDriverActivity.class);
        activityIntent.putExtra("orderId", orderid);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(activityIntent);
    }

    /**
     * Opens the wallet with no extras, so the screen shown does not depend on which of the two
     * money pushes arrived.
     */
    private void gotoMyWalletActivity(Intent intent) {
        if (BackgroundUtils.myWalletActivityOnForeground()) {
            return;
        }
        Intent activityIntent = new Intent(this, MyWalletActivity.class);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(activityIntent);
    }

    /**
     * Opens the certification screen with no extras unless it is already in front.
     */
    private void gotoCarInfoActivity(Intent intent) {
        if (BackgroundUtils.carInfoActivityOnForeground()) {
            return;
        }
        Intent activityIntent = new Intent(this, CarerCertificationActivity.class);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(activityIntent);
    }

    /**
     * Same pattern as handDriverOrder, but keyed on the passenger order detail screen.
     */
    private void handPassengerOrder(Intent intent) {
        String orderid = intent.getStringExtra("orderId");
        if (BackgroundUtils.passengerOrderDetailOnForeground()) {
            return;
        }
        Intent activityIntent = new Intent(this, CustomerOrderDetailActivity.class);
        activityIntent.putExtra("orderId", orderid);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(activityIntent);
    }
}
