/*
 * Receives the outcome of a token upload or unbind; failures carry the exception.
 */
package cn.melbezo.pinche.common.push;

public interface PushDeviceTokenBinderListener {

    public void onUploadDeviceTokenSuccess();

    public void onUploadDeviceTokenFailed(Exception exception);

    public void onUnbindDeviceTokenSuccess();

    public void onUnbindDeviceTokenFailed(Exception exception);

}
