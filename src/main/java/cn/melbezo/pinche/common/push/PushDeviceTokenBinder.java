/*
 * Sends token upload and unbind requests, built by subclasses, through the app's network manager
 * and passes each outcome to a single listener. Only the most recent request is kept, so
 * cancelProcess can cancel it. Both the upload and the unbind go through the same field, so
 * cancelling affects whichever one was sent last.
 */
package cn.melbezo.pinche.common.push;

import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiJsonRequest;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;

import org.json.JSONObject;

/*
*
*  上传Token, Cancel Task
*
* */
public abstract class PushDeviceTokenBinder implements IPushDeviceTokenBinder {

    /**
     * Receives every upload and unbind outcome; it may be null.
     */
    private PushDeviceTokenBinderListener mListener;
    /**
     * The latest request sent, or null after a cancel.
     */
    private ApiJsonRequest mApiRequest;


    //----------------------------------------------

    @Override
    public void uploadDeviceToken(String deviceToken) {
        // Overwrites the previous reference without cancelling it; callers in the manager call
        // cancelProcess first.
        mApiRequest = createUploadTokenRequest(deviceToken);
        mApiRequest.setListener(new UploadTokenApiRequestListenerImpl());
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(mApiRequest);
    }

    @Override
    public void unbindDeviceToken(String deviceToken) {
        mApiRequest = createUnbindDeviceTokenRequest(deviceToken);
        mApiRequest.setListener(new UnbindTokenApiRequestListenerImpl());
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(mApiRequest);
    }


    @Override
    public void cancelProcess() {
        // Nulling the field after cancel makes a second call do nothing.
        if (mApiRequest != null) {
            mApiRequest.cancel();
            mApiRequest = null;
        }
    }

    @Override
    public PushDeviceTokenBinderListener getListener(){
        return mListener;
    }

    @Override
    public void setListener(PushDeviceTokenBinderListener listener){
        mListener = listener;
    }

    //----------------------------------------------

    protected abstract ApiJsonRequest createUploadTokenRequest(String deviceToken);

    /**
     * Subclasses supply the endpoint and body; the returned request must be non-null, because
     * setListener is called on it directly.
     */
    protected abstract ApiJsonRequest createUnbindDeviceTokenRequest(String deviceToken);

    // -----------------------------------------------
    private class UploadTokenApiRequestListenerImpl implements ApiRequest.ApiRequestListener<JSONObject> {
        @Override
        public void onRequestSuccess(JSONObject data) {
            // With no listener set, the result is dropped silently.
            if (getListener() != null) {
                getListener().onUploadDeviceTokenSuccess();
            }
        }

        @Override
        public void onRequestError(EDJError error) {
            if (getListener() != null) {
                // The EDJError is passed on as the listener's Exception argument.
                getListener().onUploadDeviceTokenFailed(error);
            }
        }
    }

    private class UnbindTokenApiRequestListenerImpl implements ApiRequest.ApiRequestListener<JSONObject> {
        @Override
        public void onRequestSuccess(JSONObject product) {
            if (getListener() != null) {
                getListener().onUnbindDeviceTokenSuccess();
            }
        }

        @Override
        public void onRequestError(EDJError error) {
            if (getListener() != null) {
                getListener().onUnbindDeviceTokenFailed(error);
            }
        }
    }

}
