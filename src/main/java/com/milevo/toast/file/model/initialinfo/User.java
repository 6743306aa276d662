/*
 * Represents a user as parsed by Gson, keeping defaults when a key is absent: number -1 and login
 * type text "NONE". getLoginType turns the stored text into a LoginConfig.TYPE. writeToParcel and
 * the Creator copy the five fields through a Parcel in one fixed order.
 */
package com.milevo.toast.file.model.initialinfo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.network.JsonUtil;

public class User implements Parcelable {

    /**
     * Gson reads either "userNo" or "userId" into this field and writes it back as "userNo"; -1
     * remains when neither key appears.
     */
    @SerializedName(value = "userNo", alternate = { "userId" })
    private long userNo = -1;

    @SerializedName("displayId")
    private String displayId = "";

    @SerializedName("loginReferenceType")
    private String loginReferenceType = "NONE";

    @SerializedName("profileImageUrl")
    private String profileImageUrl;

    @SerializedName("email")
    private String email;

    public String getDisplayId() {
        return displayId;
    }

    /**
     * Never returns null. Null or empty text gives NONE, and so does text that matches no
     * constant, because valueOf throws IllegalArgumentException. Matching is exact and
     * case-sensitive, so a lower-case spelling of a constant name also gives NONE.
     */
    public LoginConfig.TYPE getLoginType() {
        if (TextUtils.isEmpty(this.loginReferenceType)) {
            return LoginConfig.TYPE.NONE;
        }

        try {
            return LoginConfig.TYPE.valueOf(this.loginReferenceType);
        } catch (IllegalArgumentException e) {
            return LoginConfig.TYPE.NONE;
        }
    }

    public long getUserNo() {
        return userNo;
    }

    public String getEmail() {
        return email;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getLoginReferenceType() {
        return loginReferenceType;
    }

    public void setDisplayId(String displayId) {
        this.displayId = displayId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public void setLoginReferenceType(String loginReferenceType) {
        this.loginReferenceType = loginReferenceType;
    }

    public void setUserNo(long userNo) {
        this.userNo = userNo;
    }

    public String toJsonString() {
        return JsonUtil.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The long goes first and the four strings follow in this order; createFromParcel reads
        // them back in the same sequence.
        parcel.writeLong(getUserNo());
        parcel.writeString(getDisplayId());
        parcel.writeString(getLoginReferenceType());
        parcel.writeString(getProfileImageUrl());
        parcel.writeString(getEmail());
    }

    public static Creator<User> getCreator() {
        return CREATOR;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {

            // The fresh instance starts with the field defaults, but each one is overwritten from
            // the parcel. A null written for loginReferenceType therefore comes back as null, and
            // getLoginType then reports NONE.
            User user = new User();
            user.setUserNo(source.readLong());
            user.setDisplayId(source.readString());
            user.setLoginReferenceType(source.readString());
            user.setProfileImageUrl(source.readString());
            user.setEmail(source.readString());

            return user;
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
