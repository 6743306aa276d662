/*
 * Carries a cancel request for repository uploads: a message type, a message id and the list of
 * files (directory plus object name) it applies to. Gson maps the fields to the "messageType",
 * "messageId" and "list" keys. As a Parcelable, the object can be passed between Android
 * components. It has no required-data check, so callers receive the fields exactly as they were
 * set or parsed.
 */
package com.milevo.toast.file.remote.model.updownload.repositoryupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CancelRequestUploadRepository implements Parcelable
{

    @SerializedName("list")
    private List<FileRepositoryUploadRequestFileInfo> fileList;

    @SerializedName("messageId")
    private String messageId;

    @SerializedName("messageType")
    private String messageType;

    public List<FileRepositoryUploadRequestFileInfo> getFileList()
    {
        return fileList;
    }

    public String getMessageId()
    {
        return messageId;
    }

    public String getMessageType()
    {
        return messageType;
    }

    public void setFileList(List<FileRepositoryUploadRequestFileInfo> fileList)
    {
        this.fileList = fileList;
    }

    public void setMessageId(String messageId)
    {
        this.messageId = messageId;
    }

    public void setMessageType(String messageType)
    {
        this.messageType = messageType;
    }

    @Override
    public int describeContents()
    {
        // 클래스 내부에 FileDescriptor를 획득할 항목이 없기에 사용 구현하지 않음
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order (type, id, list) is the order createFromParcel reads them in. Changing
        // one side without the other would swap the id and type strings.
        dest.writeString(getMessageType());
        dest.writeString(getMessageId());
        dest.writeList(getFileList());
    }

    public static final Creator<CancelRequestUploadRepository> CREATOR = new Creator<CancelRequestUploadRepository>() {

        @Override
        public CancelRequestUploadRepository[] newArray(int size)
        {
            return new CancelRequestUploadRepository[size];
        }

        @Override
        public CancelRequestUploadRepository createFromParcel(Parcel source)
        {
            CancelRequestUploadRepository cancelRequestUploadRepository = new CancelRequestUploadRepository();
            cancelRequestUploadRepository.setMessageType(source.readString());
            cancelRequestUploadRepository.setMessageId(source.readString());

            // A new ArrayList is filled with FileRepositoryUploadRequestFileInfo elements using
            // that class's loader. The resulting list is never null, even when no files were
            // written.
            List<FileRepositoryUploadRequestFileInfo> fileList = new ArrayList<FileRepositoryUploadRequestFileInfo>();
            source.readList(fileList, FileRepositoryUploadRequestFileInfo.class.getClassLoader());
            cancelRequestUploadRepository.setFileList(fileList);

            return cancelRequestUploadRepository;
        }
    };
}
