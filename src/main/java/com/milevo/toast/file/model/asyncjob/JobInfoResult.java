/*
 * Holds the outcome of an async job, all mapped by Gson: string lists for failed, successful and
 * cancelled entries, failure error codes and drive ids, plus a drive id, a result code and
 * message, a metadata object and a last-update time. It is Parcelable, with a layout of five
 * string lists, three strings, the metadata parcelable and a long, in that order.
 */
package com.milevo.toast.file.model.asyncjob;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.model.object.MetaObject;

import java.util.ArrayList;
import java.util.List;

public class JobInfoResult implements Parcelable {

    @SerializedName("cancel")
    private List<String> cancel;

    @SerializedName("driveId")
    private String driveId;

    @SerializedName("driveIds")
    private List<String> driveIds;

    @SerializedName("fail")
    private List<String> fail;

    @SerializedName("failErrorCode")
    private List<String> failErrorCode;

    /**
     * Primitive, so an absent JSON key leaves 0.
     */
    @SerializedName("lastUpdateDateTimestamp")
    private long lastUpdateDateTimestamp;

    /**
     * Mapped from the metaData key rather than a key matching the field name.
     */
    @SerializedName("metaData")
    private MetaObject metaObject;

    @SerializedName("requestDestinationId")
    private String requestDestinationId;

    @SerializedName("resultCode")
    private String resultCode;

    @SerializedName("resultMsg")
    private String resultMsg;

    @SerializedName("success")
    private List<String> success;

    public static final Creator<JobInfoResult> CREATOR = new Creator<JobInfoResult>() {

        @Override
        public JobInfoResult createFromParcel(Parcel source) {

            JobInfoResult model = new JobInfoResult();

            // Each list is read into a new ArrayList, so a copy read from a parcel owns lists
            // separate from the sender's. The String class loader is passed because the elements
            // are plain strings.
            List<String> fail = new ArrayList<>();
            source.readList(fail, String.class.getClassLoader());
            model.setFail(fail);

            List<String> success = new ArrayList<>();
            source.readList(success, String.class.getClassLoader());
            model.setSuccess(success);

            List<String> cancel = new ArrayList<>();
            source.readList(cancel, String.class.getClassLoader());
            model.setCancel(cancel);

            List<String> failErrorCode = new ArrayList<>();
            source.readList(failErrorCode, String.class.getClassLoader());
            model.setFailErrorCode(failErrorCode);

            List<String> driveIds = new ArrayList<>();
            source.readList(driveIds, String.class.getClassLoader());
            model.setDriveIds(driveIds);

            // The scalar fields follow the five lists, in the order result code, drive id,
            // message, metadata, timestamp. A change to this sequence must be matched in
            // writeToParcel, or every later read lands in the wrong field.
            model.setResultCode(source.readString());
            model.setDriveId(source.readString());
            model.setResultMsg(source.readString());
            // Uses MetaObject's class loader to rebuild the nested object, and returns null when
            // null was written.
            model.setMetaObject((MetaObject) source.readParcelable(MetaObject.class.getClassLoader()));
            model.setLastUpdateDateTimestamp(source.readLong());

            return model;
        }

        @Override
        public JobInfoResult[] newArray(int size) {

            return new JobInfoResult[size];
        }
    };

    public static Creator<JobInfoResult> getCreator() {

        return CREATOR;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter this object; the other
     * list getters work the same way.
     */
    public List<String> getCancel() {

        return cancel;
    }

    public String getDriveId() {

        return driveId;
    }

    public List<String> getDriveIds() {

        return driveIds;
    }

    public List<String> getFail() {

        return fail;
    }

    public List<String> getFailErrorCode() {

        return failErrorCode;
    }

    public long getLastUpdateDateTimestamp() {

        return lastUpdateDateTimestamp;
    }

    public MetaObject getMetaObject() {

        return metaObject;
    }

    public String getRequestDestinationId() {

        return requestDestinationId;
    }

    public String getResultCode() {

        return resultCode;
    }

    public String getResultMsg() {

        return resultMsg;
    }

    public List<String> getSuccess() {

        return success;
    }

    public void setCancel(List<String> cancel) {

        this.cancel = cancel;
    }

    public void setDriveId(String driveId) {

        this.driveId = driveId;
    }

    public void setDriveIds(List<String> driveIds) {

        this.driveIds = driveIds;
    }

    public void setFail(List<String> fail) {

        this.fail = fail;
    }

    public void setFailErrorCode(List<String> failErrorCode) {

        this.failErrorCode = failErrorCode;
    }

    public void setLastUpdateDateTimestamp(long lastUpdateDateTimestamp) {

        this.lastUpdateDateTimestamp = lastUpdateDateTimestamp;
    }

    public void setMetaObject(MetaObject metaObject) {

        this.metaObject = metaObject;
    }

    public void setRequestDestinationId(String requestDestinationId) {

        this.requestDestinationId = requestDestinationId;
    }

    public void setResultCode(String resultCode) {

        this.resultCode = resultCode;
    }

    public void setResultMsg(String resultMsg) {

        this.resultMsg = resultMsg;
    }

    public void setSuccess(List<String> success) {

        this.success = success;
    }

    /**
     * Covers only the fail, success and cancel lists. Each list enters through its toString, which
     * for an ArrayList gives bracketed, comma-separated items.
     */
    public String toJsonString() {

        return "{"
                + "\"fail\":" + fail + ","
                + "\"success\":" + success + ","
                + "\"cancel\":" + cancel + ","
                + "}";
    }

    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * Writes the five lists first, then the scalars and metadata, which fixes the layout that
     * createFromParcel reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeList(getFail());
        dest.writeList(getSuccess());
        dest.writeList(getCancel());
        dest.writeList(getFailErrorCode());
        dest.writeList(getDriveIds());
        dest.writeString(getResultCode());
        dest.writeString(getDriveId());
        dest.writeString(getResultMsg());
        dest.writeParcelable(getMetaObject(), flags);
        dest.writeLong(getLastUpdateDateTimestamp());
    }
}
