/*
 * Drives the car-owner screens end to end against the test server: publishing, editing and
 * deleting a commute route; grabbing a passenger's order, carrying it and rating the passenger;
 * losing a grab to another owner; and turning the new-order push into a notification or, with the
 * app in front, a grab dialog. Each test first sets up accounts, routes and orders through direct
 * server calls, then works the screens by clicks and checks both what they show and what the
 * server stored. The owner's home is reached through the title-bar switch in fromOwnerHome, and
 * stopPolling stops the driver order pull after every test.
 */
package cn.melbezo.pinche.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.melbezo.pinche.AppTestBase;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.beans.Address;
import cn.melbezo.pinche.beans.LatLng;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.manager.GetuiManager;
import cn.melbezo.pinche.manager.OrderManager;
import cn.melbezo.pinche.receiver.push.activity.OrderNotificationActivity;
import cn.melbezo.pinche.view.CPMapView;
import cn.melbezo.pinche.view.OrderDialog;
import cn.melbezo.pinche.view.SelectDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** The car owner: commute routes, grabbing and carrying passengers' orders, push messages, the push window. */
public class CarOwnerTest extends AppTestBase {

    /**
     * Runs after every test, including those that never opened an owner screen, so that order
     * pulling started in one test does not keep running into the next.
     */
    @After
    public void stopPolling() {
        OrderManager.instance().stopPullDriverOrder();
    }

    /** A passenger (李女士, a second phone) ordering a ride to work along the route 家 → 公司; returns {token, orderId}. */
    private String[] passengerOrder(String phone) throws Exception {
        // The passenger logs in on the server only, so the app's own session stays with the owner
        // under test.
        String token = serverLogin(phone);
        // The saved surname and sex "2" are what the owner's screens later show as the passenger's
        // title in the assertions below.
        call(token, "saveCustomer", "name", "李", "sex", "2");
        String id = createOrder(token, DEPARTURE, "1", new String[] {"金桥路口", "31.21", "121.42"},
                new String[] {"世纪大道", "31.24", "121.48"});
        // Index 0 is the passenger's token, used later for payOrder, cancelOrder and order
        // lookups; index 1 is the order id.
        return new String[] {token, id};
    }

    private JsonArray routes(String token) throws Exception {
        // Reads only the first page, offset 0 with at most 10 routes, which is enough because each
        // test owner has at most one route and reads index 0.
        return data(token, "queryDriverRoute", "startIndex", "0", "pageSize", "10").getAsJsonArray("routeList");
    }

    /** Home, switched to the car owner's page with the title bar's switch; a tap there, and what it opens. */
    private static Intent fromOwnerHome(int button) throws Exception {
        final MainActivity main = start(MainActivity.class, null);
        main.getSwitch().getRightButton().performClick();
        // The switch shows the owner fragment later, so the test waits until it exists and is
        // visible; before that getView would not hold the button.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.getPincheFragment_d() != null && main.getPincheFragment_d().isVisible();
            }
        });
        main.getPincheFragment_d().getView().findViewById(button).performClick();
        // Returns the intent of the screen the tap started, or null if it started none; callers
        // build or start that screen themselves.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void ownerPublishesEditsAndDeletesARoute() throws Exception {
        // The phone is certified as a car owner with the CAR data before any owner screen opens.
        String token = certify(appLogin("13800000101"), "13800000101", CAR);
        // A controller is kept rather than a plain start so that pause() and resume() can later
        // make the list load the routes again.
        ActivityController<RoutePublishedListActivity> controller = Robolectric.buildActivity(
                RoutePublishedListActivity.class, fromOwnerHome(R.id.btn_route_publish_already)).setup();
        RoutePublishedListActivity list = controller.get();
        ListView rows = (ListView) list.findViewById(R.id.list_order_published);
        // With no routes yet, the bottom button and the empty-list hint are what the first load
        // leaves on screen.
        waitFor(visible(list.findViewById(R.id.btn_bottom)));
        assertTrue(texts(list.getWindow().getDecorView()).contains("快去发布路线，帮助那些出行困难的朋友吧！"));

        list.findViewById(R.id.btn_bottom).performClick();
        RouteEditeActivity edit = next(list, RouteEditeActivity.class);
        pickAddress(edit, R.id.ll_start_location, new Address("张江家园", 31.20, 121.40));
        pickAddress(edit, R.id.ll_end_location, new Address("人民广场", 31.25, 121.50));
        pickTime(edit, R.id.ll_go_work_time, 7, 30);
        // Hour and minute sit in separate views, each zero-padded, so 7 and 30 read back as "07"
        // and "30".
        assertEquals("07:30", text(edit, R.id.tv_go_work_hour) + ":" + text(edit, R.id.tv_go_work_minute));
        edit.findViewById(R.id.ll_go_work_time).performClick();
        // Opening the picker again must start from the time already chosen, 7:30, and cancelling
        // it keeps that time.
        TimePicker reopened = (TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.time);
        assertEquals(Arrays.asList(7, 30), Arrays.asList(reopened.getCurrentHour(), reopened.getCurrentMinute()));
        dialogButton(R.id.btn_cancel);
        edit.findViewById(R.id.btn_off_work_accept).performClick();
        // Turning off-work acceptance off is confirmed by a toast, and it is saved below as
        // getoffStatus "0".
        assertEquals("下班不接单", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.btn_save).performClick();
        waitFor(finishing(edit));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JsonObject saved = routes(token).get(0).getAsJsonObject();
        // The server stores the time with seconds added, so the picked 7:30 comes back as
        // "07:30:00"; going to work stays on ("1") and coming home is off ("0").
        assertEquals(Arrays.asList("张江家园", "人民广场", "07:30:00", "1", "0"), Arrays.asList(
                saved.get("homeAddress").getAsString(), saved.get("workAddress").getAsString(),
                saved.get("getonTime").getAsString(), saved.get("getonStatus").getAsString(),
                saved.get("getoffStatus").getAsString()));

        // Pausing and resuming makes the list fetch its routes again, so the new route appears as
        // one row.
        controller.pause().resume();
        waitFor(rowsAre(rows, 1));
        // Each row lists label and value pairs; index 5 is the go-to-work time, which the edit
        // below changes.
        assertEquals(Arrays.asList("家：", "张江家园", "公司：", "人民广场", "上班：", "07:30", "下班：", "不接单"), row(rows, 0));

        rows.getAdapter().getView(1, null, rows).performClick();
        RouteEditeActivity editing = next(list, RouteEditeActivity.class);
        // Opened from a row, the editor is in edit mode, with that title and save button.
        assertEquals(Arrays.asList("编辑新路线", "保存"), Arrays.asList(editing.getTextTitle().getText().toString(),
                text(editing, R.id.btn_save)));
        pickTime(editing, R.id.ll_go_work_time, 8, 15);
        editing.findViewById(R.id.btn_save).performClick();
        waitFor(finishing(editing));
        // The editor's result reaches the list, which shows the new time at once, before any
        // reload; the server has stored it as "08:15:00".
        returnResult(list, editing);
        assertEquals("08:15", row(rows, 0).get(5));
        assertEquals("08:15:00", routes(token).get(0).getAsJsonObject().get("getonTime").getAsString());
        controller.pause().resume();
        // A layout pass (the list moved a pixel by its parent) before the reloaded routes come back.
        rows.layout(rows.getLeft(), rows.getTop() + 1, rows.getRight(), rows.getBottom() + 1);
        waitFor(rowsAre(rows, 1));

        rows.getAdapter().getView(1, null, rows).performClick();
        RouteEditeActivity deleting = next(list, RouteEditeActivity.class);
        // An editor opened for an existing route shows the title bar's right button, which deletes
        // it.
        assertTrue(deleting.getBtnRight().isShown());
        deleting.getBtnRight().performClick();
        // dialogSays gives a check that call() runs once, right away, because the confirm dialog
        // opens on the click itself.
        assertTrue(dialogSays(SelectDialog.class, "确认删除该路线吗").call());
        dialogButton(R.id.btn_right);
        waitFor(finishing(deleting));
        returnResult(list, deleting);
        // After the result of the delete, the list is empty and the server holds no route for this
        // owner.
        assertEquals(0, rows(rows));
        assertEquals(0, routes(token).size());
    }

    @Test
    public void routeListRefusedByTheServerEndsTheWait() throws Exception {
        // No account is logged in here, and the page is started without an intent.
        start(RoutePublishedListActivity.class, null);
        // The waiting indicator the first load shows, hidden once the server's refusal has come back.
        final Dialog waiting = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !waiting.isShowing();
            }
        });
    }

    @Test
    public void ownerGrabsAnOrderCarriesItAndRatesThePassenger() throws Exception {
        String owner = certify(appLogin("13800000201"), "13800000201", CAR);
        // A route between the same places the passenger's order travels, so the order is offered
        // to this owner.
        route(owner, "1", HOME_PLACE, WORK_PLACE);
        String[] passenger = passengerOrder("13900000202");
        String id = passenger[1];

        CurrenOrderListActivity current = start(CurrenOrderListActivity.class, fromOwnerHome(R.id.ll_current_state));
        ListView list = (ListView) current.findViewById(R.id.list_order);
        waitFor(rowsAre(list, 1));
        // The order shows its start, end, the passenger's title and the grabbing state before
        // anyone takes it.
        assertTrue(row(list, 0).containsAll(Arrays.asList("起点：金桥路口", "终点：世纪大道", "李女士", "抢单中")));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        final OrderComeActivity come = next(current, OrderComeActivity.class);
        // The order's details load after the screen opens, so the test waits for the passenger's
        // title before reading the other fields.
        waitFor(shows(come, R.id.tx_passname, "李女士"));
        assertEquals(Arrays.asList("金桥路口", "世纪大道", "可接受拼车"), Arrays.asList(text(come, R.id.tx_home),
                text(come, R.id.tx_company), text(come, R.id.tx_acceptmuti)));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The spans are read only once all three overlays are on the map.
                return ((CPMapView) come.findViewById(R.id.mapview_comeorder)).getOverlays().size() == 3;
            }
        });
        // The route runs between the owner's home and work, where its markers stand; another
        // route planned on the same map replaces it.
        final CPMapView map = (CPMapView) come.findViewById(R.id.mapview_comeorder);
        assertEquals(Arrays.asList(50000, 100000), Arrays.asList(map.routeOverlay.getLatSpanE6(), map.routeOverlay.getLonSpanE6()));
        // Plans a route between the passenger's two points on the same map; its span replaces the
        // previous one.
        map.planRouteDelay(new LatLng(31.21, 121.42), new LatLng(31.24, 121.48), null, null, "", "", true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The spans are in millionths of a degree: 31.24 - 31.21 = 0.03 gives 30000 and
                // 121.48 - 121.42 = 0.06 gives 60000.
                return map.routeOverlay.getLatSpanE6() == 30000 && map.routeOverlay.getLonSpanE6() == 60000;
            }
        });
        come.findViewById(R.id.btn_graborder).performClick();
        // Grabbing asks for confirmation first; the right button confirms it.
        assertTrue(dialogSays(SelectDialog.class, "是否可以按时接单").call());
        dialogButton(R.id.btn_right);
        waitFor(finishing(come));
        DriverOrderDetailActivity detail = next(come, DriverOrderDetailActivity.class);
        waitFor(shows(detail, R.id.tv_status, "抢单成功"));
        assertEquals(3, order(passenger[0], id).get("status").getAsInt());

        // The passenger pays, then asks to cancel; the backend's push (17) refreshes the screen in front.
        call(passenger[0], "payOrder", "orderId", id, "couponCode", "");
        call(passenger[0], "cancelOrder", "orderId", id, "remark", "临时有事");
        // Delivers the last push the server sent to the owner's phone through the app's push
        // handling, as if it had just arrived.
        pushPayload(lastPush("13800000201"));
        waitFor(shows(detail, R.id.tv_status, "乘客申请取消"));
        assertEquals("取消原因：临时有事", text(detail, R.id.tv_status_info));
        // Refusing the cancellation completes the ride, and the fare is credited to the owner.
        detail.findViewById(R.id.btn_cacel_disagreen).performClick();
        waitFor(shows(detail, R.id.tv_status, "搭乘已完成"));
        assertEquals(13, order(passenger[0], id).get("status").getAsInt());
        // The credited sum shown is the order's carpoolAmount as the server reports it, followed
        // by the credit text.
        assertEquals(order(passenger[0], id).get("carpoolAmount").getAsInt() + "元车费已到账",
                text(detail, R.id.tv_status_info));

        // Not yet rated by the passenger, who is not rated yet either: the button rates the passenger.
        assertEquals("评价乘客", text(detail, R.id.btn_look_recomment));
        detail.findViewById(R.id.btn_look_recomment).performClick();
        CommentCustomerActivity rate = next(detail, CommentCustomerActivity.class);
        rate.findViewById(R.id.iv_star4).performClick();
        rate.findViewById(R.id.rb1).performClick();
        // Four stars and the first option are submitted; the server records them as grade "4" and
        // options "1=1,2=0,3=0".
        rate.findViewById(R.id.btn_submit).performClick();
        waitFor(finishing(rate));
        JsonObject comment = data(owner, "getPassengerComment", "orderId", id);
        assertEquals(Arrays.asList("4", "1=1,2=0,3=0"), Arrays.asList(comment.get("grade").getAsString(),
                comment.get("options").getAsString()));
    }

    @Test
    public void grabbingAnOrderTakenAlreadyShowsTheServersMessage() throws Exception {
        String me = certify(appLogin("13800000301"), "13800000301", CAR);
        String routeId = route(me, "1", HOME_PLACE, WORK_PLACE);
        // A second owner, logged in on the server only with a car model and plate of its own,
        // takes the order first through grabOrder.
        String other = certify(serverLogin("13800000302"), "13800000302", "modelId", "901", "plateNumber", "沪B54321");
        route(other, "1", HOME_PLACE, WORK_PLACE);
        String id = passengerOrder("13900000303")[1];
        call(other, "grabOrder", "orderId", id, "routeId", "0", "routeType", "1");

        // The grab screen is opened directly with the order, route and route type extras that the
        // list would otherwise pass.
        OrderComeActivity come = start(OrderComeActivity.class, new Intent().putExtra("orderId", id)
                .putExtra("routeId", routeId).putExtra("routeType", 1));
        waitFor(shows(come, R.id.tx_passname, "李女士"));
        come.findViewById(R.id.btn_graborder).performClick();
        // Confirms the grab, which the server refuses because the order is already taken; its
        // message comes back in a one-button dialog.
        dialogButton(R.id.btn_right);
        waitFor(dialogSays(SelectDialog.class, "订单已被抢"));
        dialogButton(R.id.btn_dialog_only);
        assertTrue(come.isFinishing());
        // Closing that dialog finishes the screen without opening the order's detail page.
        assertNull(shadowOf(come).getNextStartedActivity());

        // Opened with the server out of reach: the blank page says so.
        server.stop();
        // With the server stopped, loading the order fails and the page shows its empty state with
        // the network message.
        OrderComeActivity offline = start(OrderComeActivity.class, new Intent().putExtra("orderId", id));
        waitFor(shows(offline, R.id.tv_empty_title, "网络异常，请返回重试"));
    }

    @Test
    public void pushesBecomeANotificationOrInFrontTheGrabDialog() throws Exception {
        // A push-SDK callback with action 10002 carries the client id, which GetuiManager keeps.
        getui(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-0001"));
        assertEquals("cid-0001", GetuiManager.getClientId());
        String owner = certify(appLogin("13800000401"), "13800000401", CAR);
        // A push window of the whole day, so that the new-order push (10) goes out whatever the time.
        call(owner, "saveDriver", "beginPushTime", "00:00:00", "endPushTime", "23:59:59");
        String routeId = route(owner, "1", HOME_PLACE, WORK_PLACE);
        String[] passenger = passengerOrder("13900000402");
        String id = passenger[1];
        String payload = lastPush("13800000401");
        // The newest push to the owner's phone is the one the passenger's order triggered.
        assertEquals("10", JsonParser.parseString(payload).getAsJsonObject().get("type").getAsString());

        // No screen in front: a notification that opens the order through OrderNotificationActivity.
        pushPayload(payload);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted; its custom content view is inflated to read the
        // message text.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        TextView message = (TextView) n.contentView.apply(RuntimeEnvironment.getApplication(), null)
                .findViewById(R.id.tv_sub_title);
        assertEquals("有顺路乘客发布了订单", message.getText().toString());
        // The wake lock is held while the push is handled and released afterwards, which the wait
        // below checks.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowPowerManager.getLatestWakeLock().isHeld();
            }
        });
        // Replays the notification's pending intent, as a tap on it would.
        OrderNotificationActivity tapped = start(OrderNotificationActivity.class, shadowOf(n.contentIntent).getSavedIntent());
        Intent open = shadowOf(tapped).getNextStartedActivity();
        // The tap opens the grab screen for this order and the owner's route.
        assertEquals(Arrays.asList(OrderComeActivity.class.getName(), id, routeId), Arrays.asList(
                open.getComponent().getClassName(), open.getStringExtra("orderId"), open.getStringExtra("routeId")));
        // No screen was alive, so the home screen goes underneath first.
        assertEquals(MainActivity.class.getName(), shadowOf(tapped).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tapped.isFinishing());

        // The app in front: the grab dialog, whose 抢单 opens OrderComeActivity.
        MainActivity front = start(MainActivity.class, null);
        pushPayload(payload);
        waitFor(dialogSays(OrderDialog.class, "李女士"));
        OrderDialog dialog = (OrderDialog) ShadowDialog.getLatestDialog();
        // The dialog lists the two places and the fare, the order's carpoolAmount followed by the
        // unit.
        assertTrue(texts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList("金桥路口", "世纪大道",
                order(passenger[0], id).get("carpoolAmount").getAsInt() + "元")));
        dialog.btn_right.performClick();
        assertFalse(dialog.isShowing());
        Intent grab = shadowOf(front).getNextStartedActivity();
        // routeType is an int extra; the default -1 makes a missing extra fail the comparison with
        // "1".
        assertEquals(Arrays.asList(OrderComeActivity.class.getName(), id, routeId, "1"), Arrays.asList(
                grab.getComponent().getClassName(), grab.getStringExtra("orderId"), grab.getStringExtra("routeId"),
                String.valueOf(grab.getIntExtra("routeType", -1))));
    }

    @Test
    public void notifyWindowEndMustFollowItsStart() throws Exception {
        // Only logged in; the test checks the driver's push window on the server.
        String token = appLogin("13800000501");
        SettingActivity settings = start(SettingActivity.class, null);
        settings.findViewById(R.id.btn_notify_set).performClick();
        NotifySettingActivity notify = next(settings, NotifySettingActivity.class);
        // Picking a start time saves it to the server straight away, as "09:00:00", without a save
        // button.
        pickTime(notify, R.id.layout_gowrok_time, 9, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return driver(token).get("beginPushTime").getAsString().equals("09:00:00");
            }
        });
        assertEquals("09", text(notify, R.id.tv_go_work_hour));

        // 8:30 is before the 09:00 start just saved, so the end time is refused with a dialog.
        pickTime(notify, R.id.layout_offwork_time, 8, 30);
        assertTrue(dialogSays(SelectDialog.class, "提醒结束时间不能早于开始时间").call());
        // The refused pick leaves the end hour shown as 18.
        assertEquals("18", text(notify, R.id.tv_off_work_hour));
        settle();
        // After pending work settles, the server still holds the earlier end time, so the refused
        // value was never sent.
        assertEquals("18:00:00", driver(token).get("endPushTime").getAsString());
    }

    private JsonObject driver(String token) throws Exception {
        // The server wraps the driver's settings, push window included, in a "driver" object.
        return data(token, "getDriver").getAsJsonObject("driver");
    }

    @Test
    public void ownerHomeLeftNoLongerHearsTheAccount() throws Exception {
        // The owner page can only be shown to a certified car owner, so the account is certified
        // first.
        certify(appLogin("13800000301"), "13800000301", CAR);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = home.get();
        main.getSwitch().getRightButton().performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.getPincheFragment_d() != null && main.getPincheFragment_d().isVisible();
            }
        });
        // The home is taken through pause, stop and destroy before the logout, so it is no longer
        // running when the logout happens.
        home.pause().stop().destroy();
        // A logout afterwards leaves the closed home's title bar as it was.
        CustomerManager.instance().logout();
        assertEquals(View.GONE, main.getBtnLeft().getVisibility());
    }
}
