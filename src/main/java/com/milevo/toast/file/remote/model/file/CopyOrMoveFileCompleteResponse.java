/*
 * Holds the result a server returns once a copy or move finishes: the destination directory plus
 * one FileInfoForAction per processed item, filled by Gson from the destination and list keys.
 * Callers check hasRequiredData before use. The object also travels between Android components as
 * a Parcelable, where writeToParcel and CREATOR must write and read the two fields in the same
 * order.
 */
package com.milevo.toast.file.remote.model.file;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 파일 이동/복사 작업이 끝났을 때 반환되는 응답.
 */
public class CopyOrMoveFileCompleteResponse implements Parcelable {

    /**
     * 파일 이동/복사 작업 수행 대상 디렉토리
     */
    @SerializedName("destination")
    private String destination;

    /**
     * 파일 이동/복사 작업 결과 리스트
     */
    @SerializedName("list")
    private List<FileInfoForAction> fileList;

    public String getDestination() {
        return this.destination;
    }

    public List<FileInfoForAction> getFileList() {
        return this.fileList;
    }

    /**
     * Checks that the response contains required data.
     *
     * @return true if the response contains required data. Otherwise, false.
     */
    public boolean hasRequiredData() {
        // False when either field is null; an empty list still passes, so a result with zero items
        // counts as complete.
        return !(this.destination == null || this.fileList == null);
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setFileList(List<FileInfoForAction> fileList) {
        this.fileList = fileList;
    }

    public static final Creator<CopyOrMoveFileCompleteResponse> CREATOR = new Creator<CopyOrMoveFileCompleteResponse>() {
        @Override
        public CopyOrMoveFileCompleteResponse createFromParcel(Parcel in) {
            CopyOrMoveFileCompleteResponse copyOrMoveFileCompleteResponse = new CopyOrMoveFileCompleteResponse();
            copyOrMoveFileCompleteResponse.setDestination(in.readString());
            List<FileInfoForAction> fileList = new ArrayList<FileInfoForAction>();
            // readList only appends into the fresh list, so a list written as null comes back
            // empty rather than null, and hasRequiredData then reports true for it.
            in.readList(fileList, FileInfoForAction.class.getClassLoader());
            copyOrMoveFileCompleteResponse.setFileList(fileList);
            return copyOrMoveFileCompleteResponse;
        }

        @Override
        public CopyOrMoveFileCompleteResponse[] newArray(int size) {
            return new CopyOrMoveFileCompleteResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(getDestination());
        out.writeList(getFileList());
    }
}
