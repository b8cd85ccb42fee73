/*
 * Sends ApiRequests through one Volley queue built for the given context. Each request is tagged,
 * given a 20-second timeout and no retries, so a single bulk cancel by tag stops them all.
 */
package cn.melbezo.pinche.common.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

public class NetworkManager implements INetworkManager{
    public static final String REQUEST_TAG = "EDJ_API_REQUEST_TAG";

    private RequestQueue mRequestQueue;

    public NetworkManager(Context ctx) {
        mRequestQueue = Volley.newRequestQueue(ctx);
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    @Override
    public void enqueueRequest(ApiRequest request) {
        // getRequest builds the Volley request at this point, so the URL, params and listener must
        // be set before enqueueing.
        JsonObjectRequest volleyRequest = request.getRequest();
        // Every request carries REQUEST_TAG, so cancelAllRequest reaches them all.
        volleyRequest.setTag(REQUEST_TAG);
        int SOCKET_TIMEOUT = 20000;
        int MAX_RETRIES = 0;
        // Zero retries and a zero backoff multiplier mean each call makes a single attempt that
        // times out after 20000 ms.
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT, MAX_RETRIES, 0));
        mRequestQueue.add(volleyRequest);
    }

    @Override
    public void cancelAllRequest() {
        // Only Volley's requests are canceled here; each ApiRequest's own canceled flag stays
        // unset.
        mRequestQueue.cancelAll(REQUEST_TAG);
    }
}
