/*
 * Names a stored object by directory and object name so that a thumbnail can be requested for it,
 * and is sent as JSON or passed as a Parcel. It has no declared constructor, so CREATOR uses
 * Java's implicit one. CREATOR then fills directory and then objectName, in the order
 * writeToParcel wrote them.
 */
package com.milevo.toast.file.remote.model.thumbnail;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.remote.model.IPayload;

public class ThumbnailRequest implements IPayload {

    public static final Creator<ThumbnailRequest> CREATOR = new Creator<ThumbnailRequest>() {
        @Override
        public ThumbnailRequest createFromParcel(final Parcel in) {
            ThumbnailRequest thumbnailRequest = new ThumbnailRequest();

            thumbnailRequest.setDirectory(in.readString());
            thumbnailRequest.setObjectName(in.readString());

            return thumbnailRequest;
        }

        @Override
        public ThumbnailRequest[] newArray(final int size) {
            return new ThumbnailRequest[size];
        }
    };

    @SerializedName("directory")
    private String directory;

    @SerializedName("objectName")
    private String objectName;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both fields go through writeString, which accepts null, so an incomplete request can still
     * be parceled.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(getDirectory());
        dest.writeString(getObjectName());
    }

    public String getDirectory() {
        return directory;
    }

    public String getObjectName() {
        return objectName;
    }

    /**
     * True only when both names are non-null; an empty string still counts as present, because
     * only null is checked.
     */
    public boolean hasRequiredData() {
        return (directory != null && objectName != null);
    }

    public void setDirectory(final String directory) {
        this.directory = directory;
    }

    public void setObjectName(final String objectName) {
        this.objectName = objectName;
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

}
