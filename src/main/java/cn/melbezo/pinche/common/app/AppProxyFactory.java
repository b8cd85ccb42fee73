/*
 * Keeps one process-wide IAppProxy. registerProxy builds it through the no-argument constructor
 * and calls init with the context before storing it, so getProxy returns null until registration.
 */
package cn.melbezo.pinche.common.app;

import android.content.Context;

/**
 * 保存全局唯一的应用代理对象
 */
public class AppProxyFactory {

    private static IAppProxy sProxy;

    /**
     * 用无参构造函数创建代理类的实例，并以 ctx 初始化；之后 getProxy 返回它
     */
    public static void registerProxy(Context ctx, Class<? extends IAppProxy> cls) {
        try {
            IAppProxy proxy = cls.newInstance();
            proxy.init(ctx);
            // The proxy is stored only after init returns, so an exception from init leaves any
            // earlier proxy in place.
            sProxy = proxy;
        } catch (InstantiationException e) {
            // Reflection failures are rethrown unchecked, so an unusable class fails registration
            // at once.
            throw new RuntimeException("cannot create app proxy " + cls.getName(), e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("cannot create app proxy " + cls.getName(), e);
        }
    }

    /**
     * registerProxy 之前为 null
     */
    public static IAppProxy getProxy() {
        return sProxy;
    }
}
