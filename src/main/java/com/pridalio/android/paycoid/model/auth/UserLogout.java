/*
 * Parses a logout reply's rtn_cd, rtn_msg and nested rtn_data object into a Parcelable result,
 * handing rtn_data to UserLogoutReturnData. isSuccess treats a return code of "0" as success. The
 * JSON constructor sets empty defaults before parsing. The Parcel constructor relies entirely on
 * the values that writeToParcel wrote.
 */
package com.pridalio.android.paycoid.model.auth;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UserLogout implements Parcelable {

    private String returnCode;
    private String returnMsg;
    private UserLogoutReturnData userLogoutReturnData;

    public UserLogout(JSONObject jsonObject) {
        this.returnCode = "";
        this.returnMsg = "";

        readFromJsonObject(jsonObject);
    }

    public UserLogout(Parcel parcel) {
        readFromParcel(parcel);
    }

    private void readFromJsonObject(JSONObject json) {
        this.returnCode = json.optString("rtn_cd");
        this.returnMsg = json.optString("rtn_msg");
        // optJSONObject yields null when rtn_data is absent or is not an object. An empty
        // JSONObject is used in its place, so userLogoutReturnData is never null on this path and
        // its loginStatus becomes an empty string.
        JSONObject returnData = json.optJSONObject("rtn_data");
        this.userLogoutReturnData = new UserLogoutReturnData(returnData != null ? returnData : new JSONObject());
    }

    public String getReturnCode() {
        return this.returnCode;
    }

    public String getReturnMsg() {
        return this.returnMsg;
    }

    public UserLogoutReturnData getUserLogoutReturnData() {
        return this.userLogoutReturnData;
    }

    public boolean isSuccess() {
        if (getReturnCode().equals("0")) {
            return true;
        }
        return false;
    }


    /**
     * Reads in writeToParcel's order; UserLogoutReturnData's class loader is needed to rebuild the
     * nested object through its CREATOR.
     */
    private void readFromParcel(Parcel in) {
        this.returnCode = in.readString();
        this.returnMsg = in.readString();
        this.userLogoutReturnData = in.readParcelable(UserLogoutReturnData.class.getClassLoader());
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.returnCode);
        dest.writeString(this.returnMsg);
        dest.writeParcelable(this.userLogoutReturnData, 0);
    }

    public static final Parcelable.Creator<UserLogout> CREATOR = new Parcelable.Creator<UserLogout>() {
        @Override
        public UserLogout createFromParcel(Parcel parcel) {
            return new UserLogout(parcel);
        }

        @Override
        public UserLogout[] newArray(int size) {
            return new UserLogout[size];
        }
    };
}
