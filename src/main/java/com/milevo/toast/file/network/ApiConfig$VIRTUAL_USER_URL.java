package com.milevo.toast.file.network;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;

/**
 * Endpoints on the api_url base with no placeholders.
 */
public enum ApiConfig$VIRTUAL_USER_URL {
    GET_RSA_SESSION_KEY("v2/secure/random-session-key"),
    SIGN_UP("v2/users/sign-up/auto"),
    LOGIN("v2/users/sign-in/auto"),
    ;

    private final String completeUrl;

    ApiConfig$VIRTUAL_USER_URL(String subUrl) {
        completeUrl = AppApplication.appContext.getResources().getString(R.string.api_url) + subUrl;
    }

    public String getURL() {
        return completeUrl;
    }
}
