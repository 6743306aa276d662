/*
 * Wraps the returnCode and returnMessage of a token removal reply, read from JSON or from a
 * Parcel; isSuccess reports whether the code is "0". The JSON keys differ from the field names:
 * returnMessage is stored in returnMsg.
 */
package com.pridalio.android.paycoid.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class TokenRemoveResponse implements Parcelable {
    private String returnCode;
    private String returnMsg;

    public TokenRemoveResponse(JSONObject jsonObject) {
        this.returnCode = "";
        this.returnMsg = "";

        readFromJsonObject(jsonObject);
    }

    public TokenRemoveResponse(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * optString turns a missing key into an empty string, so a reply without returnCode reads as
     * not successful.
     */
    private void readFromJsonObject(JSONObject jsonObject) {
        this.returnCode = jsonObject.optString("returnCode");
        this.returnMsg = jsonObject.optString("returnMessage");
    }

    public String getReturnCode() {
        return this.returnCode;
    }

    public String getReturnMsg() {
        return this.returnMsg;
    }


    /**
     * Uses exact string comparison, so a code such as "00" or " 0" does not count as success.
     */
    public boolean isSuccess() {
        if (getReturnCode().equals("0")) {
            return true;
        }
        return false;
    }

    /**
     * Reads returnCode, then returnMsg, the same order writeToParcel writes them.
     */
    private void readFromParcel(Parcel in) {
        this.returnCode = in.readString();
        this.returnMsg = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.returnCode);
        dest.writeString(this.returnMsg);
    }

    public static final Creator<TokenRemoveResponse> CREATOR = new Creator<TokenRemoveResponse>() {
        public TokenRemoveResponse createFromParcel(Parcel in) {
            return new TokenRemoveResponse(in);
        }

        public TokenRemoveResponse[] newArray(int size) {
            return new TokenRemoveResponse[size];
        }
    };
}
