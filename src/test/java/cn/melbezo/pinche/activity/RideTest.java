/*
 * Drives the passenger's commute rides against the server. The car owner is set up entirely
 * through server calls (carOwner), while the passenger logs in through the app (passenger) so that
 * CustomerManager holds the customer. The tests then click through the request, radar, detail,
 * payment, cancel and rating screens, and check order status, balances, coupons and pushes through
 * the server API. Screens that must pause while a child screen runs, then come back, are held by
 * their ActivityController (nextKept), so a test can stop the detail screen during payment or
 * cancellation and restart it to see the refreshed state. Passenger-order polling is stopped after
 * each test.
 */
package cn.melbezo.pinche.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.melbezo.pinche.AppTestBase;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.beans.Address;
import cn.melbezo.pinche.beans.Order;
import cn.melbezo.pinche.beans.PassengerOrder;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.manager.OrderManager;
import cn.melbezo.pinche.view.CPMapView;
import cn.melbezo.pinche.view.SelectPincheDialog;

import com.alipay.android.app.sdk.AliPay;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** The passenger's commute ride: request, waiting, the car owner who took it, payment, boarding, rating; cancels; no match. */
public class RideTest extends AppTestBase {

    /**
     * ME logs in through the app; OWNER is only ever a server-side account, and its number must
     * appear in the call Uri.
     */
    private static final String ME = "13900000801";
    private static final String OWNER = "13900000802";
    /** Home 回龙观 → work 上地: 6.1 km, a 7 yuan carpool fare. */
    private static final String[] HOME = {"回龙观", "40.07", "116.33"};
    private static final String[] WORK = {"上地", "40.02", "116.30"};
    /** 国贸 → 石家庄: 268 yuan, more than the 200 yuan balance every new customer starts with. */
    private static final String[] FAR_HOME = {"国贸", "39.91", "116.46"};
    private static final String[] FAR_WORK = {"石家庄", "38.04", "114.51"};

    /**
     * Stops OrderManager's passenger-order polling after each test, so one test's polling cannot
     * carry into the next.
     */
    @After
    public void stopPolling() {
        OrderManager.instance().stopPullPassengerOrder();
    }

    /** The app logged in as the passenger, profile saved on the server and loaded as after login (getCustomer). */
    private String passenger(String... profile) throws Exception {
        // Profile pairs are saved only when given; with none, as in the login-order test, the
        // customer has no name, which sends a ride request to the name page first.
        String token = appLogin(ME);
        if (profile.length > 0) {
            call(token, "saveCustomer", profile);
        }
        // The customer is fetched the way it is after login, and the method waits until the
        // manager holds it.
        CustomerManager.instance().reqGetCustomer();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return CustomerManager.instance().getCustomer() != null;
            }
        });
        return token;
    }

    /** A certified car owner (韩女士, 京A12345) with a commute route taking orders both ways; returns the token. */
    private String carOwner(String[] home, String[] work) throws Exception {
        // Logged in only on the server, so the app's session stays the passenger's.
        String token = serverLogin(OWNER);
        call(token, "saveCustomer", "name", "韩", "sex", "2");
        certify(token, OWNER, "modelId", "701", "plateNumber", "京A12345");
        // Route type "1" is the route that makes the owner take orders in both directions between
        // home and work.
        route(token, "1", home, work);
        return token;
    }

    /** How many orders the passenger has made. */
    private int orders(String token) throws Exception {
        // Counts the first page of ten passenger orders (role "2", type "0"), enough for the one
        // or two orders these tests make.
        return data(token, "queryOrder", "role", "2", "type", "0", "startIndex", "0", "pageSize", "10")
                .getAsJsonArray("orderList").size();
    }

    private double balance(String token) throws Exception {
        return data(token, "getAccount").getAsJsonObject("account").get("balance").getAsDouble();
    }

    /** The screen the given one started, kept with its controller so that it can be stopped and restarted. */
    private static <T extends Activity> ActivityController<T> nextKept(Activity from, Class<T> c) {
        // Checks that the expected screen was started, then builds a fresh instance from the same
        // intent and takes it through setup, returning the controller so its lifecycle can be
        // driven later.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup();
    }

    /** A place {name, latitude, longitude} as the address search hands it back. */
    private static Address address(String[] place) {
        // Latitude and longitude come as strings in the place arrays and are parsed here.
        return new Address(place[0], Double.parseDouble(place[1]), Double.parseDouble(place[2]));
    }

    /** Opens the departure time dialog and takes what it offers: today, now. */
    private static void pickTimeNow(Activity a) {
        // The dialog's OK button accepts its default time without any change.
        a.findViewById(R.id.time_work).performClick();
        dialogButton(R.id.btn_ok);
    }

    /**
     * The coupon for an order is chosen asynchronously, so payment waits until the manager has
     * one.
     */
    private static Callable<Boolean> couponChosen() {
        return new Callable<Boolean>() {
            public Boolean call() {
                return CustomerManager.instance().getTargetCoupon() != null;
            }
        };
    }

    @Test
    public void passengerBooksPaysWithACouponBoardsAndRates() throws Exception {
        String owner = carOwner(HOME, WORK);
        String token = passenger("name", "李", "sex", "1");
        // The 10-yuan coupon is larger than the 7-yuan fare, so it covers the whole ride.
        call(token, "bindCoupon", "couponCode", "KK10OFF");

        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.btn_gotowork).performClick();
        WorkActivity work = next(main, WorkActivity.class);
        pickAddress(work, R.id.station_start, address(HOME));
        pickAddress(work, R.id.station_end, address(WORK));
        // The fare is filled in only after both ends are set and the server has priced the ride.
        waitFor(shows(work, R.id.tx_carpoolamount, "7"));
        assertEquals("打车约20元", text(work, R.id.tx_taxiamount));
        pickTimeNow(work);
        work.findViewById(R.id.edit_leavemsg).performClick();
        LeaveMessageActivity note = next(work, LeaveMessageActivity.class);
        // Tapping the address shortcut puts the fixed meeting-point prefix into the note before
        // the typed text.
        note.findViewById(R.id.ll_address).performClick();
        EditText field = (EditText) note.findViewById(R.id.ccl_leave_message);
        field.append("地铁站口");
        // A letter typed inside the text: the cursor stays where it was typed.
        field.setSelection(field.length() - 1);
        field.getText().insert(field.getSelectionStart(), "B");
        assertEquals(field.length() - 1, field.getSelectionStart());
        note.getBtnRight().performClick();
        returnResult(work, note);
        assertEquals("方便见面的地点是:地铁站B口", text(work, R.id.edit_leavemsg));

        // Sent: the radar polls 2 s later and, the order being dispatched, opens its detail.
        work.findViewById(R.id.go_you).performClick();
        waitFor(started(work));
        RadarActivity radar = next(work, RadarActivity.class);
        waitFor(started(radar));
        // The detail screen is kept because the payment screen later covers it, and the test must
        // stop it and restart it.
        ActivityController<CustomerOrderDetailActivity> kept = nextKept(radar, CustomerOrderDetailActivity.class);
        CustomerOrderDetailActivity detail = kept.get();
        String id = detail.getIntent().getStringExtra("orderId");
        // Exactly one car owner is told about the order, the one whose route matches.
        waitFor(shows(detail, R.id.text_dispatch_drivernumber, "已通知1名车主朋友，请耐心等待"));
        assertEquals("方便见面的地点是:地铁站B口", data(owner, "getDriverDispatchOrder", "orderId", id)
                .getAsJsonObject("order").get("omessage").getAsString());

        // The car owner grabs it; the backend's push (30) refreshes the detail: waiting to pay.
        call(owner, "grabOrder", "orderId", id, "routeId", "0", "routeType", "-1");
        // Hands the latest push sent to the passenger to the app, as if it had just arrived.
        pushPayload(lastPush(ME));
        waitFor(visible(detail.findViewById(R.id.btn_pay)));
        // The driver name is shown with the form of address that matches the owner's saved sex
        // "2".
        assertEquals(Arrays.asList("韩女士", "京A12345", "7"), Arrays.asList(text(detail, R.id.text_drivername),
                text(detail, R.id.text_carnumber), text(detail, R.id.text_order_paymoney)));
        waitFor(couponChosen());
        detail.findViewById(R.id.btn_pay).performClick();
        PayRechargeActivity pay = next(detail, PayRechargeActivity.class);
        // Pausing and stopping the detail while payment is in front matches what a device does, so
        // its restart later reloads the order.
        kept.pause().stop();
        // 7 − 10 leaves nothing for the balance: 0.0 is taken from the 200.0 and 0.0 is left to
        // pay.
        waitFor(shows(pay, R.id.tx_kkbalance, "0.0元(账户余额200.0元)"));
        assertEquals(Arrays.asList("7元", " 10元抵扣券 ", "0.0元"), Arrays.asList(text(pay, R.id.tx_totalbalance),
                text(pay, R.id.tx_coupon), text(pay, R.id.tx_need_pay)));
        pay.findViewById(R.id.btn_submit).performClick();
        waitFor(finishing(pay));
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals(4, order(token, id).get("status").getAsInt());
        // The balance is untouched at 200 and the coupon has been used up.
        assertEquals(200, balance(token), 0);
        assertTrue(CustomerManager.instance().getCustomerCoupons().isEmpty());

        // Back on the detail: the departure time has come.
        kept.restart().resume();
        waitFor(visible(detail.findViewById(R.id.ll_confirm_in_car)));
        assertEquals("已到达预约时间", text(detail, R.id.tx_orderstatus));

        // From the paid order: the route on the map, the car owner's details, the chat, a call.
        detail.findViewById(R.id.layout_order_info).performClick();
        final RoutePlanActivity map = next(detail, RoutePlanActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The route map is ready once it holds three overlays.
                return ((CPMapView) map.findViewById(R.id.mapview_routeplan)).getOverlays().size() == 3;
            }
        });
        detail.findViewById(R.id.layout_order_driverinfo).performClick();
        DriverDetailActivity car = next(detail, DriverDetailActivity.class);
        // The plate is shown after two leading spaces.
        waitFor(shows(car, R.id.tv_card, "  京A12345"));
        detail.findViewById(R.id.btn_chat).performClick();
        waitFor(started(detail));
        assertEquals("与韩女士聊天中", text(next(detail, ChatActivity.class), R.id.title_chat));
        // A chat partner without a name gives no title extra: the chat opens untitled.
        assertEquals("", text(start(ChatActivity.class, new Intent().putExtra("targetId", "1")), R.id.title_chat));
        detail.findViewById(R.id.btn_contact_driver).performClick();
        dialogButton(R.id.btn_right);
        // Confirming the call dialog starts a dial intent to the owner's number.
        assertEquals("tel:" + OWNER, shadowOf(detail).getNextStartedActivity().getDataString());

        // Boarding is confirmed, then the car owner rated.
        detail.findViewById(R.id.btn_confirm).performClick();
        dialogButton(R.id.btn_right);
        waitFor(started(detail));
        CommentDriverActivity rate = next(detail, CommentDriverActivity.class);
        // Four stars plus two option buttons; the server keeps them as grade "4" and the options
        // string checked below.
        rate.findViewById(R.id.iv_star4).performClick();
        rate.findViewById(R.id.rb_intime).performClick();
        rate.findViewById(R.id.rb_dirty).performClick();
        ((EditText) rate.findViewById(R.id.et_comment)).setText("很准时");
        rate.findViewById(R.id.btn_submit).performClick();
        waitFor(finishing(rate));
        JsonObject comment = data(token, "getDriverComment", "orderId", id);
        assertEquals(Arrays.asList("4", "1=1,2=0,3=0", "很准时"), Arrays.asList(comment.get("grade").getAsString(),
                comment.get("options").getAsString(), comment.get("content").getAsString()));
        // Rating completes the order, and the owner's balance becomes 200 + 7 = 207.
        assertEquals(14, order(token, id).get("status").getAsInt());
        assertEquals(207, balance(owner), 0);

        // The finished order, opened again, leads to the rating given.
        CustomerOrderDetailActivity done = start(CustomerOrderDetailActivity.class, new Intent().putExtra("orderId", id));
        // On a finished order the contact button turns into a link to the rating already given.
        waitFor(shows(done, R.id.btn_contact_driver, "查看评价"));
        assertEquals("已完成", text(done, R.id.tx_orderstatus));
        done.findViewById(R.id.btn_contact_driver).performClick();
        HasCommentDriverActivity seen = next(done, HasCommentDriverActivity.class);
        waitFor(shows(seen, R.id.tv_comment, "很准时"));
    }

    @Test
    public void passengerCancelsWhileWaitingAndAfterTheGrab() throws Exception {
        String owner = carOwner(HOME, WORK);
        String token = passenger("name", "李", "sex", "1");

        // Waiting on the radar: "等不了" cancels the dispatched order.
        String waiting = createOrder(token, DEPARTURE, "0", HOME, WORK);
        RadarActivity radar = start(RadarActivity.class, new Intent().putExtra("orderId", waiting).putExtra("order", new Order()));
        radar.findViewById(R.id.btn_x_cancelorder).performClick();
        // The left dialog button confirms the cancel; the radar closes after the success toast.
        dialogButton(R.id.btn_left);
        waitFor(toast("订单已取消"));
        assertTrue(radar.isFinishing());
        assertEquals(8, order(token, waiting).get("status").getAsInt());

        // Taken by the car owner, not paid: opened from the current orders, cancelled with a written reason.
        String taken = createOrder(token, DEPARTURE, "0", HOME, WORK);
        // Grabbed by the owner but not paid, so the cancel screen takes a written reason.
        call(owner, "grabOrder", "orderId", taken, "routeId", "0", "routeType", "-1");
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.ll_current_state).performClick();
        CurrenOrderListActivity current = next(main, CurrenOrderListActivity.class);
        ListView list = (ListView) current.findViewById(R.id.list_order);
        waitFor(rowsAre(list, 1));
        // A real row view is passed so the list's click handler gets a view to read.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ActivityController<CustomerOrderDetailActivity> kept = nextKept(current, CustomerOrderDetailActivity.class);
        CustomerOrderDetailActivity detail = kept.get();
        // The title bar's right button, which offers to cancel, becomes visible only after the
        // order has loaded.
        waitFor(visible(detail.getBtnRight()));
        detail.getBtnRight().performClick();
        dialogButton(R.id.btn_right);
        OrderCancelActivity cancel = next(detail, OrderCancelActivity.class);
        kept.pause().stop();
        assertTrue(cancel.findViewById(R.id.ll_cancel_after_complete).isShown());
        // An empty reason is refused with a toast and nothing is sent.
        cancel.findViewById(R.id.btn_submimt_after_complete).performClick();
        assertEquals("请输入取消的原因", ShadowToast.getTextOfLatestToast());
        ((EditText) cancel.findViewById(R.id.et_cancel_content_after_complete)).setText("临时加班");
        cancel.findViewById(R.id.btn_submimt_after_complete).performClick();
        waitFor(finishing(cancel));
        assertEquals(Activity.RESULT_OK, shadowOf(cancel).getResultCode());
        JsonObject cancelled = order(token, taken);
        // The server stores status 10 and the reason, and pushes type 11 to the owner.
        assertEquals(Arrays.asList("10", "临时加班"), Arrays.asList(cancelled.get("status").getAsString(),
                cancelled.get("requestContent").getAsString()));
        assertTrue(lastPush(OWNER).contains("\"type\":\"11\""));

        // Back on the detail, the restart reloads the order and shows it as cancelled with the
        // reason.
        kept.restart().resume();
        waitFor(shows(detail, R.id.tx_order_msg, "取消原因:临时加班"));
        assertEquals("已取消", text(detail, R.id.tx_orderstatus));
    }

    @Test
    public void cancelThatCannotReachTheServerKeepsTheRadar() throws Exception {
        String id = createOrder(passenger("name", "李", "sex", "1"), DEPARTURE, "0", HOME, WORK);
        // With the server down, the cancel request cannot succeed.
        server.stop();
        RadarActivity radar = start(RadarActivity.class, new Intent().putExtra("orderId", id).putExtra("order", new Order()));
        radar.findViewById(R.id.btn_x_cancelorder).performClick();
        dialogButton(R.id.btn_left);
        // The progress dialog goes away once the request fails, and the radar stays open.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertFalse(radar.isFinishing());
    }

    @Test
    public void orderNoCarOwnerMatchesEndsOnNoMatch() throws Exception {
        // The profile's home and work addresses let the request screen fill in both ends without a
        // search.
        String token = passenger("name", "李", "sex", "1", "homeAddress", HOME[0], "homeLatitude", HOME[1],
                "homeLongitude", HOME[2], "workAddress", WORK[0], "workLatitude", WORK[1], "workLongitude", WORK[2]);

        // Going home: the profile's addresses, reversed.
        WorkActivity work = start(WorkActivity.class, new Intent("offwork"));
        assertEquals(Arrays.asList("下班啦", "上地", "回龙观"), Arrays.asList(work.getTextTitle().getText().toString(),
                text(work, R.id.station_start_tx), text(work, R.id.station_end_tx)));
        waitFor(shows(work, R.id.tx_carpoolamount, "7"));
        work.findViewById(R.id.ll_fee_explain).performClick();
        assertEquals("费用说明", next(work, AgreementActivity.class).getTextTitle().getText().toString());
        work.findViewById(R.id.btn_work_switch).performClick();
        pickTimeNow(work);
        work.findViewById(R.id.go_you).performClick();
        waitFor(started(work));
        RadarActivity radar = next(work, RadarActivity.class);
        waitFor(started(radar));
        // No car owner exists in this test, so the radar ends on the no-match screen.
        NoMatchActivity none = next(radar, NoMatchActivity.class);
        assertEquals(Arrays.asList("上地", "回龙观", "7元", "可接受拼车"), Arrays.asList(text(none, R.id.text_address_home),
                text(none, R.id.text_address_company), text(none, R.id.text_order_cost), text(none, R.id.text_accept_multi)));
        JsonObject o = data(token, "queryPassengerHistoryOrder", "startIndex", "0", "pageSize", "10")
                .getAsJsonArray("orderList").get(0).getAsJsonObject();
        // The order stays in history with status 6 and route type 2, beginning at the work
        // address.
        assertEquals(Arrays.asList("6", "2", "上地"), Arrays.asList(o.get("status").getAsString(),
                o.get("prouteType").getAsString(), o.get("pbeginAddress").getAsString()));
        // "Order again" just closes the no-match screen.
        none.findViewById(R.id.btn_order_again).performClick();
        assertTrue(none.isFinishing());
    }

    @Test
    public void passengerGuideFromReadMeEndsOnTheRideRequest() throws Exception {
        ReadMeActivity readMe = start(ReadMeActivity.class, new Intent().setAction("guidePassenger"));
        readMe.findViewById(R.id.btn_startnow).performClick();
        LoginActivity login = next(readMe, LoginActivity.class);
        // A new account signing up by SMS is sent straight to the name page.
        String token = smsLogin(login, ME);

        // A new passenger names themself, then chooses the way: the request page opens for it.
        CustomerEditNameActivity name = next(login, CustomerEditNameActivity.class);
        ((EditText) name.findViewById(R.id.edit_name)).setText("李");
        name.getBtnRight().performClick();
        // Saving the name opens the dialog that asks which way to ride; picking going home opens
        // the request page with "offwork".
        waitFor(dialogSays(SelectPincheDialog.class, "下班拼车"));
        dialogButton(R.id.btn_offwork_pin);
        assertEquals("offwork", next(name, WorkActivity.class).getIntent().getAction());
        assertEquals("李", data(token, "getCustomer").getAsJsonObject("customer").get("name").getAsString());
        // After the choice, the manager's guide type is 0.
        assertEquals(0, CustomerManager.instance().mGuideType);
    }

    @Test
    public void requestNeedsLoginBothEndsATimeAndAName() throws Exception {
        // Logged out, "我要回家" goes to login first, naming the way home as where to go after.
        MainActivity home = start(MainActivity.class, null);
        home.findViewById(R.id.btn_getoffwork).performClick();
        // The login screen is started from the application context, so it is read from the
        // application's shadow; it carries the "offwork" action and WorkActivity as the screen to
        // open after login.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Arrays.asList(LoginActivity.class.getName(), "offwork", WorkActivity.class), Arrays.asList(
                login.getComponent().getClassName(), login.getAction(), login.getSerializableExtra("actionClass")));

        // No profile is saved, so the customer has no name.
        String token = passenger();
        // The controller is kept so the name page's reply can be delivered through newIntent.
        ActivityController<WorkActivity> kept = Robolectric.buildActivity(WorkActivity.class, new Intent("gowork")).setup();
        WorkActivity work = kept.get();
        String[] refused = {"未设置起点", "未设置终点", "未设置时间"};
        // Each press names the first missing field; it is filled before the next press, so the
        // toasts follow start, end, then time.
        for (int i = 0; i < refused.length; i++) {
            work.findViewById(R.id.go_you).performClick();
            assertEquals(refused[i], ShadowToast.getTextOfLatestToast());
            if (i == 0) {
                pickAddress(work, R.id.station_start, address(HOME));
            } else if (i == 1) {
                pickAddress(work, R.id.station_end, address(WORK));
            }
        }
        pickTimeNow(work);

        // No name yet: the name page first, told where to come back to; nothing is ordered.
        work.findViewById(R.id.go_you).performClick();
        CustomerEditNameActivity name = next(work, CustomerEditNameActivity.class);
        assertEquals("gowork", name.getIntent().getAction());
        // Without a name, the press only opens the name page; no order reaches the server.
        assertEquals(0, orders(token));
        ((EditText) name.findViewById(R.id.edit_name)).setText("李");
        name.findViewById(R.id.btn_submit).performClick();
        waitFor(started(name));
        Intent back = shadowOf(name).getNextStartedActivity();
        // The name page sends its reply back with namefill set, and that flag makes the request
        // screen send the order.
        assertTrue(back.getBooleanExtra("namefill", false));

        // WorkActivity (singleTask) gets it as a new intent and sends the order.
        kept.newIntent(back);
        waitFor(started(work));
        String id = next(work, RadarActivity.class).getIntent().getStringExtra("orderId");
        // Exactly one order now exists, and it begins at home.
        assertEquals(Arrays.asList(1, HOME[0]), Arrays.asList(orders(token), order(token, id).get("pbeginAddress").getAsString()));
    }

    @Test
    public void fareSplitsIntoCouponBalanceAndAlipayAndUnpaidAlipayLeavesItUnpaid() throws Exception {
        String owner = carOwner(FAR_HOME, FAR_WORK);
        String token = passenger("name", "李", "sex", "1");
        call(token, "bindCoupon", "couponCode", "KK5OFF");
        String id = createOrder(token, DEPARTURE, "0", FAR_HOME, FAR_WORK);
        call(owner, "grabOrder", "orderId", id, "routeId", "0", "routeType", "-1");

        CustomerOrderDetailActivity detail = start(CustomerOrderDetailActivity.class, new Intent().putExtra("orderId", id));
        waitFor(visible(detail.findViewById(R.id.btn_pay)));
        waitFor(couponChosen());
        detail.findViewById(R.id.btn_pay).performClick();
        PayRechargeActivity pay = next(detail, PayRechargeActivity.class);
        // 268 less the 5 yuan coupon: 200 from the balance, 63 through Alipay.
        waitFor(shows(pay, R.id.tx_need_pay, "63.0元"));
        assertEquals(Arrays.asList("268元", " 5元抵扣券 ", "200.0元(账户余额200.0元)"), Arrays.asList(
                text(pay, R.id.tx_totalbalance), text(pay, R.id.tx_coupon), text(pay, R.id.tx_kkbalance)));
        // The Alipay option is checked because the balance does not cover the fare.
        assertTrue(((RadioButton) pay.findViewById(R.id.radio_needalipay)).isChecked());

        // The Alipay stand-in answers unpaid: the screen stays, nothing is taken, the order waits for payment.
        pay.findViewById(R.id.btn_submit).performClick();
        // The dialog shown on submit is captured so the test can wait until payment ends.
        final Dialog waiting = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !waiting.isShowing();
            }
        });
        assertFalse(pay.isFinishing());
        // Status 3, the untouched balance and the one unused coupon show that an unpaid answer
        // takes nothing.
        assertEquals(3, order(token, id).get("status").getAsInt());
        assertEquals(200, balance(token), 0);
        assertEquals(1, data(token, "getCouponList", "startIndex", "0", "pageSize", "10").get("total").getAsInt());
        // Asked directly, the server's payment string for this order and coupon carries the
        // 63-yuan Alipay part.
        assertTrue(data(token, "payOrder", "orderId", id, "couponCode", "KK5OFF").get("screctKey").getAsString()
                .contains("total_fee=\"63\""));

        // A paid answer closes the screen with the order id.
        AliPay.nextResult = "resultStatus={9000};memo={};result={}";
        pay.findViewById(R.id.btn_submit).performClick();
        waitFor(finishing(pay));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // The result carries the order id back to the screen that opened payment.
        assertEquals(id, shadowOf(pay).getResultIntent().getStringExtra("orderId"));
    }

    @Test
    public void couponListComingAfterTheAccountCountsInTheSplit() throws Exception {
        String token = passenger("name", "李", "sex", "1");
        call(token, "bindCoupon", "couponCode", "KK5OFF");
        // The account is loaded before the payment screen exists, so the screen can use the copy
        // the app already holds.
        CustomerManager.instance().reqGetAccount();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return CustomerManager.instance().getAccount() != null;
            }
        });
        PassengerOrder order = new PassengerOrder();
        order.id = createOrder(token, DEPARTURE, "0", FAR_HOME, FAR_WORK);
        // The order is built by hand with only the id and the 268-yuan fare.
        order.carpoolAmount = "268";
        // Only created: the account is the one the app holds, the coupons are not known yet.
        PayRechargeActivity pay = Robolectric.buildActivity(PayRechargeActivity.class,
                new Intent("carpoolAmount").putExtra("order", order)).create().get();
        waitFor(shows(pay, R.id.tx_coupon, " 5元抵扣券 "));
        assertEquals(Arrays.asList("200.0元(账户余额200.0元)", "63.0元"),
                Arrays.asList(text(pay, R.id.tx_kkbalance), text(pay, R.id.tx_need_pay)));
    }
}
