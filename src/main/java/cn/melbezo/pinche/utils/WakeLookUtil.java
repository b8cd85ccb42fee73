/*
 * Turns the screen on and dismisses the keyguard; both locks are created once and kept in static
 * fields. wakeUpScreen acquires the wake lock without a timeout, so it stays held until
 * releaseWakeLock is called. Both methods are synchronized because they share those fields.
 */
package cn.melbezo.pinche.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * 收到推送时点亮并解锁屏幕
 */
public class WakeLookUtil {

    private static PowerManager.WakeLock sWakeLock;
    private static KeyguardManager.KeyguardLock sKeyguardLock;

    @SuppressWarnings("deprecation")
    public static synchronized void wakeUpScreen(Context context) {
        Context app = context.getApplicationContext();
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        if (sWakeLock == null) {
            sWakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "pinche:wakeup");
            // The lock is not reference-counted: several acquire calls are undone by a single
            // release.
            sWakeLock.setReferenceCounted(false);
        }
        sWakeLock.acquire();

        KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        if (sKeyguardLock == null) {
            // The keyguard lock is created only once, so each later disable acts on that same lock
            // object.
            sKeyguardLock = km.newKeyguardLock("pinche");
        }
        sKeyguardLock.disableKeyguard();
    }

    /**
     * 释放点亮屏幕的锁（键盘锁保持解除，直到用户再次锁屏）
     */
    public static synchronized void releaseWakeLock(Context context) {
        if (sWakeLock != null && sWakeLock.isHeld()) {
            sWakeLock.release();
        }
    }
}
