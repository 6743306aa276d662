package com.milevo.toast.file.updownload.model;

import io.realm.RealmObject;

/**
 * Stored remote entry. Public accessors forward to short-named methods that each touch one field.
 * The same short names map to different fields here than in DeviceUploadDownloadRecord, so they
 * cannot be matched across the two classes by name.
 */
public class RemoteCacheEntry extends RealmObject implements MessageHolder {

    private String messageId;
    private String subject;
    private String owner;
    private String url;
    private String fileName;
    private String directory;
    /**
     * the total file size
     */
    private long fileSize;
    private long bytesDone;
    private long timestamp;
    private int progress;
    private int status;
    private int remoteUploadStatus;
    private int retryCount;
    private int pendingCount;
    private int errorCode;
    private String deviceId;

    public RemoteCacheEntry() {
    }

    public void setRetryCount(int retryCount) {
        G(retryCount);
    }

    public void setBytesDone(long bytesDone) {
        n(bytesDone);
    }

    public void setChecksum(String checksum) {
        c(checksum);
    }

    /**
     * f writes folder here, whereas in DeviceUploadDownloadRecord it writes cacheKey.
     */
    public void setFolder(String folder) {
        f(folder);
    }

    public void setErrorCode(int errorCode) {
        X(errorCode);
    }

    public void setMessageId(String messageId) {
        realmSet$messageId(messageId);
    }

    /**
     * percent and progress are separate fields, so setPercent leaves getProgress unchanged.
     * percent is read back only through s0.
     */
    public void setPercent(int percent) {
        g0(percent);
    }

    public void setSubject(String subject) {
        // r writes subject here, whereas in DeviceUploadDownloadRecord it writes summary.
        r(subject);
    }

    public void setOwner(String owner) {
        // v writes owner here, whereas in DeviceUploadDownloadRecord it writes subject.
        v(owner);
    }

    public void setUrl(String url) {
        // a0 writes url here, whereas in DeviceUploadDownloadRecord it writes savePath.
        a0(url);
    }

    public void setTimestamp(long timestamp) {
        // There is no public getter for timestamp. It is read back through realmGet$timestamp.
        realmSet$timestamp(timestamp);
    }

    @Override
    public void setProgress(int progress) {
        o(progress);
    }

    public String getFileName() {
        return realmGet$fileName();
    }

    public long getFileSize() {
        return realmGet$fileSize();
    }

    public String getChecksum() {
        return d();
    }

    @Override
    public String getMessageId() {
        return realmGet$messageId();
    }

    /**
     * Status is a plain int. Nothing here limits it to any set of values.
     */
    @Override
    public void setStatus(int status) {
        realmSet$status(status);
    }

    public int getPendingCount() {
        return m();
    }

    public int getRetryCount() {
        return P();
    }

    public long getBytesDone() {
        return j();
    }

    public String getFolder() {
        return g();
    }

    public void setFileName(String fileName) {
        realmSet$fileName(fileName);
    }

    public void setFileSize(long fileSize) {
        realmSet$fileSize(fileSize);
    }

    public int getErrorCode() {
        return S();
    }

    public int getProgress() {
        return k();
    }

    public String getSubject() {
        return q();
    }

    public String getOwner() {
        // t reads owner here, whereas in DeviceUploadDownloadRecord it reads subject.
        return t();
    }

    public int getStatus() {
        return realmGet$status();
    }

    public String getUrl() {
        return o0();
    }

    public void setPendingCount(int pendingCount) {
        l(pendingCount);
    }

    public void G(int retryCount) {
        this.retryCount = retryCount;
    }

    public int P() {
        return retryCount;
    }

    public int S() {
        return errorCode;
    }

    public void X(int errorCode) {
        this.errorCode = errorCode;
    }

    public void a0(String url) {
        this.url = url;
    }

    public void c(String checksum) {
        this.deviceId = checksum;
    }

    public String d() {
        return deviceId;
    }

    public void f(String folder) {
        this.directory = folder;
    }

    public String g() {
        return directory;
    }

    public void g0(int percent) {
        this.remoteUploadStatus = percent;
    }

    public long j() {
        return bytesDone;
    }

    public int k() {
        return progress;
    }

    public void l(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    public int m() {
        return pendingCount;
    }

    public void n(long bytesDone) {
        this.bytesDone = bytesDone;
    }

    public void o(int progress) {
        this.progress = progress;
    }

    public String o0() {
        return url;
    }

    public String q() {
        return subject;
    }

    public void r(String subject) {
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

    public int s0() {
        return remoteUploadStatus;
    }

    public String t() {
        return owner;
    }

    public void v(String owner) {
        this.owner = owner;
    }
}
