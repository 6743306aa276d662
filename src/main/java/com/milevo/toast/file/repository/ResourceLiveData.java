/*
 * LiveData that is also the Volley listener for a single parsed body. "body" is parsed as one
 * object or as an array into the given class. GatherResponse and MetaObject bodies then have their
 * hasTag flag computed from the user hash tags before a success is posted. Any exception during
 * parsing or post-processing posts an error with an empty VolleyError and no data.
 */
package com.milevo.toast.file.repository;

import androidx.lifecycle.MutableLiveData;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.object.MetaObjectConfig;
import com.milevo.toast.file.model.object.gather.GatherResponse;
import com.milevo.toast.file.network.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceLiveData<T> extends MutableLiveData<Resource<T>>
        implements Response.Listener<JSONObject>, Response.ErrorListener {

    private Class<T> elementClass;

    /**
     * Package-private, so instances are made inside this package, for example by LiveDataHolder.
     */
    ResourceLiveData(Class<T> elementClass) {
        this.elementClass = elementClass;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            Object body = null;
            Object response_body = response.get("body");
            if (response_body instanceof JSONObject) {
                body = JsonUtil.fromJsonObject((JSONObject) response_body, elementClass);
            } else {
                // Any body that is not a JSONObject is cast to JSONArray. A string or null body
                // throws here and lands in the error branch.
                body = JsonUtil.fromJsonArray((JSONArray) response_body, elementClass);
            }

            // 객체별 특별처리로 변경해야할듯
            if (elementClass == GatherResponse.class) {
                // Each child's hasTag is computed from its tag infos before those infos are
                // cleared. Swapping the two calls would always compute from null.
                for (MetaObject child : ((GatherResponse) body).getList()) {
                    child.setHasTag(MetaObjectConfig.hasUserHashTags(child));
                    child.setTagInfos(null);
                }
            } else if (elementClass == MetaObject.class) {
                ((MetaObject) body).setHasTag(MetaObjectConfig.hasUserHashTags(((MetaObject) body)));
            }

            // This cast is unchecked. A mismatched type surfaces in the observer, not here.
            postValue(Resource.success((T) body));
        } catch (Exception e) {
            postValue(Resource.error(new VolleyError(), null));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        postValue(Resource.error(error, null));
    }

}
