/*
 * Holds a repository-upload start response: the repository id and the files to upload, each a
 * FileRepositoryUploadStartFileInfo. After Gson parsing, hasRequiredData checks the id and the
 * first file entry. writeToParcel and CREATOR move the id and then the list through a Parcel.
 */
package com.milevo.toast.file.remote.model.updownload.repositoryupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FileRepositoryUploadStart implements Parcelable {

    @SerializedName("list")
    private List<FileRepositoryUploadStartFileInfo> fileList;

    @SerializedName("repositoryId")
    private String repositoryId;

    public List<FileRepositoryUploadStartFileInfo> getFileList() {
        return fileList;
    }

    public String getRepositoryId() {
        return repositoryId;
    }

    /**
     * 응답 데이터 파싱 시 필수 데이터가 있는지 체크하는 메소드
     * @return 필수 데이터가 있으면 true 없으면 false
     */
    public boolean hasRequiredData() {
        // Unlike FileRepositoryUpload, this check rejects an empty list. Only element 0 is
        // validated, so {repositoryId: "r", list: [valid, incomplete]} returns true. The order of
        // the checks protects get(0) from a null or empty list.
        return repositoryId != null && fileList != null && !fileList.isEmpty() && fileList.get(0).hasRequiredData();
    }

    public void setFileList(List<FileRepositoryUploadStartFileInfo> fileList) {
        this.fileList = fileList;
    }

    public void setRepositoryId(String repositoryId) {
        this.repositoryId = repositoryId;
    }

    @Override
    public int describeContents() {
        // 클래스 내부에 FileDescriptor를 획득할 항목이 없기에 사용 구현하지 않음
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written before the list, which is the order createFromParcel reads them in.
        dest.writeString(getRepositoryId());
        dest.writeList(getFileList());
    }

    public static final Creator<FileRepositoryUploadStart> CREATOR = new Creator<FileRepositoryUploadStart>() {

        @Override
        public FileRepositoryUploadStart createFromParcel(Parcel source) {
            FileRepositoryUploadStart chunkPartialHashGetStart = new FileRepositoryUploadStart();
            chunkPartialHashGetStart.setRepositoryId(source.readString());

            // Filled into a new ArrayList, so the restored object's list is non-null but may be
            // empty; in that case hasRequiredData returns false.
            List<FileRepositoryUploadStartFileInfo> fileList = new ArrayList<FileRepositoryUploadStartFileInfo>();
            source.readList(fileList, FileRepositoryUploadStartFileInfo.class.getClassLoader());
            chunkPartialHashGetStart.setFileList(fileList);

            return chunkPartialHashGetStart;
        }

        @Override
        public FileRepositoryUploadStart[] newArray(int size) {
            return new FileRepositoryUploadStart[size];
        }
    };
}
