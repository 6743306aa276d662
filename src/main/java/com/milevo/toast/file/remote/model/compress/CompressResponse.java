/*
 * Wraps the FileInfo of a finished archive so it can cross a Parcel or be shown as JSON under the
 * key fileInfo. create builds it from one FileInfo, and that single field is written and read back
 * as a nested Parcelable.
 */
package com.milevo.toast.file.remote.model.compress;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.remote.model.FileInfo;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 압축 완료된 파일 정보를 포함하는 FileInfo 객체 전달
 */
@Getter
@Setter
@NoArgsConstructor
public class CompressResponse implements Parcelable {
    public static CompressResponse create(FileInfo fileInfo) {
        CompressResponse compressResponse = new CompressResponse();
        compressResponse.setFileInfo(fileInfo);
        return compressResponse;
    }

    public static final Creator<CompressResponse> CREATOR = new Creator<CompressResponse>() {
        @Override
        public CompressResponse createFromParcel(Parcel source) {
            CompressResponse cr = new CompressResponse();
            // FileInfo's class loader is passed so Android can find the nested type's Creator when
            // this parcel is read.
            cr.setFileInfo(source.readParcelable(FileInfo.class.getClassLoader()));
            return cr;
        }

        @Override
        public CompressResponse[] newArray(int size) {
            return new CompressResponse[size];
        }
    };

    /**
     * 압축 완료된 파일 file info
     */
    @SerializedName("fileInfo")
    private FileInfo fileInfo;

    @Override
    public String toString() {
        // Returns the JSON text that JsonUtil builds from this object instead of the default
        // identity string.
        return JsonUtil.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(getFileInfo(), flags);
    }
}
