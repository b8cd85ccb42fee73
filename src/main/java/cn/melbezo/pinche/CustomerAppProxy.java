/*
 * Gives the app's own AppProxy, which EDJApp registers as a class with AppProxyFactory; getProxy
 * returns the factory's instance cast to this type. It supplies an AppConfig as the IAppConfig, an
 * Otto event Bus, a shared Handler and lazily built image display options for driver avatars. On
 * init it registers an ApiRequest error filter class after the base initialization runs.
 */
package cn.melbezo.pinche;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import cn.melbezo.pinche.common.app.AppProxy;
import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.app.IAppConfig;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.otto.Bus;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class CustomerAppProxy extends AppProxy {

    /**
     * Handler() binds to the looper of whichever thread first loads this class, and every instance
     * shares it.
     */
    private static Handler sHandler = new Handler();
    private AppConfig mAppConfig = new AppConfig();
    private Bus mEventBus = new Bus();

    private static List<WeakReference<Activity>> sGlobalActivityStack = new LinkedList<WeakReference<Activity>>();

    private DisplayImageOptions mDriverHeadDisplayOptions;

    public static CustomerAppProxy getProxy() {
        // The cast throws ClassCastException if the factory holds a proxy of another class.
        return (CustomerAppProxy)AppProxyFactory.getProxy();
    }

    public Bus getEventBus() {
        return mEventBus;
    }

    public Handler getsHandler() {
        return sHandler;
    }

    @Override
    public void init(Context ctx) {
        // The base init runs first, then the error filter class is registered with ApiRequest.
        super.init(ctx);
        ApiRequest.registerErrorFilter(ApiRequestErrorFilterImpl.class);
    }

    @Override
    public IAppConfig getAppConfig() {
        return mAppConfig;
    }

    public DisplayImageOptions getDriverHeadDisplayOptions(){
        // Built on the first call and reused afterwards; the options cache avatars both in memory
        // and on disk.
        if(mDriverHeadDisplayOptions == null){
            mDriverHeadDisplayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }
        return  mDriverHeadDisplayOptions;
    }

     public static class ApiRequestErrorFilterImpl implements ApiRequest.ApiRequestErrorFilter {

            private  boolean mAlertLogout = false;

            @Override
            public boolean shouldFilterError(EDJError error) {
                // Returns false for every error, whatever its content.
                return false;
            }
       }

}
