/*
 * Gson-mapped request body carrying a service provider code and a next URL. The constructor reads
 * the code from PaycoIdConfig at construction time and sets a fixed agreement callback address;
 * the setters can replace both values before serialization.
 */
package com.pridalio.android.paycoid.model.user;

import com.google.gson.annotations.SerializedName;
import com.pridalio.android.paycoid.auth.PaycoIdConfig;

public class Provision {

    @SerializedName("serviceProviderCode")
    private String serviceProviderCode;

    @SerializedName("nextUrl")
    private String nextUrl;

    public Provision() {
        this.serviceProviderCode = PaycoIdConfig.getServiceProviderCode();
        this.nextUrl = "https://payco/agreement/appCallback";
    }

    public String getNextUrl() {
        return this.nextUrl;

    }

    public String getServiceProviderCode() {
        return this.serviceProviderCode;

    }

    public void setNextUrl(String nextUrl) {
        this.nextUrl = nextUrl;

    }

    public void setServiceProviderCode(String serviceProviderCode) {
        this.serviceProviderCode = serviceProviderCode;

    }
}
