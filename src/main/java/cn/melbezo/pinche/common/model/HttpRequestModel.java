/*
 * Model that loads data through a single API request created by the subclass. loadData cancels any
 * request still in flight, builds a new one, attaches an inner listener, queues it on the proxy's
 * network manager and then reports the load start. The inner listener sends success and failure
 * back to onLoadSuccess and onLoadFailed, which clear the stored request before notifying
 * listeners.
 */
package cn.melbezo.pinche.common.model;

import cn.melbezo.pinche.common.app.AppProxyFactory;
import cn.melbezo.pinche.common.network.ApiRequest;
import cn.melbezo.pinche.common.network.EDJError;

/**
 * 基于Http Request的Model定义
 */
public abstract class HttpRequestModel extends AbstractModel {

    private ApiRequest<?> mApiRequest;

    @Override
    public void loadData() {
        super.loadData();
        // Only one request is kept; a repeated loadData cancels the earlier one so it cannot
        // deliver a late result.
        if (mApiRequest != null) {
            mApiRequest.cancel();
            mApiRequest = null;
        }
        // The subclass factory must return a non-null request, since setListener is called on it
        // at once.
        mApiRequest = onCreateLoadDataRequest();
        mApiRequest.setListener(new ApiRequestListenerImpl());
        AppProxyFactory.getProxy().getNetworkManager().enqueueRequest(mApiRequest);
        notifyModelStartLoad();
    }

    @Override
    public void cancelLoad() {
        super.cancelLoad();
        if (mApiRequest != null) {
            mApiRequest.cancel();
            mApiRequest = null;
        }
    }

    protected void onLoadSuccess(Object response) {
        // Clearing the request first means a later cancelLoad will not cancel a request that has
        // already finished.
        mApiRequest = null;
        notifyModelFinishLoad();
    }

    protected void onLoadFailed(EDJError error) {
        mApiRequest = null;
        notifyModelLoadFailed(error);
    }

    /**
     * Called on each loadData to build a fresh request.
     */
    protected abstract ApiRequest onCreateLoadDataRequest();

    private class ApiRequestListenerImpl implements ApiRequest.ApiRequestListener {

        public ApiRequestListenerImpl() {
        }

        @Override
        public void onRequestSuccess(Object response) {
            onLoadSuccess(response);
        }

        @Override
        public void onRequestError(EDJError error) {
            onLoadFailed(error);
        }

    }
}
