package com.milevo.toast.file.updownload.upload;

import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadRequestFileInfo;

import java.util.List;

/**
 * Entry points for starting, resuming, retrying, queueing and cancelling uploads. cancel is keyed
 * by socket id, not by file name.
 */
public interface UploadController {
    void startUpload(String fileName, String sourcePath, String parentId);
    boolean checkStatus(int uploadFileNum);
    void cancelMatchingTasks(String messageId, String path, String name);
    void clearPending();
    void cancel(String socketId);
    void requestUpload(String fileName, String path, List<FileDeviceUploadRepositoryUploadRequestFileInfo> fileList, String targetFolderId, long limitSize, boolean useCache);
    void saveRepository(String tag, io.realm.Realm repository) throws Throwable;
    void resumeUpload(String fileName, String sourcePath, String parentId);
    void executeIfSpare();
}
