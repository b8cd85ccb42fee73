/*
 * Tests login by SMS code, checks of input and the agreement box, and logout from the settings
 * screen, all against the test server. The inner Inbox provider stands in for the phone's SMS
 * store: inserting the server's last SMS there notifies observers, and the app fills in the code
 * from it. The login tests open login either from the account tab or on its own, then check the
 * session in CustomerManager and on the server; the logout test checks which account-tab taps send
 * the user to login afterwards.
 */
package cn.melbezo.pinche.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.melbezo.pinche.AppTestBase;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.manager.CustomerManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class LoginTest extends AppTestBase {

    /**
     * One phone is shared by all tests here; the server keeps the last SMS sent to it.
     */
    private static final String PHONE = "13800000001";

    /** The phone's SMS inbox (content://sms), newest first with a "body" column, as VerifycodeReceiver reads it. */
    public static class Inbox extends ContentProvider {
        /**
         * Holds only the last inserted body; it stays null until the first insert.
         */
        private String body;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns one row with the last body, whatever the uri, projection,
            // selection or order, so it always reads as the newest message.
            MatrixCursor c = new MatrixCursor(new String[] {"body"});
            c.addRow(new Object[] {body});
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            body = values.getAsString("body");
            // The change notice is what makes an observer of the sms uri query again and find the
            // new body.
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported, and delete and update do nothing and report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void accountTabAsksForLoginBySmsCodeAndOpensAfterIt() throws Exception {
        Robolectric.setupContentProvider(Inbox.class, "sms");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // With no one logged in, the account tab opens login instead of the account page.
        home.get().findViewById(R.id.tab_my).performClick();
        LoginActivity login = next(home.get(), LoginActivity.class);

        login.findViewById(R.id.tx_read_agreement).performClick();
        AgreementActivity agreement = next(login, AgreementActivity.class);
        assertEquals("用户协议", agreement.getTextTitle().getText().toString());
        // The agreement page loads its fixed address in the WebView, which the shadow records as
        // the last loaded URL.
        assertEquals("http://api.carpool.example/agreement/yhxy.html",
                shadowOf((android.webkit.WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());

        ((EditText) login.findViewById(R.id.edt_phone)).setText(PHONE);
        final Button get = (Button) login.findViewById(R.id.btn_get_verifycode);
        get.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Once the code is requested, the button shows the resend countdown text.
                return get.getText().toString().startsWith("重新获取");
            }
        });
        // The SMS the server sent lands in the inbox: the receiver fills the code and ends the countdown.
        ContentValues sms = new ContentValues();
        sms.put("body", server.lastSms(PHONE));
        login.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        final TextView code = (TextView) login.findViewById(R.id.edt_verifycode);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The code field is filled after the change notice, so the test waits until it
                // holds the four digits.
                return code.getText().length() == 4;
            }
        });
        // Stripping every non-digit from the SMS body leaves the code, which must match what the
        // field holds.
        assertEquals(server.lastSms(PHONE).replaceAll("\\D", ""), code.getText().toString());
        // Filling the code ends the countdown and puts the button's first text back.
        assertEquals("获取验证码", get.getText().toString());

        login.findViewById(R.id.btn_login).performClick();
        waitFor(finishing(login));
        String token = CustomerManager.instance().getToken();
        assertEquals(PHONE, CustomerManager.instance().getPhone());
        // A code of 0 from getCustomer shows the server accepts the new token.
        assertEquals(0, call(token, "getCustomer").get("code").getAsInt());
        // Back to the tab that asked (MainActivity is singleTask: the intent reaches the running one).
        Intent back = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // newIntent hands the intent to the running home, which then shows the account page with
        // the phone.
        final MainActivity main = home.newIntent(back).get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(main.findViewById(R.id.content_frame)).contains(PHONE);
            }
        });
        assertEquals("我的", main.getTextTitle().getText().toString());
    }

    @Test
    public void malformedInputAndWrongCodeAreRefused() throws Exception {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        EditText phone = (EditText) login.findViewById(R.id.edt_phone);
        EditText code = (EditText) login.findViewById(R.id.edt_verifycode);
        final Button get = (Button) login.findViewById(R.id.btn_get_verifycode);
        Button btnLogin = (Button) login.findViewById(R.id.btn_login);

        // Seven digits are refused by both buttons before anything is sent, so no SMS is sent to
        // that number.
        phone.setText("1380000");
        get.performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        btnLogin.performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastSms("1380000"));

        phone.setText(PHONE);
        get.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return get.getText().toString().startsWith("重新获取");
            }
        });
        // "12a" holds a letter, so the code is refused on the screen without a server call.
        code.setText("12a");
        btnLogin.performClick();
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        // The agreement box starts checked; unchecking it stops the login.
        String right = server.lastSms(PHONE).replaceAll("\\D", "");
        // Picks a four-digit code that differs from the real one: if the SMS code is "0000" it
        // sends "1111", otherwise "0000".
        code.setText(right.equals("0000") ? "1111" : "0000");
        login.findViewById(R.id.agreement_check).performClick();
        btnLogin.performClick();
        assertEquals("请选择同意并遵守协议", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.agreement_check).performClick();
        btnLogin.performClick();
        // The server's refusal arrives later, so the test waits for its toast.
        waitFor(toast("验证码错误或已过期"));
        // The failed login leaves no token, the button enabled again and the screen open.
        assertEquals("", CustomerManager.instance().getToken());
        assertTrue(btnLogin.isEnabled());
        assertFalse(login.isFinishing());
        screen.destroy(); // ends the resend countdown's timer
    }

    @Test
    public void logoutFromSettingsEndsTheSession() throws Exception {
        String token = appLogin(PHONE);
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.tab_my).performClick();
        waitFor(shows(main, R.id.tx_phone, PHONE));
        main.findViewById(R.id.btn_myset).performClick();
        SettingActivity setting = next(main, SettingActivity.class);
        setting.findViewById(R.id.btn_quit).performClick();
        dialogButton(R.id.btn_right);
        waitFor(finishing(setting));
        assertEquals("", CustomerManager.instance().getToken());
        // After logout the server answers getCustomer on the old token with code 1, so the session
        // ended there too.
        assertEquals(1, call(token, "getCustomer").get("code").getAsInt());
        // Home again; its account tab now sends the user to login.
        waitFor(started(setting));
        MainActivity home = next(setting, MainActivity.class);
        home.findViewById(R.id.tab_my).performClick();
        next(home, LoginActivity.class);
        // The account tab left open sends its wallet to login alone; its settings need no login.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops the starts of home that the expired token's replies made
        }
        // Of these two taps, only the wallet goes to login; settings open without one.
        main.findViewById(R.id.ll_my_wallet).performClick();
        main.findViewById(R.id.btn_myset).performClick();
        List<String> opened = new ArrayList<String>();
        // Collects every start the two taps made, and sorting them makes the check independent of
        // their order.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            opened.add(i.getComponent().getClassName());
        }
        Collections.sort(opened);
        assertEquals(Arrays.asList(LoginActivity.class.getName(), SettingActivity.class.getName()), opened);
    }
}
