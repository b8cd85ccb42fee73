/*
 * Wraps a Volley JSON request for one API call and turns its reply into a typed result for a
 * listener. The URL, params and method are set first (see BaseRequestFactory), then getRequest
 * builds the Volley request with inner listeners. A reply is routed by its "code" field. Code 0
 * hands "data" to the subclass's processJsonResponse and calls back success. Other codes, and
 * transport failures, become errors that pass through the cancel flag and a static error filter
 * shared by all requests.
 */
package cn.melbezo.pinche.common.network;

import cn.melbezo.pinche.manager.CustomerManager;
import cn.melbezo.pinche.utils.Logger;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public abstract class ApiRequest<T> {
    public static final String TAG = "ApiRequest";
    private Method mMethod;
    private String mUrl;
    private Map<String, Object> mParams;
    JsonObjectRequest mRequest;
    private ApiRequestListener<T> mListener;
    private boolean mCanceled;
    /**
     * One filter for all requests of every type; registering again replaces it, and null lets
     * every error through.
     */
    private static ApiRequestErrorFilter sErrorFilter;

    /**
     * The class needs a no-argument constructor; if instantiation fails, the stack trace is
     * printed and the previous filter stays.
     */
    public static void registerErrorFilter(Class cls) {
        try {
            sErrorFilter = (ApiRequestErrorFilter) cls.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public ApiRequest(Method method) {
        mMethod = method;
    }

    public Method getMethod() {
        return mMethod;
    }

    public void setMethod(Method method) {
        mMethod = method;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public Map<String, Object> getParams() {
        return mParams;
    }

    public void setParams(Map<String, Object> params) {
        this.mParams = params;
    }

    /**
     * Built once and cached, so later changes to the URL, params or method do not affect an
     * already built request.
     */
    JsonObjectRequest getRequest() {
        if (mRequest == null) {
            Response.Listener<JSONObject> listener = new VolleyListenerImpl();
            Response.ErrorListener errorListener = new VolleyErrorListenerImpl();
            int httpMethod;
            // Only GET maps to GET; any other Method value is sent as POST.
            if (getMethod() == Method.GET) {
                httpMethod = Request.Method.GET;
            } else {
                httpMethod = Request.Method.POST;
            }

            mRequest = new VolleyJsonObjectRequest(httpMethod, getUrl(), getParams(),
                    listener, errorListener);

            // The query string carries the token and signature, so only the path is logged
            String originUrl = mRequest.getOriginUrl();
            if (originUrl != null && originUrl.indexOf('?') >= 0) {
                originUrl = originUrl.substring(0, originUrl.indexOf('?'));
            }
            Logger.d("make request:" + getMethod() + "," + originUrl);
        }

        return mRequest;
    }

    public ApiRequestListener<T> getListener() {
        return mListener;
    }

    public void setListener(ApiRequestListener<T> listener) {
        this.mListener = listener;
    }

    /**
     * The flag makes notifySuccess and notifyError drop callbacks that still arrive. mRequest must
     * already exist, which getRequest (called by enqueueRequest) ensures.
     */
    public void cancel() {
        mCanceled = true;
        mRequest.cancel();
    }

    public boolean isCanceled() { return mCanceled; }


    /**
     * Decodes the server's error body as UTF-8 only for the log line, then reports the failure as
     * an EDJNetworkError.
     */
    private class VolleyErrorListenerImpl implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            StringBuffer sb = new StringBuffer();
            if (error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    sb.append(new String(error.networkResponse.data, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            Logger.d("error:" + error + ",response:" + sb.toString());

            EDJNetworkError networkError = new EDJNetworkError(error);
            notifyError(networkError);
        }
    }

    /**
     * The error is dropped if the request is canceled, has no listener, or the registered filter
     * returns true for it.
     */
    protected void notifyError(EDJError error) {
        if (!isCanceled()) {

            if (getListener() != null && !(sErrorFilter != null && sErrorFilter.shouldFilterError(error))) {
                getListener().onRequestError(error);

                if (error != null) {
                    try {
                        boolean isApiError = error instanceof EDJApiError;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    protected void notifySuccess(T response) {
        if (!isCanceled() && getListener() != null) {
            getListener().onRequestSuccess(response);
        }
    }

    private class VolleyListenerImpl implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            Logger.d("json response:" + response);

            handleJsonResponse(response);
        }
    }

    private void handleJsonResponse(JSONObject response) {
        if (response != null) {
            // A missing "code" defaults to -19999, which is neither 0, 1 nor 19999, so it goes to
            // the API-error branch; a code of exactly 19999 produces no callback.
            int errorCode = response.optInt("code", -19999);
            if (errorCode == 0) {
                // Absent or JSON-null "data" both reach the subclass as null.
                T data = processJsonResponse(response.isNull("data") ? null : response.opt("data"));
                notifySuccess(data);
            } else if (errorCode == 1) {
                // Code 1 goes to CustomerManager instead of the listener, so this request receives
                // neither success nor error.
                CustomerManager.instance().notifyTokenExpired();
            } else if (errorCode != 19999){
                String errorMessage = response.optString("message");
                EDJError error = new EDJApiError(errorCode, errorMessage);
                notifyError(error);
            }
        }
    }

    /**
     * Receives the raw "data" value, which is null when the field is absent or JSON null.
     */
    protected abstract T processJsonResponse(Object response);

    public interface ApiRequestListener<T> {
        void onRequestSuccess(T result);

        void onRequestError(EDJError error);
    }

    public enum Method {
        GET,
        POST
    }

    public static interface ApiRequestErrorFilter {
        public boolean shouldFilterError(EDJError error);
    }

    /**
     * Sends params as a form-encoded body instead of the JSON body the parent class would send,
     * which is why null is passed as its JSON argument.
     */
    public class VolleyJsonObjectRequest extends JsonObjectRequest {
        private Map<String, String> mHeaders;
        private Map<String, Object> mParams;

        public VolleyJsonObjectRequest(int method, String url, Map<String, Object> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, (JSONObject) null, listener, errorListener);
            mParams = params;
        }

        public VolleyJsonObjectRequest(String url, Map<String, Object> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(url, null, listener, errorListener);
            mParams = params;
        }

        @Override
        public String getBodyContentType() {
            return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
        }

        @Override
        public byte[] getBody() {
            // A null or empty map gives no body, as with GET requests whose params were put into
            // the URL.
            return mParams != null && mParams.size() > 0 ? encodeParameters(mParams, getParamsEncoding()) : null;
        }

        /**
         * Example: {"a":"x y","b":2} gives "a=x+y&b=2&", in the map's iteration order, with a
         * trailing separator.
         */
        private byte[] encodeParameters(Map<String, Object> params, String paramsEncoding) {
            StringBuilder encodedParams = new StringBuilder();
            try {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(String.valueOf(entry.getValue()), paramsEncoding));
                    encodedParams.append('&');
                }
                return encodedParams.toString().getBytes(paramsEncoding);
            } catch (UnsupportedEncodingException uee) {
                throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
            }
        }
    }

    @Override
    public String toString() {
        return "ApiRequest{" +
                ", mMethod=" + mMethod +
                ", mUrl='" + mUrl + "\'\'" +
                '}';
    }
}
