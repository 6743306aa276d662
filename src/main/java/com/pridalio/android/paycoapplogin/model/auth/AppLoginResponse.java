package com.pridalio.android.paycoapplogin.model.auth;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Encapsulate app login response parameters
 */

public class AppLoginResponse implements Parcelable {
    /**
     * Parcelable creator that rebuilds the response through the Parcel constructor. The order in
     * which readFromParcel reads fields must match the order writeToParcel writes them.
     */
    public static final Creator<AppLoginResponse> CREATOR = new Creator<AppLoginResponse>() {
        @Override
        public AppLoginResponse createFromParcel(final Parcel source) {
            return new AppLoginResponse(source);
        }

        @Override
        public AppLoginResponse[] newArray(final int size) {
            return new AppLoginResponse[size];
        }
    };

    private String returnCode = "";
    private String onetimeCode = "";

    /**
     * Generate an object from a JSON object
     * @param jsonObject JSON type object information
     */
    public AppLoginResponse(final JSONObject jsonObject) {
        readFromJsonObject(jsonObject);
    }

    private void readFromJsonObject(final JSONObject jsonObject) {
        // optString gives an empty string for a missing key, so an absent code is treated as
        // failure rather than throwing.
        returnCode = jsonObject.optString("returnCode");
        onetimeCode = jsonObject.optString("onetimeCode");
    }

    private void readFromParcel(final Parcel parcel) {
        returnCode = parcel.readString();
        onetimeCode = parcel.readString();
    }

    /**
     * Result code is obtained as a string.
     * @return Returns login result code. If 0, it is success, otherwise it is failure {@link #isSuccess()}
     */
    public String getReturnCode() {
        return returnCode;
    }

    /**
     * One-time code the client signs in with; "" when the answer has none.
     * @return one-time code
     */
    public String getOnetimeCode() {
        return onetimeCode;
    }

    /**
     * If the login is successful, the result code is considered to be valid.
     * @return Returns true when login is successful
     */
    public boolean isSuccess() {
        // Only the exact string "0" counts as success. An empty or any other code is failure.
        return getReturnCode().equals("0");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror readFromParcel: returnCode first, then onetimeCode.
        dest.writeString(returnCode);
        dest.writeString(onetimeCode);
    }

    public AppLoginResponse(final Parcel parcel) {
        readFromParcel(parcel);
    }
}
