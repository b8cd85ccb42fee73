/*
 * Error for a transport failure, keeping the VolleyError so callers can inspect it.
 */
package cn.melbezo.pinche.common.network;

import com.android.volley.VolleyError;

public class EDJNetworkError extends EDJError {
    private VolleyError mVolleyError;

    public EDJNetworkError(VolleyError error) {
        mVolleyError = error;
    }

    public VolleyError getVolleyError() {
        return mVolleyError;
    }
}
