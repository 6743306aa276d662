/*
 * Stores one playlist entry as a Realm object built from a remote FileInfo. compareTo reads the
 * current remote file order from SortConfig on every call, compares by name, modified time or
 * size, and breaks ties by the entry's original cursor position. equals and hashCode use mediaId
 * alone, so ordering and identity are separate. The public getters and setters all go through the
 * realmGet$/realmSet$ accessors, which read and write the plain fields.
 */
package com.milevo.toast.file.model.local.mediaplayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.milevo.toast.file.application.SortConfig;
import com.milevo.toast.file.remote.model.FileInfo;

import io.realm.RealmObject;

public class PlaylistCache extends RealmObject
        implements Comparable<PlaylistCache> {
    /**
     * Defaults mark unset values: empty strings, and -1 for index, timestamp and size.
     */
    private String mediaId = "";
    private String title = "";
    private int idIndex = -1;
    private String fileName = "";
    private long modifiedTimestamp = -1;
    private long fileSize = -1;

    public static PlaylistCache fromFileInfo(FileInfo fileInfo)
    {
        // mediaId comes from the file key, and both title and fileName come from the object name.
        PlaylistCache playlistCache = new PlaylistCache(
                fileInfo.getKey(),
                fileInfo.getObjectName(),
                fileInfo.getObjectName(),
                fileInfo.getModifiedTimestamp(),
                fileInfo.getObjectSize()
        );
        // The cursor position is stored as idIndex so that equal sort keys keep the source order.
        playlistCache.setIdIndex(fileInfo.getCursorPosition());
        return playlistCache;
    }

    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public PlaylistCache()
    {

    }

    public PlaylistCache(
            String mediaId,
            String title,
            String fileName,
            long modifiedTimestamp,
            long fileSize)
    {
        setMediaId(mediaId);
        setTitle(title);
        setFileName(fileName);
        setModifiedTimestamp(modifiedTimestamp);
        setFileSize(fileSize);
    }

    // 이름 순 / 최신 순(날짜순) / 크기 순
    private int compareByNameAsc(@NonNull PlaylistCache o) {
        String name1 = getFileName();
        String name2 = o.getFileName();

        // String.compareTo is case-sensitive, so "B" sorts before "a". A null fileName here
        // throws.
        return name1.compareTo(name2);
    }
    private int compareByModifiedTimestampAsc(@NonNull PlaylistCache o) {
        long modifiedTime1 = getModifiedTimestamp();
        long modifiedTime2 = o.getModifiedTimestamp();

        return Long.compare(modifiedTime1, modifiedTime2);
    }
    private int compareBySizeAsc(@NonNull PlaylistCache o) {
        long size1 = getFileSize();
        long size2 = o.getFileSize();

        return Long.compare(size1, size2);
    }

    @Override
    public int compareTo(@NonNull PlaylistCache o) {
        // The stored int indexes REMOTE_FILE_ORDER_BY.values(), so it must be in range. It should
        // not change during one sort, or comparisons disagree.
        int orderBy = SortConfig.getRemoteFileOrder();
        SortConfig.REMOTE_FILE_ORDER_BY order = SortConfig.REMOTE_FILE_ORDER_BY
                .values()[orderBy];

        int compareTo = 0;
        switch (order) {
            case NAME_ASC:
                compareTo = compareByNameAsc(o);
                break;
            case NAME_DESC:
                // Descending order just negates the ascending result. Example: sizes 10 and 20
                // give -1, and SIZE_DESC turns that into 1, so the larger entry comes first.
                compareTo = compareByNameAsc(o) * -1;
                break;

            case MODIFY_TIME_ASC:
                compareTo = compareByModifiedTimestampAsc(o);
                break;
            case MODIFY_TIME_DESC:
                compareTo = compareByModifiedTimestampAsc(o) * -1;
                break;

            case SIZE_ASC:
                compareTo = compareBySizeAsc(o);
                break;
            case SIZE_DESC:
                compareTo = compareBySizeAsc(o) * -1;
                break;
        }

        // Example: equal names with idIndex 3 and 7 return -1. Entries both left at the default -1
        // still compare equal.
        if (compareTo == 0) {
            // 동일 조건의 경우 원래 순서대로 출력한다.
            int idIndex = getIdIndex();
            int idIndex2 = o.getIdIndex();
            compareTo = Integer.compare(idIndex, idIndex2);
        }

        return compareTo;
    }

    /**
     * Two entries are equal when their mediaIds match, and both null also counts as equal.
     */
    public boolean equals(@Nullable Object obj)
    {
        if (obj instanceof PlaylistCache) {
            return ObjectsCompat.equals(
                    getMediaId(), ((PlaylistCache)obj).getMediaId()
            );
        } else {
            return false;
        }
    }

    /**
     * Hashes only mediaId, which matches equals.
     */
    public int hashCode() {
        return ObjectsCompat.hashCode(getMediaId());
    }

    public String getFileName() {
        return realmGet$fileName();
    }

    public long getFileSize() {
        return realmGet$fileSize();
    }

    public int getIdIndex()
    {
        return realmGet$idIndex();
    }

    public String getMediaId()
    {
        return realmGet$mediaId();
    }

    public long getModifiedTimestamp() {
        return realmGet$modifiedTimestamp();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setFileName(String fileName) {
        realmSet$fileName(fileName);
    }

    public void setFileSize(long fileSize) {
        realmSet$fileSize(fileSize);
    }

    public void setIdIndex(int idIndex)
    {
        realmSet$idIndex(idIndex);
    }

    public void setMediaId(String mediaId)
    {
        realmSet$mediaId(mediaId);
    }

    public void setModifiedTimestamp(long modifiedTimestamp) {
        realmSet$modifiedTimestamp(modifiedTimestamp);
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    /**
     * These accessors read and write the fields directly. Every getter and setter above delegates
     * to them.
     */
    public String realmGet$fileName() {
        return fileName;
    }

    public long realmGet$fileSize() {
        return fileSize;
    }

    public int realmGet$idIndex() {
        return idIndex;
    }

    public String realmGet$mediaId() {
        return mediaId;
    }

    public long realmGet$modifiedTimestamp() {
        return modifiedTimestamp;
    }

    public String realmGet$title() {
        return title;
    }

    public void realmSet$fileName(String fileName) {
        this.fileName = fileName;
    }

    public void realmSet$fileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void realmSet$idIndex(int idIndex) {
        this.idIndex = idIndex;
    }

    public void realmSet$mediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void realmSet$modifiedTimestamp(long modifiedTimestamp) {
        this.modifiedTimestamp = modifiedTimestamp;
    }

    public void realmSet$title(String title) {
        this.title = title;
    }
}
