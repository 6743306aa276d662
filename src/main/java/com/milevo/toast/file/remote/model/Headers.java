/*
 * Carries a message header: version, message id, from, to, relateTo, message type, and a success
 * flag or error code, mapped by Gson and Parcelable. hasRequiredData checks that the identifying
 * fields are filled in. toString renders the object as JSON through JsonUtil. The Parcel code
 * writes and reads the fields in one fixed order and keeps the two outcome fields nullable.
 */
package com.milevo.toast.file.remote.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

public class Headers implements Parcelable {

    @SerializedName("version")
    private int version;
    @SerializedName("messageId")
    private String messageId;
    @SerializedName("from")
    private String from;
    @SerializedName("to")
    private String to;
    @SerializedName("relateTo")
    private String relateTo;
    @SerializedName("messageType")
    private String messageType;
    @SerializedName("isSuccessful")
    private Boolean isSuccessful;
    @SerializedName("errorCode")
    private Integer errorCode;

    // Getters
    public int getVersion() { return version; }
    public String getMessageId() { return messageId; }
    public String getFrom() { return from; }
    public String getTo() { return to; }
    public String getRelateTo() { return relateTo; }
    public String getMessageType() { return messageType; }
    public Boolean getIsSuccessful() { return isSuccessful; }
    public Integer getErrorCode() { return errorCode; }

    // Setters
    public void setVersion(int version) { this.version = version; }
    public void setMessageId(String messageId) { this.messageId = messageId; }
    public void setFrom(String from) { this.from = from; }
    public void setTo(String to) { this.to = to; }
    public void setRelateTo(String relateTo) { this.relateTo = relateTo; }
    public void setMessageType(String messageType) { this.messageType = messageType; }
    public void setIsSuccessful(Boolean isSuccessful) { this.isSuccessful = isSuccessful; }
    public void setErrorCode(Integer errorCode) { this.errorCode = errorCode; }

    /**
     * Returns true only when messageId, from, to and messageType are all non-null. Version,
     * relateTo, isSuccessful and errorCode are optional, so a header with just those four set
     * passes.
     */
    public boolean hasRequiredData() {
        return !(messageId == null || from == null || to == null || messageType == null);
    }

    @Override
    public String toString() {
        // Renders the whole header through JsonUtil.toJson instead of building the string by hand
        // as FileInfo does.
        return JsonUtil.toJson(this);
    }

    // Parcel
    public static final Parcelable.Creator<Headers> CREATOR = new Parcelable.Creator<Headers>() {
        @Override
        public Headers createFromParcel(Parcel in) {
            // Reads in the same order writeToParcel writes: version, the five strings, then the
            // two nullable values; reordering either side shifts every later field.
            final Headers headers = new Headers();
            headers.setVersion(in.readInt());
            headers.setMessageId(in.readString());
            headers.setFrom(in.readString());
            headers.setTo(in.readString());
            headers.setRelateTo(in.readString());
            headers.setMessageType(in.readString());

            // isSuccessful and errorCode are read as nullable values to match writeToParcel.
            headers.setIsSuccessful((Boolean) in.readValue(Boolean.class.getClassLoader()));

            headers.setErrorCode((Integer) in.readValue(Integer.class.getClassLoader()));
            return headers;
        }

        @Override
        public Headers[] newArray(int size) {
            return new Headers[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * isSuccessful and errorCode are written as nullable values, so either may be absent.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // version is a primitive int, so a header whose version was never set sends 0 rather than
        // null.
        out.writeInt(this.getVersion());
        out.writeString(this.getMessageId());
        out.writeString(this.getFrom());
        out.writeString(this.getTo());
        out.writeString(this.getRelateTo());
        out.writeString(this.getMessageType());
        out.writeValue(this.getIsSuccessful());
        out.writeValue(this.getErrorCode());
    }
}
