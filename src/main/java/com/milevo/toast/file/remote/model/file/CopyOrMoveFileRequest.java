/*
 * Describes a request to copy or move a set of files and folders into one destination directory,
 * serialized by Gson under the destination and list keys. It has the same layout as
 * CopyOrMoveFileCompleteResponse but carries FileInfo entries instead of per-item results.
 * hasRequiredData rejects missing fields, and the Parcelable pair keeps destination first and list
 * second.
 */
package com.milevo.toast.file.remote.model.file;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.remote.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 지정한 디렉토리의 파일/폴더를 다른 디렉토리로 복사 또는 이동하는 요청.
 */
public class CopyOrMoveFileRequest implements Parcelable {

    /**
     * 파일 이동/복사 요청 시 대상이 되는 디렉토리 경로
     */
    @SerializedName("destination")
    private String destination;

    /**
     * 이동, 복사할 대상 파일/폴더 리스트
     */
    @SerializedName("list")
    private List<FileInfo> fileList;

    public String getDestination() {
        return this.destination;
    }

    public List<FileInfo> getFileList() {
        return this.fileList;
    }

    /**
     * Checks that the request contains required data.
     *
     * @return true if the request contains required data. Otherwise, false.
     */
    public boolean hasRequiredData() {
        // Only nulls fail here; an empty list of items to copy passes the check.
        return !(this.destination == null || this.fileList == null);
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setFileList(List<FileInfo> fileList) {
        this.fileList = fileList;
    }

    public static final Creator<CopyOrMoveFileRequest> CREATOR = new Creator<CopyOrMoveFileRequest>() {
        @Override
        public CopyOrMoveFileRequest createFromParcel(Parcel in) {
            CopyOrMoveFileRequest copyOrMoveFileRequest = new CopyOrMoveFileRequest();
            copyOrMoveFileRequest.setDestination(in.readString());
            List<FileInfo> fileList = new ArrayList<FileInfo>();
            // Items are restored with FileInfo's class loader; a null list is read back as an
            // empty one, since readList only appends.
            in.readList(fileList, FileInfo.class.getClassLoader());
            copyOrMoveFileRequest.setFileList(fileList);
            return copyOrMoveFileRequest;
        }

        @Override
        public CopyOrMoveFileRequest[] newArray(int size) {
            return new CopyOrMoveFileRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(getDestination());
        // Written after the destination, matching the read order in CREATOR.
        out.writeList(getFileList());
    }
}
