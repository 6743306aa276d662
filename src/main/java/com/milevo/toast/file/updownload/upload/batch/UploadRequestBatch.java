/*
 * Holds the parameters of one upload batch: a message id, an object name, a target directory, an
 * overwrite flag and a list of file infos. `set` replaces all of them at once. `clear` resets them
 * only when `objectName` is non-null, so a null `objectName` also marks the batch as empty.
 */
package com.milevo.toast.file.updownload.upload.batch;

import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadRequestFileInfo;

import java.util.ArrayList;
import java.util.List;

public class UploadRequestBatch {
    public String messageId;
    public String objectName;
    public String uploadDirectory;
    public boolean overwrite;
    public List<FileDeviceUploadRepositoryUploadRequestFileInfo> fileInfos = new ArrayList<>();

    UploadRequestBatch() {
    }

    public void set(List<FileDeviceUploadRepositoryUploadRequestFileInfo> fileInfos, String messageId, String objectName, String uploadDirectory, boolean overwrite) {
        // Clearing before `addAll` makes `set` a replacement, not an append, and the batch keeps
        // its own list instead of holding the caller's.
        this.fileInfos.clear();
        this.fileInfos.addAll(fileInfos);
        this.messageId = messageId;
        this.objectName = objectName;
        this.uploadDirectory = uploadDirectory;
        this.overwrite = overwrite;
    }

    public boolean isObjectNameMissing() {
        return this.objectName == null;
    }

    public void clear() {
        // When `objectName` is null, nothing is reset, so the file list, message id, directory and
        // overwrite flag set earlier stay in place.
        if (!isObjectNameMissing()) {
            fileInfos.clear();
            this.messageId = null;
            this.objectName = null;
            this.uploadDirectory = null;
            this.overwrite = false;
        }
    }
}
