/*
 * Holds one page of a gathered file list as the server returns it: a total count, a token for the
 * next page and this page's FileInfo entries. As a FileInfoPage it lets paging code read the list
 * and token without knowing this type. After parsing, hasRequiredData reports whether the count
 * and list arrived. The parcel form writes totalCount, nextPageToken and then the list, and
 * CREATOR reads them back in that order.
 */
package com.milevo.toast.file.remote.model.gather;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.FileInfoPage;
import com.milevo.toast.file.remote.model.IPayload;

import java.util.ArrayList;

public class GatherListResponse implements IPayload, FileInfoPage {

    public static final Creator<GatherListResponse> CREATOR = new Creator<GatherListResponse>() {
        @Override
        public GatherListResponse createFromParcel(final Parcel in) {
            GatherListResponse gatherListResponse = new GatherListResponse();
            gatherListResponse.setTotalCount(in.readInt());
            gatherListResponse.setNextPageToken(in.readString());

            // The list is read into a fresh ArrayList using FileInfo's class loader, so its
            // entries can be recreated from the parcel.
            ArrayList<FileInfo> list = new ArrayList<>();
            in.readList(list, FileInfo.class.getClassLoader());
            gatherListResponse.setFileInfos(list);
            return gatherListResponse;
        }

        @Override
        public GatherListResponse[] newArray(final int size) {
            return new GatherListResponse[size];
        }
    };

    /**
     * Boxed so a missing JSON key parses as null; writeToParcel unboxes it with writeInt, so it
     * must be set before parceling.
     */
    @SerializedName("totalCount")
    private Integer totalCount;

    @SerializedName("nextPageToken")
    private String nextPageToken;

    /**
     * Filled from the JSON key list, not fileInfos.
     */
    @SerializedName("list")
    private ArrayList<FileInfo> fileInfos;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(getTotalCount());
        dest.writeString(getNextPageToken());
        dest.writeList(getFileInfos());
    }

    @Override
    public ArrayList<FileInfo> getFileInfos() {
        return fileInfos;
    }

    @Override
    public String getNextPageToken() {
        return nextPageToken;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    /**
     * True only when both the count and the list are non-null; nextPageToken is not checked, so a
     * response without a token still passes.
     */
    public boolean hasRequiredData() {
        return (totalCount != null && fileInfos != null);
    }

    public void setFileInfos(final ArrayList<FileInfo> fileInfos) {
        this.fileInfos = fileInfos;
    }

    public void setNextPageToken(final String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public void setTotalCount(final Integer totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

}
