/*
 * Holds one page of a remote directory listing: the total count, the directory, whether it is the
 * root, a next-page token, the FileInfo entries and a system storage string. Gson fills it through
 * the @SerializedName keys. Through the FileInfoPage interface, callers read the entries and the
 * token without depending on this concrete type. The object can also pass through a Parcel, with
 * writing and reading following one fixed order.
 */
package com.milevo.toast.file.remote.model.filelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.FileInfoPage;
import com.milevo.toast.file.remote.model.IPayload;

import java.util.ArrayList;

public class FileListResponse implements IPayload, FileInfoPage {
    @SerializedName("totalCount")
    private Integer totalCount;

    @SerializedName("directory")
    private String directory;

    @SerializedName("isRoot")
    private Boolean isRoot;

    @SerializedName("nextPageToken")
    private String nextPageToken;

    @SerializedName("list")
    private ArrayList<FileInfo> fileInfos;

    @SerializedName("systemStorage")
    private String systemStorage;

    public String getDirectory() {
        return directory;
    }

    @Override
    public ArrayList<FileInfo> getFileInfos() {
        return fileInfos;
    }

    public Boolean getIsRoot() {
        // A missing isRoot reads as false, so a listing without that key looks like a non-root
        // directory here.
        return isRoot == null ? false : isRoot;
    }

    @Override
    public String getNextPageToken() {
        return nextPageToken;
    }

    public String getSystemStorage() {
        return systemStorage;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setFileInfos(ArrayList<FileInfo> fileInfos) {
        this.fileInfos = fileInfos;
    }

    public void setIsRoot(Boolean isRoot) {
        this.isRoot = isRoot;
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public void setSystemStorage(String systemStorage) {
        this.systemStorage = systemStorage;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public boolean hasRequiredData() {
        // This checks the raw isRoot field rather than getIsRoot, so a response missing that key
        // fails here even though getIsRoot would report false. Directory, nextPageToken and
        // systemStorage may still be null when this returns true.
        return (totalCount != null && isRoot != null && fileInfos != null);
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
        // The write order is totalCount, nextPageToken, isRoot, fileInfos, systemStorage, directory,
        // and createFromParcel must read in the same order.
        parcel.writeInt(getTotalCount());
        parcel.writeString(getNextPageToken());
        // isRoot is written as a one-element boolean array, and createFromParcel reads it back
        // into a length-1 array.
        parcel.writeBooleanArray(new boolean[]{
                getIsRoot()
        });
        parcel.writeList(getFileInfos());
        parcel.writeString(getSystemStorage());
        parcel.writeString(getDirectory());
    }
    public static final Parcelable.Creator<FileListResponse> CREATOR = new Parcelable.Creator<FileListResponse>() {

        @Override
        public FileListResponse createFromParcel(Parcel parcel) {

            FileListResponse info = new FileListResponse();
            info.setTotalCount(parcel.readInt());
            info.setNextPageToken(parcel.readString());

            boolean[] bbool = new boolean[1];
            parcel.readBooleanArray(bbool);
            // setIsRoot always receives a non-null value here, so isRoot is never null after
            // unparceling.
            info.setIsRoot(bbool[0]);

            // The entries are read into a fresh ArrayList, so a restored response always has a
            // non-null list and passes that part of hasRequiredData.
            ArrayList<FileInfo> fileInfos = new ArrayList<>();
            parcel.readList(fileInfos, FileInfo.class.getClassLoader());
            info.setFileInfos(fileInfos);

            info.setSystemStorage(parcel.readString());
            info.setDirectory(parcel.readString());

            return info;
        }

        @Override
        public FileListResponse[] newArray(int i) {
            return new FileListResponse[i];
        }
    };
}
