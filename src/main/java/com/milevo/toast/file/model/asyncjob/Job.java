/*
 * Describes a job record: its id, user id, async job type, status code and device id, mapped from
 * JSON by Gson. It implements Parcelable with five strings in a fixed order. toJsonString gives a
 * concatenated text form.
 */
package com.milevo.toast.file.model.asyncjob;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Job implements Parcelable {

    @SerializedName("asyncJobType")
    private String asyncJobType;

    @SerializedName("deviceId")
    private String deviceId;

    @SerializedName("id")
    private String id;

    @SerializedName("statusCode")
    private String statusCode;

    @SerializedName("userId")
    private String userId;

    public static final Creator<Job> CREATOR = new Creator<Job>() {

        @Override
        public Job createFromParcel(Parcel source) {

            Job model = new Job();
            model.setId(source.readString());
            model.setUserId(source.readString());
            model.setAsyncJobType(source.readString());
            model.setStatusCode(source.readString());
            model.setDeviceId(source.readString());

            return model;
        }

        @Override
        public Job[] newArray(int size) {

            return new Job[size];
        }
    };

    /**
     * Returns the same CREATOR instance that the Parcelable machinery uses.
     */
    public static Creator<Job> getCreator() {

        return CREATOR;
    }

    public String getAsyncJobType() {

        return asyncJobType;
    }

    public String getDeviceId() {

        return deviceId;
    }

    public String getId() {

        return id;
    }

    public String getStatusCode() {

        return statusCode;
    }

    public String getUserId() {

        return userId;
    }

    public void setAsyncJobType(String asyncJobType) {

        this.asyncJobType = asyncJobType;
    }

    public void setDeviceId(String deviceId) {

        this.deviceId = deviceId;
    }

    public void setId(String id) {

        this.id = id;
    }

    public void setStatusCode(String statusCode) {

        this.statusCode = statusCode;
    }

    public void setUserId(String userId) {

        this.userId = userId;
    }

    /**
     * Builds text by plain concatenation, in an order unrelated to the parcel layout. Values go in
     * through their string form, with null as null.
     */
    public String toJsonString() {

        return "{"
                + "\"deviceId\":" + deviceId + ","
                + "\"id\":" + id + ","
                + "\"asyncJobType\":" + asyncJobType + ","
                + "\"userId\":" + userId + ","
                + "\"statusCode\":" + statusCode + ","
                + "}";
    }

    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * Writes the parcel layout that createFromParcel expects.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(getId());
        dest.writeString(getUserId());
        dest.writeString(getAsyncJobType());
        dest.writeString(getStatusCode());
        dest.writeString(getDeviceId());
    }
}
