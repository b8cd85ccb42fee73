/*
 * Supplies one device id that is cached after the first lookup. init must run first, since getUdid
 * reads settings and preferences through the stored application context.
 */
package cn.melbezo.pinche.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备标识
 */
public class PhoneFunc {

    private static final String SP_UDID = "cn.melbezo.pinche.SP_UDID";

    private static Context sContext;
    private static String sUdid;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * 稳定的设备 id：ANDROID_ID；没有时用一次生成并存入 SharedPreferences 的随机 UUID
     */
    public static synchronized String getUdid() {
        // The method is synchronized so that two first calls cannot each generate and store a
        // different UUID; later calls return the cached value.
        if (!TextUtils.isEmpty(sUdid)) {
            return sUdid;
        }
        String id = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            SharedPreferences sp = sContext.getSharedPreferences("pinche_new", Context.MODE_PRIVATE);
            id = sp.getString(SP_UDID, null);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                // commit writes synchronously, so the UUID is on disk before it is returned and a
                // later process start reads the same one.
                sp.edit().putString(SP_UDID, id).commit();
            }
        }
        sUdid = id;
        return sUdid;
    }
}
