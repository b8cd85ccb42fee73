/*
 * Passes the response's "data" value through unchanged as a JSONObject, or null when it is absent.
 */
package cn.melbezo.pinche.common.network;

import org.json.JSONObject;

public class ApiJsonRequest extends ApiRequest<JSONObject> {

    public ApiJsonRequest(Method method) {
        super(method);
    }

    @Override
    protected JSONObject processJsonResponse(Object response) {
        return (JSONObject) response;
    }
}
