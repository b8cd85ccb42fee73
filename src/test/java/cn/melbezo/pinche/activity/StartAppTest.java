/*
 * Walks the launch path from the splash screen under Robolectric. A first run goes through the
 * guide pages, the identity choice and the read-me before reaching home, while a later launch
 * after a login waits on the splash and then opens home directly. Home is checked by which tab
 * fragment is visible, since tabs are hidden rather than removed, and by the login intents started
 * while the user is logged out. A third test leaves home while the my tab's car owner check is
 * still pending.
 */
package cn.melbezo.pinche.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melbezo.pinche.AppTestBase;
import cn.melbezo.pinche.R;
import cn.melbezo.pinche.fragment.MyFragment;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.fragment.PincheFragment_Customer;
import cn.melbezo.pinche.fragment.PincheFragment_Driver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** Starting the app: splash, first-run guide, identity choice, read-me, and home with its tabs. */
public class StartAppTest extends AppTestBase {

    /** The tab fragment that is showing (the others are hidden, not removed). */
    private static Fragment shown(MainActivity main) {
        // Returns the first visible fragment and skips null slots in the manager's list; it gives
        // null while no tab is shown yet.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    /**
     * A condition for waitFor that turns true once the visible tab is an instance of c;
     * isInstance(null) is false, so it stays false while no tab shows.
     */
    private static Callable<Boolean> showing(final MainActivity main, final Class<?> c) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return c.isInstance(shown(main));
            }
        };
    }

    /**
     * Reads which drawable resource id the ImageView's drawable was created from, as recorded by
     * its shadow.
     */
    private static int image(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    /**
     * Takes the next activity started anywhere in the app and fails unless it is the login screen.
     * Each call consumes one entry of the shadow's queue, so successive calls see successive
     * starts.
     */
    private static Intent loginStarted() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void firstRunGoesThroughGuideIdentityAndReadMeToHome() throws Exception {
        WelcomeActivity splash = start(WelcomeActivity.class, null);
        // On a first run the splash finishes at once instead of waiting.
        assertTrue(splash.isFinishing());
        GuideInterfaceActivity guide = next(splash, GuideInterfaceActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        ViewGroup dots = (ViewGroup) guide.findViewById(R.id.guide_interface_layout);
        assertEquals(4, pager.getAdapter().getCount());
        // The dot row marks the current guide page. Dot 0 is green on entry; after jumping to page
        // 3 of 4, the last dot is green and the first is grey.
        assertEquals(R.drawable.intropage_dotgreeen, image(dots.getChildAt(0)));
        pager.setCurrentItem(3);
        assertEquals(R.drawable.intropage_dotgreeen, image(dots.getChildAt(3)));
        assertEquals(R.drawable.intropage_dotgrey, image(dots.getChildAt(0)));
        // The start button sits on the last guide page, so it is looked up through the pager once
        // page 3 is current.
        pager.findViewById(R.id.btn_start).performClick();

        IdentitySelectActivity identity = next(guide, IdentitySelectActivity.class);
        identity.findViewById(R.id.btn_impassenger).performClick();
        assertTrue(identity.isFinishing());
        MainActivity main = next(identity, MainActivity.class);
        // For a first-time passenger, home opens the read-me on top of itself, with the passenger
        // guide image.
        ReadMeActivity readMe = next(main, ReadMeActivity.class);
        assertEquals(R.drawable.numorder_passenger, image(readMe.findViewById(R.id.layout_guide)));
        readMe.findViewById(R.id.btn_havealook).performClick();
        assertTrue(readMe.isFinishing());
        // Leaving the read-me starts MainActivity again, not just finish.
        assertEquals(MainActivity.class.getName(), shadowOf(readMe).getNextStartedActivity().getComponent().getClassName());

        // Home as a passenger: the passenger page, its banner holding the stub server's promotions
        // for everyone and for passengers (2 of 3), and "登录" in the title bar while logged out.
        waitFor(showing(main, PincheFragment_Customer.class));
        final ViewGroup banner = (ViewGroup) main.findViewById(R.id.viewGroup);
        // The banner fills asynchronously; exactly two children means both passenger promotions
        // have arrived.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return banner.getChildCount() == 2;
            }
        });
        assertTrue(texts(main.getWindow().getDecorView()).containsAll(Arrays.asList(
                "登录", "北京", "当前订单", "我要上班", "我要回家", "拼车", "订单", "我的")));

        // The city button opens the city list in a popup.
        main.getBtnRight().performClick();
        // The popup is read from the application's shadow as the latest popup window, and it must
        // be showing.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // Logged out, the orders tab and the ride buttons go to login, naming where to go after.
        main.findViewById(R.id.tab_historyorder).performClick();
        Intent login = loginStarted();
        // The login intent carries the tab to return to as btnId, under the action gofragment.
        assertEquals("gofragment", login.getAction());
        assertEquals(R.id.tab_historyorder, login.getIntExtra("btnId", 0));
        main.findViewById(R.id.btn_gotowork).performClick();
        // The ride buttons pass the activity class to open after login as a serializable extra,
        // rather than a tab id.
        assertEquals(WorkActivity.class, loginStarted().getSerializableExtra("actionClass"));
        // Being sent to login leaves the shown tab unchanged.
        assertTrue(showing(main, PincheFragment_Customer.class).call());

        // The title bar's switch turns the user into a car owner: the car owner's page shows.
        main.getSwitch().getRightButton().performClick();
        // The fragment swap is asynchronous, so the test waits for the car owner's page before
        // clicking on it.
        waitFor(showing(main, PincheFragment_Driver.class));
        main.findViewById(R.id.btn_route_publish_new).performClick();
        assertEquals(RouteEditeActivity.class, loginStarted().getSerializableExtra("actionClass"));
        // The left button of the switch returns to the passenger page.
        main.getSwitch().getLeftButton().performClick();
        waitFor(showing(main, PincheFragment_Customer.class));
    }

    @Test
    public void laterLaunchGoesStraightHome() throws Exception {
        WelcomeActivity first = start(WelcomeActivity.class, null);
        // The first launch's guide start is consumed here, so later checks only see starts from
        // the second launch.
        assertEquals(GuideInterfaceActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        appLogin("13800000051");

        // The second launch keeps the splash for one second, then opens home.
        ActivityController<WelcomeActivity> launch = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity splash = launch.get();
        // Unlike a first run, this splash is not finishing right away, and it shows an image.
        assertFalse(splash.isFinishing());
        assertTrue(((ImageView) splash.findViewById(R.id.img_splash)).getDrawable() != null);
        waitFor(finishing(splash));
        MainActivity main = next(splash, MainActivity.class);
        // On a later launch home starts nothing further, in particular no read-me.
        assertNull(shadowOf(main).getNextStartedActivity());
        waitFor(showing(main, PincheFragment_Customer.class));
        // The left title-bar button, which showed 登录 while logged out, is gone once logged in.
        assertEquals(View.GONE, main.getBtnLeft().getVisibility());

        // Logged in, the "my" tab opens with the user's phone.
        main.findViewById(R.id.tab_my).performClick();
        // The phone number can fill in after an answer arrives, so the test waits for the
        // logged-in number itself.
        waitFor(shows(main, R.id.tx_phone, "13800000051"));
        assertTrue(showing(main, MyFragment.class).call());
        assertEquals("我的", main.getTextTitle().getText().toString());
        // The identity switch is hidden on the my tab.
        assertEquals(View.GONE, main.getSwitch().getVisibility());

        // Left and opened again in the same process: the next splash's bitmap is still drawable.
        launch.pause().stop().destroy();
        // After the previous splash has been destroyed, a new splash in the same process must show
        // a bitmap that has not been recycled.
        WelcomeActivity again = start(WelcomeActivity.class, null);
        assertFalse(((BitmapDrawable) ((ImageView) again.findViewById(R.id.img_splash)).getDrawable()).getBitmap().isRecycled());
    }

    /**
     * Leaving home while the my tab's car owner check is pending must keep the late answer and
     * must not fail.
     */
    @Test
    public void myTabLeftBeforeItsAnswersArrive() throws Exception {
        appLogin("13800000052");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.tab_my).performClick();
        // The first visit to the my tab asks for the car owner check, and the test waits for its
        // answer to be held.
        waitFor(driverCheck(0));
        // Back on the tab it asks again for the car owner check; the user leaves before the answer,
        // which is still kept.
        CustomerManager.instance().setDriverCheck(null);
        // Pausing and resuming re-enters the tab, which asks again because the held answer was
        // just cleared.
        home.pause().resume();
        // Home is destroyed before that second answer can arrive.
        home.pause().stop().destroy();
        // The late answer is still stored, even though its screen is gone.
        waitFor(driverCheck(0));
        settle();
    }
}
