package com.milevo.toast.file.network;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.push.PushType;

/**
 * Push endpoints on the api_url base. Only SEND_PUSH carries a {type} placeholder.
 */
public enum ApiConfig$PUSH_URL {
    REGISTER_TOKEN("v2/push-token"),
    CONFIG("v2/me/notification/config"),
    SEND_PUSH("v1/message/push/send/{type}"),
    ;

    private final String mCompleteUrl;

    ApiConfig$PUSH_URL(String subUrl) {
        this.mCompleteUrl = AppApplication.appContext.getResources().getString(R.string.api_url) + subUrl;
    }

    public String getURL() {
        return mCompleteUrl;
    }

    /**
     * The placeholder is filled with pushType.getType(). Other constants come back unchanged.
     */
    public String getURL(PushType pushType) {
        return mCompleteUrl.replace("{type}", pushType.getType());
    }
}
