/*
 * Application proxy that keeps the Android context given to init and lazily creates one
 * NetworkManager from it. init must run before the first getNetworkManager call, because the
 * manager is built from whatever context is stored at that moment. The push manager and app config
 * are both returned as null here.
 */
package cn.melbezo.pinche.common.app;

import android.content.Context;

import cn.melbezo.pinche.common.network.INetworkManager;
import cn.melbezo.pinche.common.network.NetworkManager;
import cn.melbezo.pinche.common.push.IPushMessageManager;

/**
 *  应用代理对象
 */
public class AppProxy implements IAppProxy {

    private Context mContext;
    private NetworkManager mNetworkManager;

    public AppProxy() {
    }

    @Override
    public void init(Context ctx) {
        mContext = ctx;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public INetworkManager getNetworkManager() {
        // Lazy creation without synchronization; the first caller's stored context is the one the
        // manager keeps for good.
        if (mNetworkManager == null) {
            mNetworkManager = new NetworkManager(mContext);
        }
        return mNetworkManager;
    }

    @Override
    public IPushMessageManager getPushManager() {
        return null;
    }

    @Override
    public IAppConfig getAppConfig() {
        return null;
    }
}
