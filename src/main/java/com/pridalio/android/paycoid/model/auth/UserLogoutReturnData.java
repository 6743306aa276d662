/*
 * Carries the loginStatus field of a logout reply's nested data, built from JSON, from a Parcel,
 * or empty through the no-argument constructor. UserLogout parcels it as its nested object.
 */
package com.pridalio.android.paycoid.model.auth;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UserLogoutReturnData implements Parcelable {

    private String loginStatus;


    public UserLogoutReturnData() {
        this.loginStatus = "";


    }

    public UserLogoutReturnData(JSONObject jsonObject) {
        readFromJsonObject(jsonObject);
    }

    public UserLogoutReturnData(Parcel in) {
        readFromParcel(in);
    }

    /**
     * optString gives an empty string when the key is absent, which matches the no-argument
     * constructor's default.
     */
    private void readFromJsonObject(JSONObject jsonObject) {
        this.loginStatus = jsonObject.optString("loginStatus");
    }

    public String getLoginStatus() {
        return this.loginStatus;
    }


    private void readFromParcel(Parcel in) {
        this.loginStatus = in.readString();
    }

    public static final Creator<UserLogoutReturnData> CREATOR = new Creator<UserLogoutReturnData>() {
        @Override
        public UserLogoutReturnData createFromParcel(Parcel source) {
            return new UserLogoutReturnData(source);
        }

        @Override
        public UserLogoutReturnData[] newArray(int size) {
            return new UserLogoutReturnData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the single field that readFromParcel reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.loginStatus);
    }

}
