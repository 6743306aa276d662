/*
 * Pairs the FileInfo produced by an extraction with the ExtractRequest that asked for it, for JSON
 * under the keys fileInfo and extractRequest or for a Parcel. Both fields are nested Parcelables,
 * written file first and request second, and the Parcel constructor reads them back in that order
 * through each class's loader.
 */
package com.milevo.toast.file.remote.model.compress;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.remote.model.FileInfo;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@Getter
@Setter
public class ExtractResponse implements Parcelable {

    public static ExtractResponse create(FileInfo fileInfo, ExtractRequest extractRequest) {
        ExtractResponse extractResponse = new ExtractResponse();

        extractResponse.setFileInfo(fileInfo);
        extractResponse.setExtractRequest(extractRequest);

        return extractResponse;
    }

    /**
     * 압축 푼 zip 파일 정보
     */
    @SerializedName("fileInfo")
    private FileInfo fileInfo;

    /**
     * Extract 요청에 대한 파라미터 정보
     */
    @SerializedName("extractRequest")
    private ExtractRequest extractRequest;

    protected ExtractResponse(Parcel in) {
        fileInfo = in.readParcelable(FileInfo.class.getClassLoader());
        extractRequest = in.readParcelable(ExtractRequest.class.getClassLoader());
    }

    /**
     * Written by hand and marked nullable, this getter takes the place of the one Lombok would
     * generate. The field is null after the no-argument constructor or when create is given null.
     */
    @Nullable
    public FileInfo getFileInfo() {
        return fileInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(fileInfo, flags);
        dest.writeParcelable(extractRequest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Creator<ExtractResponse> CREATOR = new Creator<ExtractResponse>() {
        @Override
        public ExtractResponse createFromParcel(Parcel in) {
            return new ExtractResponse(in);
        }

        @Override
        public ExtractResponse[] newArray(int size) {
            return new ExtractResponse[size];
        }
    };

}
