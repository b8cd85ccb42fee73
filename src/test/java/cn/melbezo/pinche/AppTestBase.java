/*
 * Base class of the app's Robolectric tests, with two kinds of helpers. The first kind acts on the
 * stub server directly over HTTP (call, serverLogin, certify, route, createOrder and the order
 * builders) to set up state the way another user would. The second kind drives the app's screens
 * (smsLogin, next, pickAddress, pickTime) and checks outcomes through the Callable conditions
 * handed to waitFor. The order helpers build on each other: boardedOrder uses paidOrder, which
 * uses createOrder. After each test, listed singleton fields are nulled by reflection and a few
 * static settings reset, so the next test starts from an empty state against its own server.
 */
package cn.melbezo.pinche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.melbezo.pinche.activity.EditAddressActivity;
import cn.melbezo.pinche.activity.LoginActivity;
import cn.melbezo.pinche.beans.Address;
import cn.melbezo.pinche.manager.CustomerManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * Shared ground of the app's tests: the stub backend on the port the app's host setting names, fresh for
 * every test, the app's static singletons cleared after each test (Robolectric keeps class state between
 * tests), and the waits for the main looper that Volley answers on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The car most tests certify (commitDriverCheck's parameters). */
    protected static final String[] CAR = {"modelId", "701", "plateNumber", "沪A12345"};
    /** The commute most tests use, 家 (31.20,121.40) → 公司 (31.25,121.50): {name, latitude, longitude}. */
    protected static final String[] HOME_PLACE = {"家", "31.20", "121.40"};
    /**
     * Same {name, latitude, longitude} layout as HOME_PLACE, so route and createOrder read indexes
     * 0 to 2 from either.
     */
    protected static final String[] WORK_PLACE = {"公司", "31.25", "121.50"};
    /** A departure far ahead, for orders made on the server. */
    protected static final String DEPARTURE = "2099-01-05 08:30:00";

    /**
     * Created before every test and stopped after it; call and the login helpers read its port and
     * the SMS and pushes it recorded.
     */
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // The fixed port is used because the app addresses the backend by that port, not through
        // this object.
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServerAndClearStatics() throws Exception {
        server.stop();
        // Each entry is {class name, static field name}. A field renamed in the app makes
        // getDeclaredField throw NoSuchFieldException, which then fails every test's teardown.
        String[][] statics = {
                {"cn.melbezo.pinche.manager.CustomerManager", "accountManager"},
                {"cn.melbezo.pinche.manager.OrderManager", "instance"},
                {"cn.melbezo.pinche.manager.IMmanager", "iMmanager"},
                {"cn.melbezo.pinche.manager.UpgradeManager", "sInstance"},
                {"cn.melbezo.pinche.receiver.push.PushManager", "instance"},
                {"cn.melbezo.pinche.service.EDJSPreferences", "preferences"},
                {"cn.melbezo.pinche.model.EDJDataBaseHelper", "dataBaseHelper"},
                {"cn.melbezo.pinche.utils.BackgroundUtils", "sInstance"},
                {"cn.melbezo.pinche.common.app.AppProxyFactory", "sProxy"},
                {"cn.melbezo.pinche.utils.cache.ObjectCache", "rootFolder"},
                {"cn.melbezo.pinche.utils.WakeLookUtil", "sWakeLock"},
        };
        for (String[] s : statics) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            // The receiver argument is null because the fields are static, and reflection ignores
            // the receiver for static fields.
            f.set(null, null);
        }
        AppConfig.currentContextMode = AppConfig.ContextMode.ONLINE;
        AppInfo.statusBarHeight = 0;
        // Robolectric ends each test with Application.onTerminate, which no device ever calls; the
        // app's onTerminate ends the process (System.exit), which would end the test JVM.
        RuntimeEnvironment.application = null;
    }

    /**
     * Runs the main looper until the condition holds, for up to 15 s; its clock goes on with the time
     * waited, so delayed posts fall due inside the wait as on a device.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time. Each round advances the looper 20 ms and sleeps about
        // 20 ms, so 15 s of waiting moves the looper clock by roughly the same 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // The looper is advanced before the first check so work already queued runs and a
            // condition it satisfies passes at once.
            advance(20);
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // An AssertionError makes JUnit report a timeout as a test failure rather than an
                // error.
                throw new AssertionError("condition not met in time");
            }
            // The real sleep gives background threads, such as network replies, time to post onto
            // the looper before the next round.
            Thread.sleep(20);
        }
    }

    /** Lets the main looper run for a while, so replies that come back are handled (no condition). */
    protected static void settle() throws Exception {
        // 25 rounds of about 20 ms give replies around half a second of real time. idleMainLooper
        // runs what is already due without moving the clock, so unlike waitFor, delayed posts are
        // left waiting.
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // A last idle handles anything posted during the final sleep.
        ShadowLooper.idleMainLooper();
    }

    /** Advances the main looper's clock, running the delayed posts that fall due. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Logs a phone in on the stub server as its prelogin/login flow does; returns the token. */
    protected String serverLogin(String phone) throws Exception {
        // The empty token goes first because prelogin is made before any session exists.
        call("", "prelogin", "phoneNumber", phone);
        // Every non-digit is stripped, so the code must be the only number in the message text.
        String code = server.lastSms(phone).replaceAll("\\D", "");
        // The token is read from data.token of the login answer, the value the other helpers pass
        // as token.
        return call("", "login", "phoneNumber", phone, "verifyCode", code, "deviceToken", "123")
                .getAsJsonObject("data").get("token").getAsString();
    }

    /** Logs in on the login screen with the code the stub server sent by SMS; returns the saved token. */
    protected String smsLogin(final LoginActivity login, final String phone) throws Exception {
        ((EditText) login.findViewById(R.id.edt_phone)).setText(phone);
        // The verify-code tap makes the app ask the server for an SMS. waitFor then polls the
        // stub's record of sent messages until one exists for this phone.
        login.findViewById(R.id.btn_get_verifycode).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.lastSms(phone) != null;
            }
        });
        ((EditText) login.findViewById(R.id.edt_verifycode)).setText(server.lastSms(phone).replaceAll("\\D", ""));
        login.findViewById(R.id.btn_login).performClick();
        // A successful login is recognised by the login screen finishing. The token returned is
        // whatever CustomerManager saved then.
        waitFor(finishing(login));
        return CustomerManager.instance().getToken();
    }

    /** Logs the app in as this phone: the token saved as LoginActivity saves it. */
    protected String appLogin(String phone) throws Exception {
        // Token and phone go into CustomerManager directly, without any screen, so a test can then
        // start any activity as a logged-in user.
        String token = serverLogin(phone);
        CustomerManager.instance().saveToken(token);
        CustomerManager.instance().savePhone(phone);
        return token;
    }

    /** One GET to the stub server as another user (token), the way the app sends its parameters. */
    protected JsonObject call(String token, String endpoint, String... params) throws Exception {
        // The token always comes first in the query string, empty for calls made before login. The
        // remaining params are name/value pairs: ("orderId", "7") adds &orderId=7.
        StringBuilder url = new StringBuilder("http://localhost:" + server.getPort() + "/" + endpoint + "?token=");
        url.append(URLEncoder.encode(token, "UTF-8"));
        // Only values are URL-encoded, names go in as written. An odd number of params makes
        // params[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
        // HttpURLConnection throws an IOException here for an HTTP error status, so a failing
        // endpoint surfaces as a test error, not as a JSON answer.
        InputStream in = c.getInputStream();
        try {
            // The \A delimiter makes next() return the whole body as one token; an empty body
            // would make it throw NoSuchElementException.
            return JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        } finally {
            in.close();
        }
    }

    /** The "data" object of a call's answer. */
    protected JsonObject data(String token, String endpoint, String... params) throws Exception {
        return call(token, endpoint, params).getAsJsonObject("data");
    }

    /** A passenger's order as the server holds it. */
    protected JsonObject order(String token, String id) throws Exception {
        return data(token, "getPassengerOrder", "orderId", id).getAsJsonObject("order");
    }

    /** Makes this user a certified car owner: the check (commitDriverCheck's parameters) passed in the back office. */
    protected String certify(String token, String phone, String... check) throws Exception {
        call(token, "commitDriverCheck", check);
        // Status 2 with an empty reason is the review outcome that CarCertificationTest treats as
        // a passed check.
        server.reviewDriverCheck(phone, 2, "");
        return token;
    }

    /** A car owner's route home → work (to work at 08:00, home at 18:00), places as {name, latitude, longitude}; returns its id. */
    protected String route(String token, String getoffStatus, String[] home, String[] work) throws Exception {
        // getonStatus is fixed at "1" and getoffStatus is the caller's. getAsString reads routeId
        // whether the server sends it as a number or a string.
        return data(token, "createDriverRoute", "getonStatus", "1", "getoffStatus", getoffStatus, "getonTime", "08:00:00",
                "getoffTime", "18:00:00", "homeAddress", home[0], "homeLatitude", home[1], "homeLongitude", home[2],
                "workAddress", work[0], "workLatitude", work[1], "workLongitude", work[2]).get("routeId").getAsString();
    }

    /** A passenger's order to work as WorkActivity sends it, places as {name, latitude, longitude}; returns its id. */
    protected String createOrder(String token, String scheduledTime, String acceptCarpool, String[] begin, String[] end)
            throws Exception {
        // acceptCarpool is the caller's flag string, "1" in paidOrder. isGravida and isDisabled
        // are "1", and message and description are empty for every order made here.
        return data(token, "createOrder", "scheduledTime", scheduledTime, "beginAddress", begin[0], "beginLatitude", begin[1],
                "beginLongitude", begin[2], "endAddress", end[0], "endLatitude", end[1], "endLongitude", end[2],
                "routeType", "1", "acceptCarpool", acceptCarpool, "isGravida", "1", "isDisabled", "1", "message", "",
                "description", "").get("orderId").getAsString();
    }

    /** Such an order (carpool accepted), grabbed by the car owner and paid from the passenger's balance; returns its id. */
    protected String paidOrder(String passenger, String owner, String scheduledTime, String[] begin, String[] end)
            throws Exception {
        String id = createOrder(passenger, scheduledTime, "1", begin, end);
        // The grab and the payment answers are not checked, so a refusal shows up only in later
        // assertions on the order.
        call(owner, "grabOrder", "orderId", id, "routeId", "0", "routeType", "1");
        call(passenger, "payOrder", "orderId", id, "couponCode", "");
        return id;
    }

    /** A paid order the passenger has boarded (finished, 14); returns its id. */
    protected String boardedOrder(String passenger, String owner, String scheduledTime, String[] begin, String[] end)
            throws Exception {
        String id = paidOrder(passenger, owner, scheduledTime, begin, end);
        // Unlike the steps of paidOrder, this step's code is asserted to be 0, so a boarding the
        // server refuses stops the test here.
        assertEquals(0, call(passenger, "confirmAboard", "orderId", id).get("code").getAsInt());
        return id;
    }

    /** The newest push the backend "sent" to this phone. */
    protected String lastPush(String phone) {
        List<String> list = server.pushes(phone);
        // At least one push must be recorded; with none, get(-1) throws IndexOutOfBoundsException.
        return list.get(list.size() - 1);
    }

    /** What Getui delivers: a broadcast to FiveReceiver, action 10001 with the payload (10002: the client id). */
    protected static void getui(Intent extras) throws Exception {
        // The broadcast goes through the running application, so receivers registered for this
        // action handle it. settle then runs what they posted to the main looper.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.igexin.sdk.action.GETUI_APPID").putExtras(extras));
        settle();
    }

    protected static void pushPayload(String json) throws Exception {
        // The JSON goes in as UTF-8 bytes under action 10001, the shape getui's comment describes.
        getui(new Intent().putExtra("action", 10001).putExtra("payload", json.getBytes("UTF-8")));
    }

    protected static <T extends Activity> T start(Class<T> c, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible. A
        // null intent leaves Robolectric to build its default launch intent.
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(c) : Robolectric.buildActivity(c, intent);
        return controller.setup().get();
    }

    /** The activity the given one started last, built and brought up as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so calling next twice from the
        // same activity gets the activity started after the first one, or fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
        }
        // The two are compared by class name, the form the intent carries, and the error message
        // names both.
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return start(expected, intent);
    }

    /** The result a finished activity set, handed back to the one that started it as the system would. */
    protected static void returnResult(Activity to, Activity finished) {
        // Delivering a result is only meaningful once finish() was called. receiveResult pairs the
        // result with the finished activity's own intent as the request it answers.
        assertTrue(finished.isFinishing());
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Taps an address row and answers the EditAddressActivity it opens with a picked place. */
    protected static void pickAddress(Activity a, int rowId, Address place) {
        a.findViewById(rowId).performClick();
        // The intent is taken off the queue, checked to target EditAddressActivity, and answered
        // with RESULT_OK and the Address under selected_address.
        Intent request = shadowOf(a).getNextStartedActivity();
        assertEquals(EditAddressActivity.class.getName(), request.getComponent().getClassName());
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("selected_address", place));
    }

    /** Taps a row that opens HourMinutePicker and picks h:m with its OK button. */
    protected static void pickTime(Activity a, int rowId, int h, int m) {
        a.findViewById(rowId).performClick();
        // This assumes the tap opened the picker dialog synchronously, so it is the latest dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) d.findViewById(R.id.time);
        picker.setCurrentHour(h);
        picker.setCurrentMinute(m);
        d.findViewById(R.id.btn_ok).performClick();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static Callable<Boolean> shows(final Activity a, final int id, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // The null check lets the condition wait for a view that only appears later,
                // instead of failing with a NullPointerException.
                return a.findViewById(id) != null && text.equals(text(a, id));
            }
        };
    }

    protected static Callable<Boolean> visible(final View v) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // isShown also requires every ancestor to be visible and the view to be attached,
                // unlike checking its own visibility.
                return v.isShown();
            }
        };
    }

    protected static Callable<Boolean> finishing(final Activity a) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        };
    }

    protected static Callable<Boolean> started(final Activity a) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent queued, so next() can still take it after this condition
                // is met.
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        };
    }

    protected static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Only the newest toast is compared, so a matching toast followed by another one
                // no longer counts.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    /** The app has loaded the user's car owner check, with this status. */
    protected static Callable<Boolean> driverCheck(final int status) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // The check is null until the app has loaded it, so waiting for status 0 also
                // waits for the load itself.
                return CustomerManager.instance().getDriverCheck() != null
                        && CustomerManager.instance().getDriverCheck().status == status;
            }
        };
    }

    /** The adapter rows of a list (without the refresh header and load-more footer). */
    protected static int rows(ListView list) {
        // With 5 adapter entries, a header and a footer, this gives 5 − 1 − 1 = 3 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    protected static Callable<Boolean> rowsAre(final ListView list, final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == n;
            }
        };
    }

    protected static List<String> row(ListView list, int i) {
        // The header count is added so i counts data rows from 0. Each call builds a fresh row
        // view (convertView null), detached from the list, and reads its texts.
        return texts(list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list));
    }

    /** The visible texts of the latest dialog. */
    protected static List<String> dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Taps a view of the latest dialog. */
    protected static void dialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** The latest dialog is of this kind, showing, and has this text. */
    protected static Callable<Boolean> dialogSays(final Class<? extends Dialog> kind, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // isInstance is false for null, so while no dialog exists the condition simply
                // stays unmet.
                return kind.isInstance(d) && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text);
            }
        };
    }

    /** The visible texts of a view tree, in order. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE cuts off its whole subtree. Only the view's own flag is
        // checked, so a visible view in a tree not attached to a window still counts.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so their text is collected; empty texts are
        // skipped.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // The walk is depth-first in child order, which puts the texts in layout order.
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
