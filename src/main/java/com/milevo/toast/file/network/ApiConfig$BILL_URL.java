package com.milevo.toast.file.network;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;

/**
 * Billing endpoints on the bill_url base. Paths with {extraId} need the two-argument getURL.
 */
public enum ApiConfig$BILL_URL {
    GET_PRODUCTS("v1.0/products"),
    PRODUCT_USAGE("v1.0/me/usage"),
    CONTRACT_LIST("v1.0/contracts"),
    GET_CONTRACT("v1.0/contracts/{id}"),
    GET_EXPIRING_CONTRACTS("v1.0/contracts/expiring"),
    GET_REFUNDMENT("v1.0/contracts/{id}/refundment/{extraId}"),
    PRODUCT_CHANGE_INFO("v1.0/apply/{id}"),
    PAYMENT_CHANGE_INFO("v1.0/contracts/{id}/paymentMethod/{extraId}"),
    GET_COUPONS("v1.0/coupon"),
    GET_USAGE_DISCOUNT_INFO("/v1.0/me/usage/{id}/discount"),
    ;

    ApiConfig$BILL_URL(String subUrl) {
        completeUrl = AppApplication.appContext.getResources().getString(R.string.bill_url) + subUrl;
    }

    public String getURL() { return completeUrl; }

    /**
     * Fills only "{id}" and leaves any "{extraId}" in the URL.
     */
    public String getURL(String id) {
        return completeUrl.replace("{id}", id);
    }

    /**
     * Example: GET_REFUNDMENT.getURL("7", "3") gives bill_url + "v1.0/contracts/7/refundment/3".
     */
    public String getURL(String id, String extraId) {
        return completeUrl.replace("{id}", id).replace("{extraId}", extraId);
    }

    private final String completeUrl;
}
