/*
 * Realm model for a transfer entry whose public getters and setters are aliases over the accessors
 * of differently named columns. The column a value is stored in follows the alias, not the
 * getter's name. Only status is stored under a column of the same name.
 */
package com.milevo.toast.file.remote.storage;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm model. directory is written and read through realmSet$directory and realmGet$directory; managed proxies override all
 * accessors.
 */
public class TransferRecord extends RealmObject {
    public String directory;

    public String fileName;
    public String targetPath;
    public int size;
    public int progress;
    public int status;
    public long deleteTimestamp;
    public long endTime;
    public long timestamp;

    public TransferRecord() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void realmSet$directory(final String key) {
        directory = key;
    }

    public String realmGet$directory() {
        return directory;
    }

    public long realmGet$endTime() {
        return endTime;
    }

    public void realmSet$endTime(final long endTime) {
        this.endTime = endTime;
    }

    public long realmGet$deleteTimestamp() {
        return deleteTimestamp;
    }

    public void realmSet$deleteTimestamp(final long deleteTimestamp) {
        this.deleteTimestamp = deleteTimestamp;
    }

    public void realmSet$targetPath(final String value) {
        targetPath = value;
    }

    public String realmGet$targetPath() {
        return targetPath;
    }

    public String realmGet$fileName() {
        return fileName;
    }

    public void realmSet$fileName(final String value) {
        fileName = value;
    }

    public long realmGet$timestamp() {
        return timestamp;
    }

    public void realmSet$timestamp(final long value) {
        timestamp = value;
    }

    /**
     * realmSet$progress/realmGet$progress hold progress, realmSet$status/realmGet$status status, realmSet$size/realmGet$size size.
     */
    public void realmSet$progress(final int value) {
        progress = value;
    }

    public int realmGet$progress() {
        return progress;
    }

    public int realmGet$status() {
        return status;
    }

    public void realmSet$status(final int value) {
        status = value;
    }

    public int realmGet$size() {
        return size;
    }

    public void realmSet$size(final int value) {
        size = value;
    }

    /**
     * The key is the directory column.
     */
    public void setKey(final String value) {
        realmSet$directory(value);
    }

    /**
     * The folder path maps to targetPath, not directory.
     */
    public String getFolderPath() {
        return realmGet$targetPath();
    }

    public void setFolderPath(final String value) {
        realmSet$targetPath(value);
    }

    /**
     * Done bytes are stored in the long deleteTimestamp column, so realmGet$deleteTimestamp
     * returns the same value.
     */
    public long getDoneBytes() {
        return realmGet$deleteTimestamp();
    }

    public void setDoneBytes(final long value) {
        realmSet$deleteTimestamp(value);
    }

    /**
     * Total bytes are stored in the long endTime column and share it with anything written through
     * realmSet$endTime.
     */
    public long getTotalBytes() {
        return realmGet$endTime();
    }

    public void setTotalBytes(final long value) {
        realmSet$endTime(value);
    }

    public int getStatus() {
        return realmGet$status();
    }

    public void setStatus(final int value) {
        realmSet$status(value);
    }

    /**
     * The error code is stored in the int progress column, so setting either one overwrites the
     * other.
     */
    public int getErrorCode() {
        return realmGet$progress();
    }

    public void setErrorCode(final int value) {
        realmSet$progress(value);
    }

    /**
     * Attempts share the int size column with any value written through realmSet$size.
     */
    public int getAttempts() {
        return realmGet$size();
    }

    public void setAttempts(final int value) {
        realmSet$size(value);
    }
}
