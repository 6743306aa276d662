/*
 * Represents a user token reply (id, displayId, access and refresh tokens, expiry) that can be
 * built from JSON or passed between components as a Parcelable. Both constructors first set empty
 * defaults and then overwrite every field from their source, so on the JSON path a missing or null
 * key ends up as null rather than empty. writeToParcel and readFromParcel must keep the same field
 * order, with expiresIn as the only long.
 */
package com.pridalio.android.paycoid.model.auth;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UserToken implements Parcelable {

    public static final Parcelable.Creator<UserToken> CREATOR = new Parcelable.Creator<UserToken>() {
        @Override
        public UserToken createFromParcel(Parcel parcel) {
            return new UserToken(parcel);
        }

        @Override
        public UserToken[] newArray(int size) {
            return new UserToken[size];
        }
    };
    private String accessToken;
    private String displayId;
    private long expiresIn;
    private String id;
    private String refreshToken;

    public UserToken(JSONObject jsonobject) {
        this.id = "";
        this.displayId = "";
        this.accessToken = "";
        this.expiresIn = 0L;
        this.refreshToken = "";
        readFromJsonObject(jsonobject);
    }

    public UserToken(Parcel parcel) {
        id = "";
        displayId = "";
        accessToken = "";
        expiresIn = 0L;
        refreshToken = "";
        readFromParcel(parcel);
    }

    /**
     * Returns null for a null object, an absent key or a JSON null value. The isNull check keeps
     * optString from turning a JSON null into the text "null".
     */
    private static String getString(JSONObject jsonobject, String key) {
        String value = null;
        if (jsonobject != null) {
            if (!jsonobject.isNull(key)) {
                value = jsonobject.optString(key);
            }
        } else {
            return value;
        }

        return value;
    }

    private void readFromJsonObject(JSONObject jsonobject) {
        id = getString(jsonobject, "id");
        displayId = getString(jsonobject, "displayId");
        accessToken = getString(jsonobject, "access_token");
        // optLong returns 0 when expires_in is missing or not numeric, so expiresIn then defaults
        // to zero.
        expiresIn = jsonobject.optLong("expires_in");
        refreshToken = getString(jsonobject, "refresh_token");
    }

    /**
     * The order is id, displayId, accessToken, expiresIn, refreshToken, the same as writeToParcel.
     */
    private void readFromParcel(Parcel parcel) {
        id = parcel.readString();
        displayId = parcel.readString();
        accessToken = parcel.readString();
        expiresIn = parcel.readLong();
        refreshToken = parcel.readString();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getDisplayId() {
        return displayId;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getId() {
        return id;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(displayId);
        parcel.writeString(accessToken);
        parcel.writeLong(expiresIn);
        parcel.writeString(refreshToken);
    }
}
