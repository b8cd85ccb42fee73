/*
 * Prepares an ApiRequest for sending by building its URL from the configured API host and adding
 * shared device, app and token fields to the params. It signs those params and stores the
 * signature under "sign". GET requests get every field URL-encoded into the query string. Other
 * methods keep the plain URL and receive the params for the form body.
 */
package cn.melbezo.pinche.common.network;

import android.os.Build;

import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.manager.UpgradeManager;
import cn.melbezo.pinche.utils.EDJUtils;
import cn.melbezo.pinche.utils.PhoneFunc;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

public class BaseRequestFactory {

    public static void configRequest(ApiRequest request, String api, Hashtable<String, Object> params) {
        String url = AppProxyFactory.getProxy().getAppConfig().getApiHostUrl() + api;

        // The caller's table is changed in place, so any table passed in also gains the shared
        // fields and "sign".
        if (params == null) {
            params = new Hashtable<String, Object>();
        }

        // Hashtable rejects null values, so each of these getters must return non-null or put
        // throws.
        params.put("deviceId", PhoneFunc.getUdid());
        // Seconds since the epoch, e.g. 12345678 ms gives "12345".
        params.put("timestamp", "" + System.currentTimeMillis() / 1000);
        params.put("appVersion", UpgradeManager.getAppVersion());
        params.put("osName", "android");
        params.put("osVersion", "android " + Build.VERSION.RELEASE);
        params.put("modelName", Build.MODEL);
        params.put("token", CustomerManager.instance().getToken());
        CustomerManager.instance().getCustomer();


        // Computed before "sign" is added, so the signature covers every other field but not
        // itself.
        String sig = EDJUtils.toSortMD5(params);

        params.put("sign", sig);

        if (request.getMethod() == ApiRequest.Method.GET) {
            StringBuilder query = new StringBuilder();

            Enumeration<String> iterator = params.keys();

            // Hashtable enumeration order is unspecified; values are URL-encoded but keys are
            // appended as they are.
            while (iterator.hasMoreElements()) {
                String aKey = iterator.nextElement();
                Object aValue = params.get(aKey);

                try {
                    aValue = URLEncoder.encode(String.valueOf(aValue), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                query.append(aKey).append("=");
                query.append(aValue);
                if (iterator.hasMoreElements()) {
                    query.append("&");
                }
            }
            request.setUrl(url + "?" + query.toString());
        } else {
            request.setUrl(url);
            request.setParams(params);
        }

    }



    /**
     * Example: true gives "1" and false gives "0".
     */
    public static String boolToInt(boolean v) {
        return String.valueOf(v ? 1 : 0);
    }
}
