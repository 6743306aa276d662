package com.milevo.toast.file.network;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.util.UrlCodecUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.login.LoginConfig;

public enum ApiConfig$DOCUMENT_WEBVIEW_URL {
    WEB_URL("file/{objectId}/view");

    ApiConfig$DOCUMENT_WEBVIEW_URL(String url) {
        mCompleteUrl = AppApplication.appContext.getResources().getString(R.string.drive_url) + url;
    }

    /**
     * The whole drive URL is encoded after objectId is substituted, so it travels as one value
     * inside the bridge URL.
     */
    public String getUrl(String objectId) {
        String url = mCompleteUrl.replace("{objectId}", objectId);
        url = UrlCodecUtils.urlEncodeWithCharset(url, "utf-8");

        // The login id is encoded as well. The arguments are passed as login id, client id,
        // encoded URL.
        return ViewUtils.getStringById(R.string.document_bridge_url, UrlCodecUtils.urlEncodeWithCharset(LoginConfig.getLoginId(), "utf-8"), AppApplication.appContext.getString(R.string.neoid_client_id), url);
    }

    private final String mCompleteUrl;
}
