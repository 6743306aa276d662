/*
 * Wraps the token string needed to call the share API, with Gson mapping, a hand-built JSON form
 * and a one-string Parcelable layout.
 */
package com.milevo.toast.file.model.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * 공유하기 기능을 사용하기 위한 토큰 데이터 입니다.
 */
public class ShareToken implements Parcelable {

    public ShareToken() {
    }

    /**
     * Share API 를 사용하기 위한 공유하기 토큰입니다.
     */
    @SerializedName("token")
    private String token = "";

    // ########################
    //
    // Setter & Getter
    //
    // ########################

    public static Creator<ShareToken> getCreator() {
        return CREATOR;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Builds the JSON by hand but lets Gson quote and escape the value. A token abc becomes
     * {"token":"abc"}, and a null token becomes {"token":null}.
     */
    public String toJsonString() {
        return "{"
                + "\"token\":" + new Gson().toJson(token)
                + "}";
    }

    // ##########################
    //
    // Getter & Setter ~ End
    //
    // ##########################

    // ########################
    //
    // Parcelable
    //
    // ########################
    @Override
    public int describeContents() {
        // No file descriptors, so zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getToken());
    }

    public static final Creator<ShareToken> CREATOR = new Creator<ShareToken>() {
        @Override
        public ShareToken createFromParcel(Parcel in) {
            // Reads back the single string written by writeToParcel. A null written there replaces
            // the empty-string default with null.
            ShareToken shareToken = new ShareToken();
            shareToken.setToken(in.readString());
            return shareToken;
        }

        @Override
        public ShareToken[] newArray(int size) {
            return new ShareToken[size];
        }
    };
}
