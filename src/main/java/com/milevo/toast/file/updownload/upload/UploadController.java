package com.milevo.toast.file.updownload.upload;

import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadRequestFileInfo;

import java.util.List;

/**
 * Entry points for starting, resuming, queueing and cancelling uploads. cancel is keyed by
 * message id, not by file name.
 */
public interface UploadController {
    void startUpload(String messageId, String path, String fileName);
    boolean checkStatus(int count);
    void cancelMatchingTasks(String messageId, String path, String name);
    void clearPending();
    void cancel(String messageId);
    void requestUpload(String messageId, String deviceId, List<FileDeviceUploadRepositoryUploadRequestFileInfo> list, String targetPath, long limitSize, boolean isUri);
    void saveRepository(String deviceId, io.realm.Realm realm) throws Throwable;
    void resumeUpload(String messageId, String local, String remote);
    void executeIfSpare();
}
