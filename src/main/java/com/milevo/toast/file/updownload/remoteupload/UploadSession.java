/*
 * Holds one batch of files waiting to be uploaded, together with its user id, path values and key.
 * setBatch replaces the list contents and every field. Only a null key counts as empty, so reset
 * clears nothing when the key is null, even if files are held.
 */
package com.milevo.toast.file.updownload.remoteupload;

import com.milevo.toast.file.remote.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class UploadSession {
    public List<FileInfo> fileInfos = new ArrayList<>();
    public String userId;
    public String path;
    public String rootPath;
    public String targetPath;
    public String key;

    public UploadSession() {
    }

    public void setBatch(List<FileInfo> fileInfoList, String userId, String path, String rootPath, String targetPath, String key) {
        this.fileInfos.clear();
        this.fileInfos.addAll(fileInfoList);
        this.userId = userId;
        this.path = path;
        this.rootPath = rootPath;
        this.targetPath = targetPath;
        this.key = key;
    }

    public boolean isEmpty() {
        return key == null;
    }

    public void reset() {
        if(!isEmpty()) {
            fileInfos.clear();
            userId = null;
            path = null;
            rootPath = null;
            targetPath = null;
            key = null;
        }
    }
}
