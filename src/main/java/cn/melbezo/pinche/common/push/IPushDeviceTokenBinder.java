/*
 * Registers or unregisters a push device token with a server, cancels the running request, and
 * holds one listener for results.
 */
package cn.melbezo.pinche.common.push;

/**
 * 推送设备的绑定
 */

public interface IPushDeviceTokenBinder {

    public void uploadDeviceToken(String deviceToken);

    public void unbindDeviceToken(String deviceToken);


    public void cancelProcess();


    public PushDeviceTokenBinderListener getListener();
    public void setListener(PushDeviceTokenBinderListener listener);

}
