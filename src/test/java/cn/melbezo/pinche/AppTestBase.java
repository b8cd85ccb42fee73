package cn.melbezo.pinche;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowLooper;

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

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServerAndClearStatics() throws Exception {
        server.stop();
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
        };
        for (String[] s : statics) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        AppConfig.currentContextMode = AppConfig.ContextMode.ONLINE;
        AppInfo.statusBarHeight = 0;
        // Robolectric ends each test with Application.onTerminate, which no device ever calls; the
        // app's onTerminate ends the process (System.exit), which would end the test JVM.
        RuntimeEnvironment.application = null;
    }

    /** Runs the main looper (and its delayed posts) until the condition holds, for up to 15 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** Lets the main looper run for a while, so replies that come back are handled (no condition). */
    protected static void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Advances the main looper's clock, running the delayed posts that fall due. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Logs a phone in on the stub server as its prelogin/login flow does; returns the token. */
    protected String serverLogin(String phone) throws Exception {
        call("", "prelogin", "phoneNumber", phone);
        String code = server.lastSms(phone).replaceAll("\\D", "");
        return call("", "login", "phoneNumber", phone, "verifyCode", code, "deviceToken", "123")
                .getAsJsonObject("data").get("token").getAsString();
    }

    /** Logs the app in as this phone: the token saved as LoginActivity saves it. */
    protected String appLogin(String phone) throws Exception {
        String token = serverLogin(phone);
        CustomerManager.instance().saveToken(token);
        CustomerManager.instance().savePhone(phone);
        return token;
    }

    /** One GET to the stub server as another user (token), the way the app sends its parameters. */
    protected JsonObject call(String token, String endpoint, String... params) throws Exception {
        StringBuilder url = new StringBuilder("http://localhost:" + server.getPort() + "/" + endpoint + "?token=");
        url.append(URLEncoder.encode(token, "UTF-8"));
        for (int i = 0; i < params.length; i += 2) {
            url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
        InputStream in = c.getInputStream();
        try {
            return JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        } finally {
            in.close();
        }
    }

    protected static <T extends Activity> T start(Class<T> c, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(c) : Robolectric.buildActivity(c, intent);
        return controller.setup().get();
    }

    /** The activity the given one started last, built and brought up as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
        }
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return start(expected, intent);
    }

    /** The visible texts of a view tree, in order. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
