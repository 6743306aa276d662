package com.milevo.toast.file.network;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;

/**
 * GATHER is the only constant, so the no-argument getURL always throws. Callers must use
 * getURL(type).
 */
public enum ApiConfig$GATHER_URL implements ApiEndpoint {
    GATHER("v2/files/virtual-list", true),
    ;

    ApiConfig$GATHER_URL(String subUrl, boolean isCacheUsable) {
        mCompleteUrl = AppApplication.appContext.getResources().getString(R.string.api_url) + subUrl;
        mCacheUsable = isCacheUsable;
    }

    @Override
    public boolean getCacheUsable() {
        return mCacheUsable;
    }

    @Override
    public String getURL() {
        if (this == GATHER) {
            throw new RuntimeException("This method must be used with GATHER_COUNT!!!");
        }
        return mCompleteUrl;
    }

    @Override
    public String getURL(String type) {
        // type must not be null. "recent" turns ".../virtual-list" into ".../recent/virtual-list".
        // Any other value returns the base URL.
        if (type.equals("recent")) {
            return mCompleteUrl.replace("/virtual-list", "/recent/virtual-list");
        } else {
            return mCompleteUrl;
        }
    }

    private final String mCompleteUrl;
    private final boolean mCacheUsable;
}
