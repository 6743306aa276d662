/*
 * Holds the last requested list type, folder id and directory, plus the root listing's entries and
 * default path, and answers navigation questions from them. FileListHandler writes it under its
 * own lock; this class does no synchronization of its own.
 */
package com.milevo.toast.file.remote.list;

import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.view.remote.device.DeviceTypeConfig;

import java.util.ArrayList;
import java.util.List;

public class FileListState {

    /**
     * The type starts as NONE, so type comparisons fail until the first request is recorded.
     */
    private RemoteConfig.TYPE type = RemoteConfig.TYPE.NONE;

    private String currentPath;
    private String currentName;
    private String parentPath;
    private List<FileInfo> files = new ArrayList<>();

    public void setFolderId(String folderId) {
        this.currentPath = folderId;
    }

    public void setDirectory(String directory) {
        this.currentName = directory;
    }

    public void setType(RemoteConfig.TYPE type) {
        this.type = type;
    }

    public void setDefaultPath(String path) {
        parentPath = path;
    }

    public String getFolderId() {
        return currentPath;
    }

    public String getDirectory() {
        return currentName;
    }

    public RemoteConfig.TYPE getType() {
        return type;
    }

    public void setFileInfos(List<FileInfo> files) {
        // Entries are copied into this list, so later changes to the caller's list do not reach
        // it.
        this.files.clear();
        this.files.addAll(files);
    }

    public boolean isNavigable(String currentPath) {
        // Without a stored default path, "/C" counts as the top. For example, with entries stored,
        // "/C" is not navigable but "/C/Users" is.
        String mainPath = parentPath != null ? parentPath : "/C";
        return currentPath != null &&
                !currentPath.equals("/") &&
                !files.isEmpty() &&
                !currentPath.equals(mainPath);
    }

    public String resolveStorageName(String currentDeviceType, String folderId, String directory) {
        // Only a Windows device at "/" maps a name to its storage name, and folderId must be
        // non-null in that case.
        if (DeviceTypeConfig.isWindowsOsType(currentDeviceType) && folderId.equals("/")) {
            for (FileInfo file : files) {
                if (!file.getObjectName()
                        .equals(directory)) {
                    continue;
                }

                // If the first matching entry has no storage name, the loop stops and the
                // directory itself is returned.
                if (file.getStorageName() != null) {
                    return file.getStorageName();
                }
                // only the first entry with a matching name is considered
                break;
            }
        }

        return directory;
    }
}
