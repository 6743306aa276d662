package com.milevo.toast.file.network;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;

public enum ApiConfig$META_SERVICE_URL {
    GOOGLE("oauth/google", false),
    DROPBOX("oauth/dropbox", false),
    ONEDRIVE("oauth/onedrv", false),
    TERMINATE("join/terminate", false),
    ;

    /**
     * The query string is chosen by the sub path, so only TERMINATE gets no popup and os
     * parameters.
     */
    ApiConfig$META_SERVICE_URL(String subUrl, boolean isCacheUsable) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(AppApplication.appContext.getString(R.string.drive_url));
        urlBuilder.append(subUrl);
        // terminate 가 아닌 경우에만 popup, os 파라미터를 붙인다.
        if (!subUrl.contains("terminate")) {
            urlBuilder.append("?popup=true").append("&os=").append("android");
        }
        mFullUrl = urlBuilder.toString();
        mCacheUsable = isCacheUsable;
    }

    /**
     * Matching ignores case and checks google, then "one", then dropbox. Example: "OneDrive" gives
     * ONEDRIVE. Unmatched names fall back to GOOGLE, and null throws.
     */
    public static String getServiceAddUrl(String service) {
        String lowerService = service.toLowerCase();

        if (lowerService.contains("google"))
            return GOOGLE.mFullUrl;

        if (lowerService.contains("one"))
            return ONEDRIVE.mFullUrl;

        if (lowerService.contains("dropbox"))
            return DROPBOX.mFullUrl;

        return GOOGLE.mFullUrl;
    }

    public String getFullUrl() {
        return mFullUrl;
    }

    private final String mFullUrl;
    private final boolean mCacheUsable;
}
