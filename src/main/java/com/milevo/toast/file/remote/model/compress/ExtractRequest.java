/*
 * Describes an extraction: which archive to open, the output directory, the entry names to pull
 * out and an optional password, with Gson keys matching the field names. Callers can build one
 * with create or set fields one by one, then check hasRequiredData before acting. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them (destination, archive
 * path, entries, password), and CREATOR delegates to that constructor.
 */
package com.milevo.toast.file.remote.model.compress;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@Getter
@Setter
public class ExtractRequest implements Parcelable {

    /**
     * Arguments come destination first, then archive path, which differs from the order of the
     * fields; because both are strings, swapping them at a call site would still compile.
     */
    public static ExtractRequest create(String destination, String archiveFilePath, List<String> entryPaths, String password) {
        ExtractRequest extractRequest = new ExtractRequest();

        extractRequest.setArchiveFilePath(archiveFilePath);
        extractRequest.setDestination(destination);
        extractRequest.setEntryPaths(entryPaths);
        extractRequest.setPassword(password);

        return extractRequest;
    }

    /**
     * ZIP 파일만을 풀기 위한 파일 경로
     */
    @SerializedName("archiveFilePath")
    private String archiveFilePath;

    /**
     *  해제 할 output directory 경로
     */
    @SerializedName("destination")
    private String destination;

    /**
     * 해제 할 대상 Archive(zip)내의 entry file 명 리스트
     */
    @SerializedName("entryPaths")
    private List<String> entryPaths;

    /**
     * 암호화 zip 해제 시 zip 파일을 해제 할 패스워드
     */
    @SerializedName("password")
    @Nullable
    private String password;

    /**
     * 필수 입력 요소 확인 여부
     *
     * @return 필수 입력 요소 확인 여부
     */
    public boolean hasRequiredData() {
        // The password is not checked, and an empty entry list fails: with zero entryPaths this
        // returns false even when both paths are set.
        return destination != null && archiveFilePath != null && entryPaths != null && !entryPaths.isEmpty();
    }

    protected ExtractRequest(Parcel in) {
        destination = in.readString();
        archiveFilePath = in.readString();
        entryPaths = in.createStringArrayList();
        password = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(destination);
        dest.writeString(archiveFilePath);
        dest.writeStringList(entryPaths);
        dest.writeString(password);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Creator<ExtractRequest> CREATOR = new Creator<ExtractRequest>() {
        @Override
        public ExtractRequest createFromParcel(Parcel in) {
            return new ExtractRequest(in);
        }

        @Override
        public ExtractRequest[] newArray(int size) {
            return new ExtractRequest[size];
        }
    };
}
