/*
 * Wraps the list of chunk entries in a repository-upload response; each entry names a directory
 * and an object plus a file or chunk index. After Gson parses the "list" key, hasRequiredData
 * validates it. The list moves through a Parcel as a single writeList/readList pair.
 */
package com.milevo.toast.file.remote.model.updownload.repositoryupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FileRepositoryUpload implements Parcelable {

    @SerializedName("list")
    private List<FileRepositoryUploadFileInfo> chunkList;

    public List<FileRepositoryUploadFileInfo> getChunkList() {
        return chunkList;
    }

    /**
     * 응답 데이터 파싱 시 필수 데이터가 있는지 체크하는 메소드
     * @return 필수 데이터가 있으면 true 없으면 false
     */
    public boolean hasRequiredData() {
        // A missing "list" key leaves the field null, and that is the only case rejected outright.
        if (chunkList == null) {
            return false;
        }

        // An empty list counts as valid; for example, a response with "list": [] returns true.
        if (chunkList.size() == 0) {
            return true;
        }
        // Only the first chunk entry is checked; later entries are not inspected.
        return chunkList.get(0).hasRequiredData();
    }

    public void setChunkList(List<FileRepositoryUploadFileInfo> chunkList) {
        this.chunkList = chunkList;
    }

    @Override
    public int describeContents() {
        // 클래스 내부에 FileDescriptor를 획득할 항목이 없기에 사용 구현하지 않음
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(getChunkList());
    }

    public static final Creator<FileRepositoryUpload> CREATOR = new Creator<FileRepositoryUpload>() {

        @Override
        public FileRepositoryUpload createFromParcel(Parcel source) {
            FileRepositoryUpload chunkPartialHashGetRequest = new FileRepositoryUpload();

            List<FileRepositoryUploadFileInfo> chunkList = new ArrayList<FileRepositoryUploadFileInfo>();
            source.readList(chunkList, FileRepositoryUploadFileInfo.class.getClassLoader());
            chunkPartialHashGetRequest.setChunkList(chunkList);

            return chunkPartialHashGetRequest;
        }

        @Override
        public FileRepositoryUpload[] newArray(int size) {
            return new FileRepositoryUpload[size];
        }
    };
}
