/*
 * Wraps the state of one job: its type, id, status, device id and a nested result object that Gson
 * fills from the result key. The Parcelable form writes four strings followed by the nested
 * result, whose own layout is defined in JobInfoResult.
 */
package com.milevo.toast.file.model.asyncjob;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class JobInfo implements Parcelable {

    @SerializedName("deviceId")
    private String deviceId;

    @SerializedName("jobId")
    private String jobId;

    @SerializedName("jobType")
    private String jobType;

    /**
     * Named result in JSON but reached through getJobInfoResult and setJobInfoResult. It is null
     * when the JSON has no result.
     */
    @SerializedName("result")
    private JobInfoResult result;

    @SerializedName("status")
    private String status;

    public static final Creator<JobInfo> CREATOR = new Creator<JobInfo>() {

        @Override
        public JobInfo createFromParcel(Parcel source) {

            JobInfo model = new JobInfo();
            model.setJobType(source.readString());
            model.setJobId(source.readString());
            model.setStatus(source.readString());
            model.setDeviceId(source.readString());
            // Passes JobInfoResult's class loader so the nested parcelable can be instantiated.
            // This read must come after the four strings, because writeToParcel writes the result
            // last.
            model.setJobInfoResult((JobInfoResult) source.readParcelable(JobInfoResult.class.getClassLoader()));

            return model;
        }

        @Override
        public JobInfo[] newArray(int size) {

            return new JobInfo[size];
        }
    };

    public static Creator<JobInfo> getCreator() {

        return CREATOR;
    }

    public String getDeviceId() {

        return deviceId;
    }

    public String getJobId() {

        return jobId;
    }

    public JobInfoResult getJobInfoResult() {

        return result;
    }

    public void setJobInfoResult(JobInfoResult jobInfoResult) {

        this.result = jobInfoResult;
    }

    public String getJobType() {

        return jobType;
    }

    public String getStatus() {

        return status;
    }

    public void setDeviceId(String deviceId) {

        this.deviceId = deviceId;
    }

    public void setJobId(String jobId) {

        this.jobId = jobId;
    }

    public void setJobType(String jobType) {

        this.jobType = jobType;
    }

    public void setStatus(String status) {

        this.status = status;
    }

    /**
     * The text form leaves out jobType. Values enter through their string form, so result shows
     * JobInfoResult's default Object text.
     */
    public String toJsonString() {

        return "{"
                + "\"deviceId\":" + deviceId + ","
                + "\"jobId\":" + jobId + ","
                + "\"result\":" + result + ","
                + "\"status\":" + status + ","
                + "}";
    }

    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * Writes the strings first, in the order type, id, status, device id, then the result. A null
     * result is written as a null marker and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(getJobType());
        dest.writeString(getJobId());
        dest.writeString(getStatus());
        dest.writeString(getDeviceId());
        dest.writeParcelable(getJobInfoResult(), flags);
    }
}
