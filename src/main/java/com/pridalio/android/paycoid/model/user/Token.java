/*
 * Holds an access token, its expiry, a refresh token, a terms token and a provision token, built
 * from a JSON object, from a Parcel, or empty. TokenResponse builds one from its nested "token"
 * object, which may be null, so the JSON path accepts a null source. Parcel reads mirror writes in
 * the order accessToken, expiresIn, refreshToken, termsToken, provisionToken.
 */
package com.pridalio.android.paycoid.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Token implements Parcelable {
    private String accessToken;
    private long expiresIn;
    private String refreshToken;
    private String termsToken;
    private String provisionToken;


    public Token() {
        this.accessToken = "";
        this.expiresIn = 0L;
        this.refreshToken = "";
        this.termsToken = "";
        this.provisionToken = "";

    }

    public Token(JSONObject jsonObject) {
        readFromJsonObject(jsonObject);
    }

    public Token(Parcel in) {
        readFromParcel(in);
    }


    /**
     * Returns null for a null object, a missing key or a JSON null. The isNull check keeps
     * optString from returning the text "null" for a JSON null.
     */
    private static String getString(JSONObject json, String key) {
        String value = null;
        if (json == null) {
            return value;
        }
        if (!json.isNull(key)) {
            value = json.optString(key);
        }
        return value;
    }

    private void readFromJsonObject(JSONObject aObj) {
        this.accessToken = getString(aObj, "access_token");
        // expiresIn needs its own null check because it is a primitive. With a null object every
        // string field becomes null and expiresIn becomes 0, unlike the empty strings set by the
        // no-argument constructor.
        this.expiresIn = aObj == null ? 0L : aObj.optLong("expires_in");
        this.refreshToken = getString(aObj, "refresh_token");
        this.termsToken = getString(aObj, "termsToken");
        this.provisionToken = getString(aObj, "provisionToken");
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public long getExpiresIn() {
        return this.expiresIn;
    }

    public String getProvisionToken() {
        return this.provisionToken;
    }

    public String getRefreshToken() {
        return this.refreshToken;
    }

    public String getTermsToken() {
        return this.termsToken;
    }

    private void readFromParcel(Parcel in) {
        this.accessToken = in.readString();
        this.expiresIn = in.readLong();
        this.refreshToken = in.readString();
        this.termsToken = in.readString();
        this.provisionToken = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.accessToken);
        dest.writeLong(this.expiresIn);
        dest.writeString(this.refreshToken);
        dest.writeString(this.termsToken);
        dest.writeString(this.provisionToken);
    }

    public static final Creator<Token> CREATOR = new Creator<Token>() {
        public Token createFromParcel(Parcel in) {
            return new Token(in);
        }

        public Token[] newArray(int size) {
            return new Token[size];
        }
    };
}
