package com.milevo.toast.file.network;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;

/**
 * Remote device endpoints on the api_url base.
 */
public enum ApiConfig$REMOTE_URL implements ApiEndpoint {
    REGISTER_DEVICE("v1/devices", false),
    /**
     * Same path as REGISTER_DEVICE. The two differ only in the flag getCacheUsable reports.
     */
    DEVICE("v1/devices", true),
    DEVICE_INFO("v1/devices/{id}", false),
    DEVICE_SEARCH("v1/devices/search", false),
    CHECK_CONNECTION("v1/devices/{id}/connection", false),
    SEND_MESSAGE("v1/message/send", false),
    MAKE_REPOSITORY("v1/repositories", false),
    REPOSITORY_START_MASSIVE_UPLOAD("v1/repositories/{id}/files", false),
    THUMBNAIL_SEARCH("v1/devices/{id}/thumbnails/search_v2", false),
    ;

    ApiConfig$REMOTE_URL(String subUrl, boolean isCacheable) {
        mUrl = AppApplication.appContext.getResources().getString(R.string.api_url) + subUrl;
        mCacheUsable = isCacheable;
    }

    @Override
    public boolean getCacheUsable() {
        return mCacheUsable;
    }

    @Override
    public String getURL() {
        return mUrl;
    }

    @Override
    public String getURL(String id) {
        // Replaces every "{id}". An id of null throws. Paths without "{id}" come back unchanged.
        return mUrl.replace("{id}", id);
    }

    private final String mUrl;
    private final boolean mCacheUsable;
}
