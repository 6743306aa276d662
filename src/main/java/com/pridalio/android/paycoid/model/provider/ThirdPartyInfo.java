/*
 * Serializable holder for the thirdPartyYn flag read from JSON. The Gson annotation keeps the same
 * key name when Gson serializes it, and optString gives an empty string if the key is absent.
 */
package com.pridalio.android.paycoid.model.provider;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

public class ThirdPartyInfo implements Serializable {
    @SerializedName("thirdPartyYn")
    private String thirdPartyYn;

    public ThirdPartyInfo(JSONObject json) {
        this.thirdPartyYn = "";

        this.thirdPartyYn = json.optString("thirdPartyYn");
    }

    public String getThirdPartyYn() {
        return this.thirdPartyYn;
    }
}
