/*
 * Holds the state of one remote transfer entry: setters record the file, owner, folder, byte
 * count, progress, percent, retries and error code, and MessageHolder callers can update progress
 * and status without knowing the concrete class. Unlike DeviceUploadDownloadRecord, there is no
 * init method and there are no status checks. Every field therefore starts at its Java default,
 * and status is read only as a raw int through getStatus.
 */
package com.milevo.toast.file.updownload.model;

import io.realm.RealmObject;

/**
 * Stored remote entry. Public accessors forward to realmGet$/realmSet$ methods that each touch one field.
 * The same short names map to different fields here than in DeviceUploadDownloadRecord, so they
 * cannot be matched across the two classes by name.
 */
public class RemoteCacheEntry extends RealmObject implements MessageHolder {

    /**
     * Returned through MessageHolder.getMessageId and written only by setMessageId.
     */
    private String messageId;
    private String subject;
    private String owner;
    private String url;
    private String fileName;
    /**
     * setFolder and getFolder are the only public way to reach it.
     */
    private String directory;
    /**
     * the total file size
     */
    private long fileSize;
    private long bytesDone;
    /**
     * Written by setTimestamp but read back only through realmGet$timestamp, as there is no
     * getTimestamp.
     */
    private long timestamp;
    /**
     * Changed only by setProgress; nothing here derives it from bytesDone and fileSize.
     */
    private int progress;
    /**
     * Any int is accepted; nothing here checks it against StatusConfig.STATUS.
     */
    private int status;
    private int remoteUploadStatus;
    /**
     * Starts at 0, not the -1 that DeviceUploadDownloadRecord.init sets, since this class has no
     * init step.
     */
    private int retryCount;
    private int pendingCount;
    /**
     * Also starts at 0 rather than the -1 that the other record's init writes.
     */
    private int errorCode;
    /**
     * Holds the checksum written by setChecksum and read by getChecksum.
     */
    private String deviceId;

    /**
     * Sets nothing, so strings start null and numbers, including progress and status, start at 0
     * until setters run.
     */
    public RemoteCacheEntry() {
    }

    public void setRetryCount(int retryCount) {
        realmSet$retryCount(retryCount);
    }

    public void setBytesDone(long bytesDone) {
        realmSet$bytesDone(bytesDone);
    }

    public void setChecksum(String checksum) {
        realmSet$deviceId(checksum);
    }

    /**
     * The folder is stored in directory.
     */
    public void setFolder(String folder) {
        realmSet$directory(folder);
    }

    public void setErrorCode(int errorCode) {
        realmSet$errorCode(errorCode);
    }

    public void setMessageId(String messageId) {
        realmSet$messageId(messageId);
    }

    /**
     * percent and progress are separate fields, so setPercent leaves getProgress unchanged.
     * percent is read back only through realmGet$remoteUploadStatus.
     */
    public void setPercent(int percent) {
        realmSet$remoteUploadStatus(percent);
    }

    public void setSubject(String subject) {
        realmSet$subject(subject);
    }

    public void setOwner(String owner) {
        realmSet$owner(owner);
    }

    public void setUrl(String url) {
        realmSet$url(url);
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    @Override
    public void setProgress(int progress) {
        realmSet$progress(progress);
    }

    public String getFileName() {
        return realmGet$fileName();
    }

    /**
     * Returns the total size as set; it is not updated as bytesDone grows.
     */
    public long getFileSize() {
        return realmGet$fileSize();
    }

    public String getChecksum() {
        return realmGet$deviceId();
    }

    @Override
    public String getMessageId() {
        return realmGet$messageId();
    }

    /**
     * Stores the value unchanged; this is the setter that MessageHolder callers reach.
     */
    @Override
    public void setStatus(int status) {
        realmSet$status(status);
    }

    public int getPendingCount() {
        return realmGet$pendingCount();
    }

    /**
     * 0 until setRetryCount runs.
     */
    public int getRetryCount() {
        return realmGet$retryCount();
    }

    /**
     * Returns the count last stored by setBytesDone; setFileSize does not cap it.
     */
    public long getBytesDone() {
        return realmGet$bytesDone();
    }

    /**
     * Reads directory, so it returns exactly what setFolder stored last, or null.
     */
    public String getFolder() {
        return realmGet$directory();
    }

    public void setFileName(String fileName) {
        realmSet$fileName(fileName);
    }

    public void setFileSize(long fileSize) {
        realmSet$fileSize(fileSize);
    }

    public int getErrorCode() {
        return realmGet$errorCode();
    }

    public int getProgress() {
        return realmGet$progress();
    }

    public String getSubject() {
        return realmGet$subject();
    }

    public String getOwner() {
        return realmGet$owner();
    }

    public int getStatus() {
        return realmGet$status();
    }

    public String getUrl() {
        return realmGet$url();
    }

    public void setPendingCount(int pendingCount) {
        realmSet$pendingCount(pendingCount);
    }

    public void realmSet$retryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int realmGet$retryCount() {
        return retryCount;
    }

    public int realmGet$errorCode() {
        return errorCode;
    }

    public void realmSet$errorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void realmSet$url(String url) {
        this.url = url;
    }

    public void realmSet$deviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String realmGet$deviceId() {
        return deviceId;
    }

    public void realmSet$directory(String folder) {
        this.directory = folder;
    }

    public String realmGet$directory() {
        return directory;
    }

    public void realmSet$remoteUploadStatus(int percent) {
        this.remoteUploadStatus = percent;
    }

    public long realmGet$bytesDone() {
        return bytesDone;
    }

    public int realmGet$progress() {
        return progress;
    }

    public void realmSet$pendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    public int realmGet$pendingCount() {
        return pendingCount;
    }

    public void realmSet$bytesDone(long bytesDone) {
        this.bytesDone = bytesDone;
    }

    public void realmSet$progress(int progress) {
        this.progress = progress;
    }

    public String realmGet$url() {
        return url;
    }

    public String realmGet$subject() {
        return subject;
    }

    public void realmSet$subject(String subject) {
        this.subject = subject;
    }

    public String realmGet$fileName() {
        return fileName;
    }

    public long realmGet$fileSize() {
        return fileSize;
    }

    public String realmGet$messageId() {
        return messageId;
    }

    public int realmGet$status() {
        return status;
    }

    public long realmGet$timestamp() {
        return timestamp;
    }

    public void realmSet$fileName(String fileName) {
        this.fileName = fileName;
    }

    public void realmSet$fileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void realmSet$messageId(String messageId) {
        this.messageId = messageId;
    }

    public void realmSet$status(int status) {
        this.status = status;
    }

    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int realmGet$remoteUploadStatus() {
        return remoteUploadStatus;
    }

    public String realmGet$owner() {
        return owner;
    }

    public void realmSet$owner(String owner) {
        this.owner = owner;
    }
}
