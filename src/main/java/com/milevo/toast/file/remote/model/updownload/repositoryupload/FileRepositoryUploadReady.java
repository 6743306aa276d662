/*
 * Holds the single "available" flag of a repository-upload readiness response. hasRequiredData
 * only checks that the flag was present after parsing. In Parcel form the flag is stored as a
 * one-element boolean array.
 */
package com.milevo.toast.file.remote.model.updownload.repositoryupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FileRepositoryUploadReady implements Parcelable {

    @SerializedName("available")
    private Boolean available;

    public Boolean getAvailable() {
        return available;
    }

    /**
     * 응답 데이터 파싱 시 필수 데이터가 있는지 체크하는 메소드
     * @return 필수 데이터가 있으면 true 없으면 false
     */
    public boolean hasRequiredData() {
        return available != null;
    }

    public void setAvailable(Boolean available) {
        this.available = available;
    }

    @Override
    public int describeContents() {
        // 클래스 내부에 FileDescriptor를 획득할 항목이 없기에 사용 구현하지 않음
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The value is wrapped in a one-element array, so createFromParcel must allocate an array
        // of the same length, one, to read it back.
        dest.writeBooleanArray(new boolean[] {getAvailable()});
    }

    public static final Creator<FileRepositoryUploadReady> CREATOR = new Creator<FileRepositoryUploadReady>() {

        @Override
        public FileRepositoryUploadReady createFromParcel(Parcel source) {
            FileRepositoryUploadReady chunkPartialHashGetReady = new FileRepositoryUploadReady();

            boolean[] array = new boolean[1];
            source.readBooleanArray(array);
            // The restored flag is unboxed from a primitive array, so it comes back as true or
            // false and never as null.
            chunkPartialHashGetReady.setAvailable(array[0]);

            return chunkPartialHashGetReady;
        }

        @Override
        public FileRepositoryUploadReady[] newArray(int size) {
            return new FileRepositoryUploadReady[size];
        }
    };
}
