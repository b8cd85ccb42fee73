/*
 * Tracks whether the app is in the foreground by counting pages that have started but not stopped,
 * and broadcasts to this app's package when the count rises from zero. The static helpers ask
 * EDJApp for its last activity and test its class, so they report which page is on top without
 * using the counter.
 */
package cn.melbezo.pinche.utils;

import android.content.Intent;

import cn.melbezo.pinche.EDJApp;
import cn.melbezo.pinche.activity.CarerCertificationActivity;
import cn.melbezo.pinche.activity.CouponActivity;
import cn.melbezo.pinche.activity.CustomerHeadSelectActivity;
import cn.melbezo.pinche.activity.CustomerOrderDetailActivity;
import cn.melbezo.pinche.activity.DriverOrderDetailActivity;
import cn.melbezo.pinche.activity.HasCommentDriverActivity;
import cn.melbezo.pinche.activity.MyWalletActivity;

/**
 * 前后台状态：按已 start 而未 stop 的页面计数
 */
public class BackgroundUtils {

    public static final String APP_ENTER_FOREGROUND_BROADCAST = "APP_ENTER_FOREGROUND_BROADCAST";

    private static BackgroundUtils sInstance;

    /**
     * Number of started pages; it never drops below zero, so an extra stop leaves it at 0.
     */
    private int mStartedCount = 0;

    public static synchronized BackgroundUtils getInstance() {
        if (sInstance == null) {
            sInstance = new BackgroundUtils();
        }
        return sInstance;
    }

    /**
     * 页面 onStart（isStart 为 true）或 onStop（false）时调用；从 0 到 1 时发出进入前台广播
     */
    public void dealAppRunState(String name, boolean isStart) {
        if (isStart) {
            mStartedCount++;
            // Only the move from 0 to 1 broadcasts. Switching pages sends nothing, because the
            // next page starts before the previous one stops.
            if (mStartedCount == 1) {
                Intent intent = new Intent(APP_ENTER_FOREGROUND_BROADCAST);
                intent.setPackage(EDJApp.getInstance().getPackageName());
                EDJApp.getInstance().sendBroadcast(intent);
            }
        } else if (mStartedCount > 0) {
            mStartedCount--;
        }
    }

    /**
     * 页面 onStop 时调用
     */
    public void dealAppRunState() {
        dealAppRunState("", false);
    }

    /**
     * True while at least one page is started.
     */
    public boolean isAppOnForeground() {
        return mStartedCount > 0;
    }

    /**
     * True when the last activity is a CustomerOrderDetailActivity; each helper below tests its
     * own activity class the same way.
     */
    public static boolean passengerOrderDetailOnForeground() {
        return EDJApp.getInstance().getLastActivity() instanceof CustomerOrderDetailActivity;
    }

    public static boolean driverOrderDetailOnForeground() {
        return EDJApp.getInstance().getLastActivity() instanceof DriverOrderDetailActivity;
    }

    public static boolean couponActivityOnForeground() {
        return EDJApp.getInstance().getLastActivity() instanceof CouponActivity;
    }

    public static boolean customerHeadSelectActivityOnForeground() {
        return EDJApp.getInstance().getLastActivity() instanceof CustomerHeadSelectActivity;
    }

    public static boolean orderCommetActivityOnForeground() {
        return EDJApp.getInstance().getLastActivity() instanceof HasCommentDriverActivity;
    }

    public static boolean myWalletActivityOnForeground() {
        return EDJApp.getInstance().getLastActivity() instanceof MyWalletActivity;
    }

    public static boolean carInfoActivityOnForeground() {
        return EDJApp.getInstance().getLastActivity() instanceof CarerCertificationActivity;
    }
}
