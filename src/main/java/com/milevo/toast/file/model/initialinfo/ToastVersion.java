/*
 * Describes app version data from the server: current and minimum version strings, a message and
 * several URLs (download, notice, privacy, terms, event, banner), each bound by Gson to a key of
 * the same name. writeToParcel and the Creator copy all nine strings in one fixed sequence.
 * Adding, removing or reordering a field means changing both methods the same way, or every later
 * value shifts into the wrong setter.
 */
package com.milevo.toast.file.model.initialinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ToastVersion implements Parcelable {

    /**
     * No field has a default, so a key missing from the JSON leaves null, and that null survives
     * the parcel round trip as null.
     */
    @SerializedName("currentVersion")
    private String currentVersion;

    @SerializedName("downloadUrl")
    private String downloadUrl;

    @SerializedName("noticeUrl")
    private String noticeUrl;

    @SerializedName("privacyUrl")
    private String privacyUrl;

    @SerializedName("termsUrl")
    private String termsUrl;

    @SerializedName("eventUrl")
    private String eventUrl;

    @SerializedName("bannerUrl")
    private String bannerUrl;

    /**
     * Held as raw text; nothing here compares minVersion with currentVersion.
     */
    @SerializedName("minVersion")
    private String minVersion;

    @SerializedName("message")
    private String message;

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setTermsUrl(String termsUrl) {
        this.termsUrl = termsUrl;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    public void setEventUrl(String eventUrl) {
        this.eventUrl = eventUrl;
    }

    public String getEventUrl() {
        return eventUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order is the wire format, from currentVersion first to message last; if bannerUrl
        // were written before eventUrl, the Creator would store the banner address as eventUrl.
        parcel.writeString(getCurrentVersion());
        parcel.writeString(getDownloadUrl());
        parcel.writeString(getNoticeUrl());
        parcel.writeString(getPrivacyUrl());
        parcel.writeString(getTermsUrl());
        parcel.writeString(getEventUrl());
        parcel.writeString(getBannerUrl());
        parcel.writeString(getMinVersion());
        parcel.writeString(getMessage());
    }

    /**
     * Returns the shared static CREATOR instance.
     */
    public static Creator<ToastVersion> getCreator() {
        return CREATOR;
    }

    public static final Creator<ToastVersion> CREATOR = new Creator<ToastVersion>() {
        @Override
        public ToastVersion createFromParcel(Parcel source) {

            // Reads the values in exactly the order writeToParcel uses and sets each one on a
            // fresh instance.
            ToastVersion tv = new ToastVersion();
            tv.setCurrentVersion(source.readString());
            tv.setDownloadUrl(source.readString());
            tv.setNoticeUrl(source.readString());
            tv.setPrivacyUrl(source.readString());
            tv.setTermsUrl(source.readString());
            tv.setEventUrl(source.readString());
            tv.setBannerUrl(source.readString());
            tv.setMinVersion(source.readString());
            tv.setMessage(source.readString());

            return tv;
        }

        @Override
        public ToastVersion[] newArray(int size) {
            return new ToastVersion[size];
        }
    };
}
