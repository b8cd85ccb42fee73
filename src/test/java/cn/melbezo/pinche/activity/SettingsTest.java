/*
 * Drives the settings screens under Robolectric against the in-process stub server kept by the
 * base class. Each test starts an activity, clicks its buttons, then follows the next started
 * activity or the latest dialog and checks what the screen shows and what the server or the
 * preferences hold afterwards. The version test chains the about screen's offer dialog into the
 * download service and then the install intent. The feedback tests read the server's stored list
 * by reflection, and the environment test checks that the chosen mode reaches both the preferences
 * and AppConfig. The promotion test compares the home banner with the server's own promotion list.
 */
package cn.melbezo.pinche.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.melbezo.pinche.AppConfig;
import cn.melbezo.pinche.AppTestBase;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.service.EDJSPreferences;
import cn.melbezo.pinche.service.EDJService;
import cn.melbezo.pinche.view.SelectDialog;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The settings screens: version check and download, feedback, agreements, service call, environment. */
public class SettingsTest extends AppTestBase {

    /** A field of the stub server's in-memory state (it has no call that lists feedback). */
    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField only finds fields declared on the object's own class, not inherited
        // ones, so a field kept in a superclass throws NoSuchFieldException here; setAccessible is
        // what lets a private field be read.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * While the server's latest version equals the app's own, the settings check only toasts.
     * After the server's version is raised to 1.1.0, the about screen offers it, and accepting
     * starts the download service, which the test then runs itself.
     */
    @Test
    public void newerVersionIsOfferedAndItsDownloadReported() throws Exception {
        SettingActivity setting = start(SettingActivity.class, null);
        setting.findViewById(R.id.btn_checkversion).performClick();
        waitFor(toast("已经是最新版本了"));
        // The check must leave no dialog showing once its answer has arrived as a toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        setting.findViewById(R.id.btn_aboutus).performClick();
        AboutUsActivity about = next(setting, AboutUsActivity.class);
        assertTrue(texts(about.findViewById(R.id.main_view)).contains("当前版本：V1.0.0"));
        // The version is raised only after the about screen opened, so the screen still shows
        // V1.0.0 while the next check sees a newer version.
        server.setLatestVersion("1.1.0");
        about.findViewById(R.id.btn_checkversion).performClick();
        // The check answers asynchronously, so the test polls until the latest dialog is the
        // SelectDialog offer rather than any other dialog shown meanwhile.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof SelectDialog;
            }
        });
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(texts(offer.getWindow().getDecorView()).contains("最新版本：V1.1.0"));
        // btn_right accepts the offer, and the result is a started service, not an activity.
        offer.findViewById(R.id.btn_right).performClick();

        Intent download = shadowOf(about).getNextStartedService();
        assertEquals(EDJService.class.getName(), download.getComponent().getClassName());
        // Robolectric only records service starts and does not run them, so the test builds the
        // service from the captured intent and delivers onStartCommand itself, with flags 0 and
        // start id 1.
        Robolectric.buildService(EDJService.class, download).create().startCommand(0, 1);
        // The about screen finishing marks the end of the download, and only then must the
        // progress dialog stand at 100 with its done title.
        waitFor(finishing(about));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, progress.getProgress());
        assertEquals("下载完成", shadowOf(progress).getTitle());
        // The file lands in the app's external files directory under a fixed name, and its bytes
        // must match the server's answer for version 1.1.0 exactly, trailing newline included.
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "pinche.apk");
        assertEquals("stand-in package pinche-1.1.0.apk from the stub server\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        waitFor(started(about));
        // The install screen's intent is taken from the application's shadow, and its type must be
        // the standard MIME type for Android packages.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /**
     * A logged-in user's feedback is sent, thanked with a toast, closes the screen and is stored
     * exactly once.
     */
    @Test
    public void feedbackIsStoredOnTheServer() throws Exception {
        appLogin("13800000001");
        SettingActivity setting = start(SettingActivity.class, null);
        setting.findViewById(R.id.btn_feedback).performClick();
        FeedBackActivity feedback = next(setting, FeedBackActivity.class);
        ((EditText) feedback.findViewById(R.id.edit_feedback)).setText("希望多开几条线路");
        // The counter shows characters typed against the 100 allowed: the text has eight Chinese
        // characters, so it reads 8/100.
        assertEquals("8/100", ((TextView) feedback.findViewById(R.id.tx_txnumber)).getText().toString());
        feedback.findViewById(R.id.btn_submit).performClick();
        waitFor(toast("感谢您的宝贵意见"));
        assertTrue(feedback.isFinishing());
        // The server has no call that lists feedback, so its in-memory store is reached in two
        // reflective steps: first the server's store field, then that store's feedback list.
        List<?> stored = (List<?>) field(field(server, "store"), "feedback");
        assertEquals(1, stored.size());
        assertEquals("希望多开几条线路", field(stored.get(0), "content"));
    }

    /**
     * Blank input is refused on the device before any request is made, and a refusal from the
     * server leaves the screen open with its text.
     */
    @Test
    public void emptyFeedbackIsRefusedAndAnErrorKeepsTheText() throws Exception {
        FeedBackActivity feedback = start(FeedBackActivity.class, null);
        EditText edit = (EditText) feedback.findViewById(R.id.edit_feedback);
        // Three spaces count as empty, so the input is trimmed before the check; the toast is
        // asserted at once because no request is involved.
        edit.setText("   ");
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());

        // Not logged in: the server's refusal is shown and the screen stays with the text.
        edit.setText("好");
        feedback.findViewById(R.id.btn_submit).performClick();
        waitFor(toast("请先登录"));
        assertFalse(feedback.isFinishing());
        assertEquals("好", edit.getText().toString());
        // The refused submission left nothing in the server's store.
        assertTrue(((List<?>) field(field(server, "store"), "feedback")).isEmpty());
    }

    /**
     * An agreement page loads its URL in the web view and sends tel: links to the dialer, while
     * the service phone button confirms in a dialog and then calls directly.
     */
    @Test
    public void agreementsAndServiceCall() throws Exception {
        SettingActivity setting = start(SettingActivity.class, null);
        setting.findViewById(R.id.btn_agreement).performClick();
        AgreementListActivity list = next(setting, AgreementListActivity.class);
        list.findViewById(R.id.btn_take_agreement).performClick();
        AgreementActivity agreement = next(list, AgreementActivity.class);
        assertEquals("搭乘协议", agreement.getTextTitle().getText().toString());
        assertEquals("http://api.carpool.example/agreement/dcxy.html",
                shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());
        // A phone link on the page opens the dialer, where the user confirms the call.
        WebView page = (WebView) agreement.findViewById(R.id.webview);
        // The web view client is taken from the shadow and called as a tapped link would call it,
        // so the app's own URL handling is what gets tested.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:4000000000");
        // ACTION_DIAL only opens the dialer with the number, so the call still waits for the user.
        assertEquals(Intent.ACTION_DIAL, shadowOf(agreement).getNextStartedActivity().getAction());

        setting.findViewById(R.id.btn_serverphone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("客服电话  4000000000"));
        // Confirming with btn_right places the call at once, which is why the action is
        // ACTION_CALL rather than ACTION_DIAL; the tel: URI is the same number the page link used.
        dialog.findViewById(R.id.btn_right).performClick();
        Intent call = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }

    /**
     * Picking an environment toasts, closes the screen and changes AppConfig's static mode right
     * away.
     */
    @Test
    public void environmentSwitchSavesTheModeAppConfigReads() throws Exception {
        SettingActivity setting = start(SettingActivity.class, null);
        setting.findViewById(R.id.btn_set_environment).performClick();
        EnvironmentActivity env = next(setting, EnvironmentActivity.class);
        env.findViewById(R.id.tv_environment_test).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(env.isFinishing());
        // currentContextMode is static, so the second pick below must actually switch it from TEST
        // back to ONLINE for the final assertion to hold.
        assertEquals(AppConfig.ContextMode.TEST, AppConfig.currentContextMode);

        setting.findViewById(R.id.btn_set_environment).performClick();
        env = next(setting, EnvironmentActivity.class);
        env.findViewById(R.id.tv_environment_online).performClick();
        // ONLINE is stored under ContextMode as 2; the default of -1 makes a missing key fail the
        // check instead of matching by chance.
        assertEquals(2, EDJSPreferences.instance().getInt("ContextMode", -1));
        assertEquals(AppConfig.ContextMode.ONLINE, AppConfig.currentContextMode);
    }

    /**
     * The home banner shows only the promotions meant for passengers, and tapping a page opens
     * that promotion's own content URL.
     */
    @Test
    public void promotionIsListedAndOpened() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        final ViewPager banner = (ViewPager) main.findViewById(R.id.gallery_promotion);
        // Promotions load asynchronously, so the banner counts as ready only once it has an
        // adapter and at least one page laid out.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return banner.getAdapter() != null && banner.getChildCount() > 0;
            }
        });
        // The passenger banner: the seeded promotions for all (0) and passengers (2), not the drivers' (1).
        Map<String, String> pages = new HashMap<String, String>();
        // The expected pages come from the server's own queryPromotion answer, fetched with an
        // empty token and kept by name, so the opened screen's title can look up its URL.
        for (JsonElement e : call("", "queryPromotion").getAsJsonObject("data").getAsJsonArray("promotionList")) {
            int target = e.getAsJsonObject().get("target").getAsInt();
            if (target != 1) {
                pages.put(e.getAsJsonObject().get("name").getAsString(), e.getAsJsonObject().get("contentUrl").getAsString());
            }
        }
        assertEquals(2, pages.size());
        // The banner adapter must have exactly one page per kept promotion.
        assertEquals(pages.size(), banner.getAdapter().getCount());

        // The test does not fix which promotion comes first, so the opened screen's title is used
        // to look up the URL it should have loaded.
        banner.getChildAt(0).performClick();
        PromotionActivity promotion = next(main, PromotionActivity.class);
        String title = promotion.getTextTitle().getText().toString();
        WebView page = (WebView) promotion.findViewById(R.id.webview);
        assertEquals(pages.get(title), shadowOf(page).getLastLoadedUrl());
        // A phone link on the page opens the dialer, where the user confirms the call.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:4000000000");
        assertEquals(Intent.ACTION_DIAL, shadowOf(promotion).getNextStartedActivity().getAction());
    }
}
