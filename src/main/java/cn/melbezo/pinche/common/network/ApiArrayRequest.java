/*
 * Turns the "data" value of an API response into a list of objects of the class given to the
 * constructor, using Gson on each element. When a JSON key is set, the list is read from that
 * field of a JSON object; otherwise the value itself must be an array.
 */
package cn.melbezo.pinche.common.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiArrayRequest<T> extends ApiRequest<ArrayList<T>> {

    /**
     * Gson target type for each array element.
     */
    private Class<T> mTargetClass;
    /**
     * Optional field name holding the array; empty or null means the "data" value is the array
     * itself.
     */
    private String jsonkey;

    public void setJsonKey(String key) {
        this.jsonkey = key;
    }

    public ApiArrayRequest(Class<T> cls, Method method) {
        super(method);
        this.mTargetClass = cls;
    }

    @Override
    protected ArrayList<T> processJsonResponse(Object response) {
        // The list is returned even when parsing stops partway, so it keeps the elements already
        // parsed and is empty on a null response.
        ArrayList<T> result = new ArrayList<T>();
        if (response != null) {
            try {
                Gson gson = new Gson();

                JSONArray jsonArray;
                if (!TextUtils.isEmpty(jsonkey)) {
                    JSONObject jo = (JSONObject) response;
                    jsonArray = jo.getJSONArray(jsonkey);
                } else {
                    jsonArray = (JSONArray) response;
                }

                for (int idx = 0; idx < jsonArray.length(); idx++) {
                    // Each element must be a JSON object; a non-object element raises
                    // JSONException and ends the loop.
                    JSONObject json = jsonArray.getJSONObject(idx);

                    result.add(gson.fromJson(json.toString(), mTargetClass));
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
