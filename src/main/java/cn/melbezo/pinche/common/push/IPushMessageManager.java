/*
 * Gives access to the push token binder, the message handler and the current device token.
 */
package cn.melbezo.pinche.common.push;

public interface IPushMessageManager {

    public IPushDeviceTokenBinder getDeviceTokenBinder();

    public IPushMessageHandler getPushMessageHandler();

    public String getDeviceToken();
}
