/*
 * Parses the response's "data" object into one instance of the given class with Gson. A set key
 * selects a nested object; when the key is unset or the object lacks it, the whole object is
 * parsed. A null response gives null.
 */
package cn.melbezo.pinche.common.network;

import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiObjectRequest<T> extends ApiRequest<T> {

    private Class<T> mTargetClass;
    private String jsonKey;

    public void setJsonKey(String key) {
        this.jsonKey = key;
    }

    public ApiObjectRequest(Class<T> cls, Method method) {
        super(method);
        this.mTargetClass = cls;
    }

    @Override
    protected T processJsonResponse(Object response) {
        T result = null;
        Gson gson = new Gson();
        JSONObject jsonObject = (JSONObject) response;
        if (response != null) {
            // Example with key "user": {"user":{...}} parses the inner object, while {"id":1} has
            // no "user" field and is parsed whole.
            if (TextUtils.isEmpty(jsonKey) || !jsonObject.has(jsonKey)) {
                result = gson.fromJson(response.toString(), mTargetClass);
            } else {
                try {
                    JSONObject jObject = jsonObject.getJSONObject(jsonKey);
                    if (jObject != null) {
                        result = gson.fromJson(jObject.toString(), mTargetClass);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
