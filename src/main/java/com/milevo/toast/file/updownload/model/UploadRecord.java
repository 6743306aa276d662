/*
 * Realm-persisted record of one upload. It holds identity values (message id, file id, device and
 * repository ids), file details, status and progress counters, timing values and chunk settings.
 * It only stores values: no method reads one field to decide another. The getters and setters for
 * the first group of fields delegate to public realmGet$/realmSet$ pairs. type, deviceId,
 * repositoryId, savePath, folder, priority, requestTime and the three chunk fields are read and
 * written directly. The constructor is the only code that gives a field a non-default start,
 * putting -1 into requestId.
 */
package com.milevo.toast.file.updownload.model;

import io.realm.RealmObject;

public class UploadRecord extends RealmObject {
    private String messageId;
    private String fileName;
    private String directory;
    private String thumbnailPath;
    private String mimeType;
    /**
     * A plain int with no helpers. Unlike DownloadItem and UploadRecord2, this class never
     * compares it with StatusConfig.STATUS, so callers decide what each value means.
     */
    private int status;
    /**
     * setNetworkStatus writes it. It is read only through realmGet$networkStatus, because there is
     * no public getter.
     */
    private int networkStatus;
    private int progress;
    private long timestamp;
    /**
     * Starts at -1 from the constructor. There is no public setter or getter, so it changes only
     * through realmSet$requestId and is read only through realmGet$requestId.
     */
    private long requestId;
    private boolean paused;
    /**
     * Starts at 0 because the constructor leaves it alone. It is read through getErrorCode near
     * the end of the class.
     */
    private int errorCode;
    private long fileSize;
    private long startTime;
    private int retryCount;
    private long transferredSize;
    /**
     * Starts at 0 and is never set automatically. Nothing here writes it when status changes, so
     * the caller must set it when an upload finishes.
     */
    private long completedTime;
    private String fileId;
    private int notificationId;
    private int type;
    private String deviceId;
    private String repositoryId;
    private String savePath;
    private boolean folder;
    /**
     * Accessed directly, unlike DownloadItem's priority, which goes through realmGet$priority and
     * realmSet$priority.
     */
    private int priority;
    private long requestTime;
    /**
     * chunkCount, chunkByteSize and currentChunk are independent values. No method here derives
     * one from another or from fileSize, so callers must keep them consistent.
     */
    private int chunkCount;
    private long chunkByteSize;
    /**
     * Has a setter but no getter, so this class never reads it back.
     */
    private long currentChunk;

    /**
     * requestId is the only field given a non-default start. The other longs, such as timestamp,
     * startTime and requestTime, begin at 0.
     */
    public UploadRecord() {
        // no request assigned yet
        realmSet$requestId(-1L);
    }

    /**
     * Setters call the realmGet$/realmSet$ accessors rather than writing fields, so a subclass that
     * overrides those accessors sees each write. Keep this routing when adding fields.
     */
    public void setRetryCount(int retryCount) {
        realmSet$retryCount(retryCount);
    }

    public void setTransferredSize(long transferredSize) {
        realmSet$transferredSize(transferredSize);
    }

    public void setFileId(String fileId) {
        realmSet$fileId(fileId);
    }

    public void setDirectory(String directory) {
        realmSet$directory(directory);
    }

    public void setStartTime(long startTime) {
        realmSet$startTime(startTime);
    }

    public void setPaused(boolean paused) {
        realmSet$paused(paused);
    }

    public void setCompletedTime(long completedTime) {
        realmSet$completedTime(completedTime);
    }

    public void setMessageId(String messageId) {
        realmSet$messageId(messageId);
    }

    public void setNetworkStatus(int networkStatus) {
        realmSet$networkStatus(networkStatus);
    }

    public void setErrorCode(int errorCode) {
        realmSet$errorCode(errorCode);
    }

    public void setMimeType(String mimeType) {
        realmSet$mimeType(mimeType);
    }

    /**
     * Stored as given. transferredSize and fileSize are not consulted, so progress can disagree
     * with them if callers update only one.
     */
    public void setProgress(int progress) {
        realmSet$progress(progress);
    }

    public void setThumbnailPath(String thumbnailPath) {
        realmSet$thumbnailPath(thumbnailPath);
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    public void setNotificationId(int notificationId) {
        realmSet$notificationId(notificationId);
    }

    public String getFileName() {
        return realmGet$fileName();
    }

    public long getFileSize() {
        return realmGet$fileSize();
    }

    public String getFileId() {
        return realmGet$fileId();
    }

    public String getMessageId() {
        return realmGet$messageId();
    }

    public void setStatus(int status) {
        realmSet$status(status);
    }

    public int getRetryCount() {
        return realmGet$retryCount();
    }

    /**
     * Returns the last value passed to setTransferredSize. It is not computed from progress or
     * from the chunk fields.
     */
    public long getTransferredSize() {
        return realmGet$transferredSize();
    }

    public String getDirectory() {
        return realmGet$directory();
    }

    public int getProgress() {
        return realmGet$progress();
    }

    public void setFileName(String fileName) {
        realmSet$fileName(fileName);
    }

    public void setFileSize(long fileSize) {
        realmSet$fileSize(fileSize);
    }

    public long getStartTime() {
        return realmGet$startTime();
    }

    public boolean isPaused() {
        return realmGet$paused();
    }

    public long getCompletedTime() {
        return realmGet$completedTime();
    }

    public String getMimeType() {
        return realmGet$mimeType();
    }

    public String getThumbnailPath() {
        return realmGet$thumbnailPath();
    }

    public int getStatus() {
        return realmGet$status();
    }

    public int getNotificationId() {
        return realmGet$notificationId();
    }

    public int realmGet$networkStatus() {
        return networkStatus;
    }

    public void realmSet$requestId(long requestId) {
        this.requestId = requestId;
    }

    public long realmGet$completedTime() {
        return completedTime;
    }

    public void realmSet$completedTime(long completedTime) {
        this.completedTime = completedTime;
    }

    public long realmGet$requestId() {
        return requestId;
    }

    public void realmSet$networkStatus(int networkStatus) {
        this.networkStatus = networkStatus;
    }

    public void realmSet$notificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void realmSet$fileId(String fileId) {
        this.fileId = fileId;
    }

    public String realmGet$fileId() {
        return fileId;
    }

    public void realmSet$errorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void realmSet$directory(String directory) {
        this.directory = directory;
    }

    public int realmGet$errorCode() {
        return errorCode;
    }

    public String realmGet$directory() {
        return directory;
    }

    public long realmGet$transferredSize() {
        return transferredSize;
    }

    public int realmGet$progress() {
        return progress;
    }

    public void realmSet$retryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int realmGet$retryCount() {
        return retryCount;
    }

    public void realmSet$transferredSize(long transferredSize) {
        this.transferredSize = transferredSize;
    }

    public int realmGet$notificationId() {
        return notificationId;
    }

    public void realmSet$progress(int progress) {
        this.progress = progress;
    }

    public String realmGet$mimeType() {
        return mimeType;
    }

    public void realmSet$mimeType(String mimeType) {
        this.mimeType = mimeType;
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

    public void realmSet$paused(boolean paused) {
        this.paused = paused;
    }

    public String realmGet$thumbnailPath() {
        return thumbnailPath;
    }

    public long realmGet$startTime() {
        return startTime;
    }

    public void realmSet$thumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public boolean realmGet$paused() {
        return paused;
    }

    public void realmSet$startTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * From here on, each accessor works on its field directly, with no realmGet$/realmSet$ pair,
     * so an override of the realm accessors does not see these reads and writes.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getRepositoryId() {
        return repositoryId;
    }

    public void setRepositoryId(String repositoryId) {
        this.repositoryId = repositoryId;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /**
     * The only writer of folder. isFolder reads it back, and nothing else in this class depends on
     * it.
     */
    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * requestTime is a separate long from requestId and starts at 0, not -1.
     */
    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public void setChunkCount(int chunkCount) {
        this.chunkCount = chunkCount;
    }

    public long getChunkByteSize() {
        return chunkByteSize;
    }

    public void setChunkByteSize(long chunkByteSize) {
        this.chunkByteSize = chunkByteSize;
    }

    public void setCurrentChunk(long currentChunk) {
        this.currentChunk = currentChunk;
    }

    /**
     * Returns errorCode through realmGet$errorCode, unlike its neighbours, which read fields
     * directly. A record that was never given an error code returns 0.
     */
    public int getErrorCode() {
        return realmGet$errorCode();
    }

    public boolean isFolder() {
        return folder;
    }

    public int getChunkCount() {
        return chunkCount;
    }
}
