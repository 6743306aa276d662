/*
 * Static helpers for repository calls that do not use LiveData. toVolleyError wraps any throwable
 * as a VolleyError. parseBody turns a response's "body" into the requested class and applies the
 * same hash-tag post-processing as ResourceLiveData.
 */
package com.milevo.toast.file.repository;

import com.android.volley.VolleyError;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.object.MetaObjectConfig;
import com.milevo.toast.file.model.object.gather.GatherResponse;
import com.milevo.toast.file.network.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseUtils {

    public static VolleyError toVolleyError(Throwable throwable) {
        String message = throwable != null ? throwable.getMessage() : null;
        // A null throwable or a null message falls back to the string form of 921.
        if (message == null) {
            message = String.valueOf(921);
        }

        // A null throwable gives an error with a message but no cause.
        return throwable != null ? new VolleyError(message, throwable) : new VolleyError(message);
    }

    /**
     * Throws instead of posting. Missing keys, a non-object and non-array body, or parse failures
     * reach the caller as exceptions.
     */
    public static <T> T parseBody(JSONObject response, Class<T> jsonClass) throws Exception {
        Object json = response.get("body");
        Object body;
        if (json instanceof JSONObject) {
            body = JsonUtil.fromJsonObject((JSONObject) json, jsonClass);
        } else {
            body = JsonUtil.fromJsonArray((JSONArray) json, jsonClass);
        }

        // 객체별 특별처리로 변경해야할듯
        if (jsonClass == GatherResponse.class) {
            // hasTag must be computed from the tag infos before they are cleared, or it would
            // always see null.
            for (MetaObject child : ((GatherResponse) body).getList()) {
                child.setHasTag(MetaObjectConfig.hasUserHashTags(child));
                child.setTagInfos(null);
            }
        } else if (jsonClass == MetaObject.class) {
            ((MetaObject) body).setHasTag(MetaObjectConfig.hasUserHashTags(((MetaObject) body)));
        }

        // The cast is unchecked. A wrong class shows up only where the result is used.
        return (T) body;
    }


}
