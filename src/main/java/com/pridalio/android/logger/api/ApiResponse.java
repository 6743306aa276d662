/*
 * Parses the collector's JSON reply once, in the constructor, into an overall success flag, a
 * result code, a message and a list of per-log ApiResultItem wrappers. Only header and
 * header.isSuccessful are required. Without them the constructor throws JSONException, which
 * ApiClient reports as INVALID_RESPONSE.
 */
package com.pridalio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The collector's answer: {"header": {"isSuccessful", "resultCode", "resultMessage"},
 * "body": {"data": {"resultList": [...]}}}.
 */
public final class ApiResponse {

    private final boolean success;
    private final int code;
    private final String message;
    @Nullable
    private final List<ApiResultItem> items;

    ApiResponse(@NonNull String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        JSONObject header = json.getJSONObject("header");
        this.success = header.getBoolean("isSuccessful");
        // Missing code and message default to 0 and "".
        this.code = header.optInt("resultCode", 0);
        this.message = header.optString("resultMessage", "");
        // A missing body or a missing data both leave data null, so an absent section never
        // throws.
        JSONObject data = json.optJSONObject("body") == null ? null : json.getJSONObject("body").optJSONObject("data");
        JSONArray list = data == null ? null : data.optJSONArray("resultList");
        // Null tells an answer with no resultList apart from one with an empty list, which gives
        // an empty list.
        if (list == null) {
            this.items = null;
        } else {
            this.items = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                // Entries that are not objects are skipped, so [{...}, 5, {...}] gives two items
                // and item indexes can differ from resultList positions.
                JSONObject item = list.optJSONObject(i);
                if (item != null) {
                    items.add(new ApiResultItem(item));
                }
            }
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** Null when the answer has no result list. */
    @Nullable
    public List<ApiResultItem> getItems() {
        return items;
    }
}
