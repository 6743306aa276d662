/*
 * Acts as both a Volley listener and a LiveData holding a Resource of a list. It looks for a JSON
 * array directly under "body" or under "body.list". It converts that array into elements of the
 * given class and posts a success. Network failures and parse failures both post an error with no
 * data.
 */
package com.milevo.toast.file.repository;

import androidx.lifecycle.MutableLiveData;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.milevo.toast.file.network.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListLiveData<T extends List<E>, E> extends MutableLiveData<Resource<T>>
        implements Response.Listener<JSONObject>, Response.ErrorListener {

    private Class<E> elementClass;

    public ListLiveData(Class<E> elementClass) {
        this.elementClass = elementClass;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            JSONArray array = null;
            // The type of "body" is checked first because it can be an array itself or an object
            // that wraps the array.
            if (response.get("body") instanceof JSONArray) {
                array = response.getJSONArray("body");
            } else {
                Object body = response.getJSONObject("body").get("list");
                if (body instanceof JSONArray) {
                    array = response.getJSONObject("body").getJSONArray("list");
                }
            }

            // If "body" is an object with no array under "list", nothing is posted and observers
            // keep the previous value, such as loading.
            if (array != null) {
                postValue(Resource.success(JsonUtil.fromJsonArray(array, elementClass)));
            }
        } catch (Exception e) {
            postValue(Resource.error(new VolleyError(), null));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        postValue(Resource.error(error, null));
    }
}
