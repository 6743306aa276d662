/*
 * Carries a compression request (an output path and the files to pack) in a form that Gson maps to
 * the keys destination and list, and that Android can pass through a Parcel. create builds a
 * filled instance. CREATOR and writeToParcel must keep the same field order, destination then
 * list, or the fields land in the wrong slots.
 */
package com.milevo.toast.file.remote.model.compress;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.remote.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class CompressRequest implements Parcelable {
    /**
     * Both arguments are stored as given, including null; hasRequiredData is where missing values
     * are caught.
     */
    public static CompressRequest create(String destination, List<FileInfo> fileList) {
        CompressRequest compressRequest = new CompressRequest();
        compressRequest.setDestination(destination);
        compressRequest.setFileList(fileList);
        return compressRequest;
    }

    public static final Creator<CompressRequest> CREATOR = new Creator<CompressRequest>() {
        @Override
        public CompressRequest createFromParcel(Parcel source) {
            CompressRequest compressRequest = new CompressRequest();
            compressRequest.setDestination(source.readString());

            // A fresh list is always set, so an unparceled request never has a null file list,
            // though its destination may be null.
            List<FileInfo> fileList = new ArrayList<>();
            source.readList(fileList, FileInfo.class.getClassLoader());
            compressRequest.setFileList(fileList);
            return compressRequest;
        }

        @Override
        public CompressRequest[] newArray(int size) {
            return new CompressRequest[size];
        }
    };

    /**
     * 압축 할 output file (path) full path
     */
    @SerializedName("destination")
    private String destination;

    /**
     * 압축 할 file info list
     */
    @SerializedName("list")
    private List<FileInfo> fileList;

    /**
     * 필수 입력 요소 확인 여부
     *
     * @return 필수 입력 요소 확인 여부
     */
    public boolean hasRequiredData() {
        // An empty file list still passes; only a null destination or a null list makes this
        // false.
        return destination != null && fileList != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getDestination());
        dest.writeList(getFileList());
    }
}
