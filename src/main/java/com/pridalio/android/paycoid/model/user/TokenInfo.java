/*
 * Gson-mapped pair of a client id and an access token, serialized as client_id and access_token.
 */
package com.pridalio.android.paycoid.model.user;

import com.google.gson.annotations.SerializedName;

public class TokenInfo {

    @SerializedName("client_id")
    private String clientId;

    @SerializedName("access_token")
    private String accessToken;

    /**
     * The arguments immediately replace the empty-string assignments, so the fields end up holding
     * acid and accessToken exactly as passed, including null.
     */
    public TokenInfo(String acid, String accessToken) {
        this.clientId = "";
        this.accessToken = "";
        this.clientId = acid;
        this.accessToken = accessToken;

    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getClientId() {
        return this.clientId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
