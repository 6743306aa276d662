/*
 * A mutable holder for one media folder's name, path, file count and the path of the file used for
 * its thumbnail. Each field is null or zero until it is set.
 */
package com.milevo.toast.file.view.updownload.mediabrowser;

/**
 * One row of the media browser: a media type or a folder, its file count and the file whose
 * thumbnail stands for it.
 */
public class MediaFolderInfo {
    private String folderName;
    private String folderPath;
    private String lastModifiedFilePath;
    /**
     * A long that the folder browser increments once for each MediaStore row in the folder.
     */
    private long fileCount;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getLastModifiedFilePath() {
        return lastModifiedFilePath;
    }

    public void setLastModifiedFilePath(String lastModifiedFilePath) {
        this.lastModifiedFilePath = lastModifiedFilePath;
    }

    public long getFileCount() {
        return fileCount;
    }

    public void setFileCount(long fileCount) {
        this.fileCount = fileCount;
    }
}
