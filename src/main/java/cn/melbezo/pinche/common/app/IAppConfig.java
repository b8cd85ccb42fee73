/*
 * Contract for API host, keys, HTTP timeout and app version used by requests.
 */
package cn.melbezo.pinche.common.app;

/**
 * 应用请求服务配置接口
 */
public interface IAppConfig {

    String getApiHostUrl();

    String getAppKey();

    String getSecureKey();

    int getHttpTimeout();

    String getAppVersion();
}
