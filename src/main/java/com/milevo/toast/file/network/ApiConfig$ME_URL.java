package com.milevo.toast.file.network;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;

/**
 * Account endpoints on the api_url base. Only LOGOUT_OTHER_PLATFORM has an {id}.
 */
public enum ApiConfig$ME_URL {
    ME("v2/me"),
    MY_USAGE("v2/me/instances"),
    IS_TERMINABLE("v2/me/isTerminable"),
    LOGIN_HISTORIES("v2/security/login-histories"),
    LOGOUT_OTHER_PLATFORM("v2/security/login-histories/{id}/logout"),
    ;

    private final String mCompleteUrl;

    public String getURL() {
        return mCompleteUrl;
    }

    /**
     * Other constants come back unchanged.
     */
    public String getURL(String id) {
        return mCompleteUrl.replace("{id}", id);
    }

    ApiConfig$ME_URL(String subUrl) {
        this.mCompleteUrl = AppApplication.appContext.getResources().getString(R.string.api_url) + subUrl;
    }
}
