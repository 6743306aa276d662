/*
 * Holds an access token and a list of terms records, mapped from the JSON fields "accessToken" and
 * "termsInfos", and carries both across a Parcel. writeToParcel writes the token first and the
 * list second, and createFromParcel reads them back in that same order, so the two methods must
 * change together. toString renders the object as JSON through JsonUtil.
 */
package com.milevo.toast.file.model.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Auth information.
 */
public class AuthInfo implements Parcelable {

    @SerializedName("accessToken")
    private String accessToken;

    @SerializedName("termsInfos")
    private List<TermInfo> termsInfos;

    /**
     * Android looks up this static field by name to recreate AuthInfo instances from a Parcel.
     */
    public static final Creator<AuthInfo> CREATOR = new Creator<AuthInfo>() {
        @Override
        public AuthInfo createFromParcel(Parcel in) {
            AuthInfo output = new AuthInfo();
            output.setAccessToken(in.readString());
            // A new list is filled in place because readList appends into the list passed to it;
            // the TermInfo class loader is needed to rebuild each element.
            List<TermInfo> terms = new ArrayList<TermInfo>();
            in.readList(terms, TermInfo.class.getClassLoader());
            output.setTermsInfos(terms);
            return output;
        }

        @Override
        public AuthInfo[] newArray(int size) {
            return new AuthInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public static Creator<AuthInfo> getCreator() {
        return CREATOR;
    }

    /**
     * Get access token.
     *
     * @return Access token.
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Get term infos.
     *
     * @return Term infos
     */
    public List<TermInfo> getTermsInfos() {
        return termsInfos;
    }

    /**
     * Set access token.
     *
     * @param accessToken Access token.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Set term infos.
     *
     * @param termsInfos Term infos.
     */
    public void setTermsInfos(List<TermInfo> termsInfos) {
        this.termsInfos = termsInfos;
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getAccessToken());
        dest.writeList(termsInfos);
    }
}
