/*
 * Parses a token reply into its return code, its return message and a nested Token, and carries
 * all three across a Parcel. isSuccess checks for a return code of "0". The nested Token is
 * created even when the reply has no token object.
 */
package com.pridalio.android.paycoid.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class TokenResponse implements Parcelable {
    private String returnCode;
    private String returnMessage;
    private Token token;

    public TokenResponse(JSONObject jsonObject) {
        this.returnCode = "";
        this.returnMessage = "";

        readFromJsonObject(jsonObject);
    }

    public TokenResponse(Parcel parcel) {
        readFromParcel(parcel);
    }


    private void readFromJsonObject(JSONObject jsonObject) {
        this.returnCode = jsonObject.optString("returnCode");
        this.returnMessage = jsonObject.optString("returnMessage");
        // optJSONObject returns null when "token" is absent or is not an object. Token accepts
        // null and then holds null strings and a zero expiry, so getToken is never null after a
        // JSON parse.
        this.token = new Token(jsonObject.optJSONObject("token"));
    }

    public String getReturnCode() {
        return this.returnCode;
    }

    public String getReturnMessage() {
        return this.returnMessage;
    }

    public Token getToken() {
        return this.token;
    }


    public boolean isSuccess() {
        if (getReturnCode().equals("0")) {
            return true;
        }
        return false;
    }


    /**
     * The nested Token is written with writeParcelable and read back with Token's class loader, so
     * its CREATOR can rebuild it.
     */
    private void readFromParcel(Parcel in) {
        this.returnCode = in.readString();
        this.returnMessage = in.readString();
        this.token = in.readParcelable(Token.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.returnCode);
        dest.writeString(this.returnMessage);
        dest.writeParcelable(this.token, 0);
    }


    public static final Creator<TokenResponse> CREATOR = new Creator<TokenResponse>() {
        public TokenResponse createFromParcel(Parcel in) {
            return new TokenResponse(in);
        }

        public TokenResponse[] newArray(int size) {
            return new TokenResponse[size];
        }
    };
}
