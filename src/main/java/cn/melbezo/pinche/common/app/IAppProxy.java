/*
 * Contract for the application proxy that supplies the context, network manager, push manager and
 * configuration.
 */
package cn.melbezo.pinche.common.app;

import android.content.Context;

import cn.melbezo.pinche.common.network.INetworkManager;
import cn.melbezo.pinche.common.push.IPushMessageManager;

/**
 * 代理对象接口
 */
public interface IAppProxy {

    void init(Context ctx);

    Context getContext();

    INetworkManager getNetworkManager();

    IPushMessageManager getPushManager();

    IAppConfig getAppConfig();
}
