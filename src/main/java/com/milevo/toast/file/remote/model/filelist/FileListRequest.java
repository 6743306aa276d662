/*
 * Describes one page request for a remote directory listing: the directory, offset and limit, a
 * sort order, an optional next-page token and a folders-only flag, serialized to JSON through the
 * @SerializedName keys. Unset fields keep defaults of offset 0, limit 100, the first entry of
 * SortConfig.REMOTE_FILE_SORT_ORDERS and onlyFolder false. Parcel writing and CREATOR reading walk
 * the fields in one fixed order.
 */
package com.milevo.toast.file.remote.model.filelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.application.SortConfig;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.remote.model.IPayload;

public class FileListRequest implements IPayload {
    @SerializedName("directory")
    private String directory;

    @SerializedName("offset")
    private Integer offset = 0;

    @SerializedName("limit")
    private Integer limit = 100;

    /**
     * This value is read from the shared array each time a request is constructed, so a change to
     * that array's first entry changes the default order of every later request.
     */
    @SerializedName("order")
    private String order = SortConfig.REMOTE_FILE_SORT_ORDERS[0];

    @SerializedName("nextPageToken")
    private String nextPageToken;

    @SerializedName("onlyFolder")
    private Boolean onlyFolder = false;

    public String getDirectory() {
        return directory;
    }

    public Integer getLimit() {
        return limit;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public Integer getOffset() {
        return offset;
    }

    public Boolean getOnlyFolder() {
        return onlyFolder;
    }

    public String getOrder() {
        return order;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public void setOnlyFolder(Boolean onlyFolder) {
        this.onlyFolder = onlyFolder;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    /**
     * Always returns true. Unlike the response types, this class checks no field, not even
     * directory.
     */
    public boolean hasRequiredData() {
        return true;
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getDirectory());
        parcel.writeInt(getOffset());
        parcel.writeInt(getLimit());
        parcel.writeString(getOrder());
        parcel.writeString(getNextPageToken());
        // The single boolean is written as a one-element array, so createFromParcel must read it
        // back into an array of length 1 at the same point in the order.
        parcel.writeBooleanArray(new boolean[]{
                getOnlyFolder()
        });
    }
    public static final Parcelable.Creator<FileListRequest> CREATOR = new Parcelable.Creator<FileListRequest>() {

        @Override
        public FileListRequest createFromParcel(Parcel parcel) {

            FileListRequest fileListRequest = new FileListRequest();
            fileListRequest.setDirectory(parcel.readString());
            // Offset and limit come back as primitive ints and are boxed into the Integer fields.
            fileListRequest.setOffset(parcel.readInt());
            fileListRequest.setLimit(parcel.readInt());
            fileListRequest.setOrder(parcel.readString());
            fileListRequest.setNextPageToken(parcel.readString());

            boolean[] bbool = new boolean[1];
            parcel.readBooleanArray(bbool);
            fileListRequest.setOnlyFolder(bbool[0]);

            return fileListRequest;
        }

        @Override
        public FileListRequest[] newArray(int i) {
            return new FileListRequest[i];
        }
    };
}
