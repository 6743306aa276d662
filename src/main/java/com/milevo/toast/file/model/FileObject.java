/*
 * Abstract base for keyed list entries that are files or folders, declaring their name, size,
 * folder and bookmark accessors, plus a helper that totals entry sizes by key.
 */
package com.milevo.toast.file.model;

import app.list.item.KeyedListItem;

import com.milevo.toast.file.remote.model.file.FileInfoForAction;

import java.util.List;

public abstract class FileObject extends KeyedListItem {

    /**
     * Sums the sizes of entries in fileList matched by key to each fileInfo, and a null list on
     * either side gives 0. For keys a and c against a list holding a (10), b (20) and c (5), the
     * result is 15. A key given twice is counted twice, and a position of -1 from findPosition
     * means no match.
     */
    public static <T extends FileObject> long findDeletedFileSize(List<FileInfoForAction> fileInfos, List<T> fileList) {
        long deletedFileSize = 0;
        if (fileList != null && fileInfos != null) {
            for (FileInfoForAction fileInfo : fileInfos) {
                int position = KeyedListItem.findPosition(fileList, fileInfo.getKey());
                if (position != -1) {
                    deletedFileSize += fileList.get(position).getObjectSize();
                }
            }
        }
        return deletedFileSize;
    }

    public abstract String getDirectory();

    public abstract Long getModifiedTimestamp();

    public abstract String getObjectName();

    public abstract Long getObjectSize();

    public abstract boolean isBookmarked();

    public abstract Boolean isFolder();

    public abstract void setBookmarked(boolean isBookmarked);

    public abstract void setFolder(Boolean isFolder);

    public abstract void setObjectName(String objectName);

    public abstract void setThumbnailUrl(String thumbnailUrl);
}
