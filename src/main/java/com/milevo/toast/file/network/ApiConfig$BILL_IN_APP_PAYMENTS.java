package com.milevo.toast.file.network;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;

/**
 * Billing in-app purchase endpoints on the bill_url base, with no placeholders.
 */
public enum ApiConfig$BILL_IN_APP_PAYMENTS {
    POST_IN_APP_PURCHASE("v1.0/apply/purchase/in-app"),
    POST_APPLY_IN_APP_PURCHASE("v1.0/apply/purchase/in-app/apply"),
    POST_APPLY_COMPLETE_IN_APP_PURCHASE("v1.0/apply/purchase/in-app/complete"),
    POST_APPLY_CHANGE_IN_APP_PURCHASE("v1.0/apply/change/in-app");

    private final String completeUrl;

    /**
     * Needs AppApplication.appContext set before this enum is first used.
     */
    ApiConfig$BILL_IN_APP_PAYMENTS(String subUrl) {
        completeUrl = AppApplication.appContext.getResources().getString(R.string.bill_url) + subUrl;
    }

    public String getURL() {
        return completeUrl;
    }
}
