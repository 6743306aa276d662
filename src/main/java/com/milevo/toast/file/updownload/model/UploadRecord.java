package com.milevo.toast.file.updownload.model;

import io.realm.RealmObject;

/**
 * Unlike the other upload and download models, this class has no state helpers. status is a raw
 * int that callers compare themselves. It also does not implement MessageHolder, so it cannot be
 * used where a MessageHolder is expected.
 */
public class UploadRecord extends RealmObject {
    private String messageId;
    private String fileName;
    private String directory;
    private String thumbnailPath;
    private String mimeType;
    private int status;
    private int networkStatus;
    private int progress;
    private long timestamp;
    /**
     * Starts at -1 from the constructor. There is no public setter or getter, so it changes only
     * through D and is read only through N.
     */
    private long requestId;
    private boolean paused;
    private int errorCode;
    private long fileSize;
    private long startTime;
    private int retryCount;
    private long transferredSize;
    private long completedTime;
    private String fileId;
    private int notificationId;
    private int type;
    private String deviceId;
    private String repositoryId;
    private String savePath;
    private boolean folder;
    private int priority;
    private long requestTime;
    private int chunkCount;
    private long chunkByteSize;
    private long currentChunk;

    /**
     * Only requestId gets a marker value. errorCode, notificationId, completedTime and the other
     * numeric fields keep Java's default of 0, so a stored 0 cannot be told apart from a field
     * that was never set.
     */
    public UploadRecord() {
        // no request assigned yet
        D(-1L);
    }

    /**
     * Setters call the short-named accessors rather than writing fields, so a subclass that
     * overrides those accessors sees each write. Keep this routing when adding fields.
     */
    public void setRetryCount(int retryCount) {
        l(retryCount);
    }

    public void setTransferredSize(long transferredSize) {
        n(transferredSize);
    }

    public void setFileId(String fileId) {
        c(fileId);
    }

    public void setDirectory(String directory) {
        f(directory);
    }

    public void setStartTime(long startTime) {
        x(startTime);
    }

    public void setPaused(boolean paused) {
        s(paused);
    }

    public void setCompletedTime(long completedTime) {
        L(completedTime);
    }

    public void setMessageId(String messageId) {
        realmSet$messageId(messageId);
    }

    public void setNetworkStatus(int networkStatus) {
        R(networkStatus);
    }

    public void setErrorCode(int errorCode) {
        e0(errorCode);
    }

    public void setMimeType(String mimeType) {
        r(mimeType);
    }

    public void setProgress(int progress) {
        o(progress);
    }

    public void setThumbnailPath(String thumbnailPath) {
        v(thumbnailPath);
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    public void setNotificationId(int notificationId) {
        T(notificationId);
    }

    public String getFileName() {
        return realmGet$fileName();
    }

    public long getFileSize() {
        return realmGet$fileSize();
    }

    public String getFileId() {
        return d();
    }

    public String getMessageId() {
        return realmGet$messageId();
    }

    /**
     * Stores any int without checking it against StatusConfig.STATUS.
     */
    public void setStatus(int status) {
        realmSet$status(status);
    }

    public int getRetryCount() {
        return m();
    }

    public long getTransferredSize() {
        return j();
    }

    public String getDirectory() {
        return g();
    }

    public int getProgress() {
        return k();
    }

    public void setFileName(String fileName) {
        realmSet$fileName(fileName);
    }

    public void setFileSize(long fileSize) {
        realmSet$fileSize(fileSize);
    }

    public long getStartTime() {
        return u();
    }

    public boolean isPaused() {
        return w();
    }

    public long getCompletedTime() {
        return F();
    }

    public String getMimeType() {
        return q();
    }

    public String getThumbnailPath() {
        return t();
    }

    public int getStatus() {
        return realmGet$status();
    }

    public int getNotificationId() {
        return n0();
    }

    public int C() {
        return networkStatus;
    }

    public void D(long requestId) {
        this.requestId = requestId;
    }

    public long F() {
        return completedTime;
    }

    public void L(long completedTime) {
        this.completedTime = completedTime;
    }

    public long N() {
        return requestId;
    }

    public void R(int networkStatus) {
        this.networkStatus = networkStatus;
    }

    public void T(int notificationId) {
        this.notificationId = notificationId;
    }

    public void c(String fileId) {
        this.fileId = fileId;
    }

    public String d() {
        return fileId;
    }

    public void e0(int errorCode) {
        this.errorCode = errorCode;
    }

    public void f(String directory) {
        this.directory = directory;
    }

    public int f0() {
        return errorCode;
    }

    public String g() {
        return directory;
    }

    public long j() {
        return transferredSize;
    }

    public int k() {
        return progress;
    }

    public void l(int retryCount) {
        this.retryCount = retryCount;
    }

    public int m() {
        return retryCount;
    }

    public void n(long transferredSize) {
        this.transferredSize = transferredSize;
    }

    public int n0() {
        return notificationId;
    }

    public void o(int progress) {
        this.progress = progress;
    }

    public String q() {
        return mimeType;
    }

    public void r(String mimeType) {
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

    public void s(boolean paused) {
        this.paused = paused;
    }

    public String t() {
        return thumbnailPath;
    }

    public long u() {
        return startTime;
    }

    public void v(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public boolean w() {
        return paused;
    }

    public void x(long startTime) {
        this.startTime = startTime;
    }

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

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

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

    public int getErrorCode() {
        return f0();
    }

    public boolean isFolder() {
        return folder;
    }

    public int getChunkCount() {
        return chunkCount;
    }
}
