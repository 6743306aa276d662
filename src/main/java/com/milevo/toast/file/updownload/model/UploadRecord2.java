package com.milevo.toast.file.updownload.model;

import com.milevo.toast.file.updownload.StatusConfig;

import io.realm.RealmObject;

/**
 * An upload can track two states. status covers the server side, and remoteDownloadStatus is consulted by
 * the state checks only when type equals the DEVICE_UPLOAD ordinal. status and remoteDownloadStatus hold
 * STATUS ordinals and type holds an UPLOAD_TYPE ordinal, so reordering either enum changes how
 * stored records are read.
 */
public class UploadRecord2 extends RealmObject implements MessageHolder {
    private String thumbnailPath;
    private String mimeType;
    private long completedTime;
    private int type;
    /**
     * Neither the constructor nor initialize sets this field. It changes only through
     * setRemoteDownloadStatus, which calls z0.
     */
    private int remoteDownloadStatus;
    private String checksum;
    private boolean chunkable;
    private String iconType;
    private String fileName;
    private String messageId;
    private String targetPath;
    private String directory;
    private boolean uri;
    private String tag;
    private String extra;
    private int status;
    private int networkStatus;
    private int progress;
    private long timestamp;
    private String serverPath;
    private String thumbnailUrl;
    private boolean paused;
    private String url;
    private long startTime;
    private long fileSize;
    private int retryCount;
    private long uploadedSize;
    private int errorCode;
    private boolean isRemote;
    private String fileId;
    private String contentType;
    private String requestId;
    private String folderKey;
    private String driveId;
    private String deviceId;
    private String repositoryId;
    private String parentId;
    private String sessionId;
    private String targetName;
    private long limitSize;
    private long currentChunk;
    private int chunkCount;
    private long chunkSize;

    public UploadRecord2() {
        // no chunk sent yet: a chunked upload starts at chunk retryCount + 1
        l(-1);
    }

    public String getTag() {
        return Z();
    }

    public String getIconType() {
        return E();
    }

    public boolean isPaused() {
        return w();
    }

    public boolean isRemote() {
        return c0();
    }

    public String getServerPath() {
        return h0();
    }

    public long getCompletedTime() {
        return F();
    }

    public int getNetworkStatus() {
        return C();
    }

    public int getRemoteDownloadStatus() {
        return F0();
    }

    public String getMimeType() {
        return q();
    }

    public String getThumbnailPath() {
        return t();
    }

    public String getThumbnailUrl() {
        return h1();
    }

    @Override
    public void setProgress(int progress) {
        o(progress);
    }

    public String getChecksum() {
        return V();
    }

    public int getStatus() {
        return realmGet$status();
    }

    public long getTimestamp() {
        return realmGet$timestamp();
    }

    public int getType() {
        return realmGet$type();
    }

    public int getErrorCode() {
        return n0();
    }

    public String getExtra() {
        return b0();
    }

    public boolean isUri() {
        return F1();
    }

    public boolean isChunkable() {
        return v1();
    }

    /**
     * Writes only the listed fields, then sets status to WAIT and errorCode to -1. progress,
     * retryCount, uploadedSize, fileSize, remoteDownloadStatus and the remaining fields keep their
     * current values, so calling this on a reused record does not reset them.
     */
    public void setupRequest(int type, boolean remote, String directory, String messageId, String fileName, String extra, long timestamp, int networkStatus, String iconType, boolean chunkable,
                           boolean uri) {
        realmSet$type(type);
        k0(remote);
        f(directory);
        realmSet$messageId(messageId);
        realmSet$fileName(fileName);
        l0(extra);
        realmSet$timestamp(timestamp);
        R(networkStatus);
        z(iconType);
        r1(chunkable);
        D0(uri);
        realmSet$status(StatusConfig.STATUS.WAIT.ordinal());
        // A record set up through setupRequest starts with errorCode -1. One built only with
        // the constructor keeps 0.
        T(-1);
    }

    /**
     * For a device upload, a cancelled remoteDownloadStatus cancels the whole record even when status is
     * COMPLETE. isCancelled and isFailed can both be true, for example with status FAIL and
     * remoteDownloadStatus CANCEL.
     */
    public boolean isCancelled() {
        return realmGet$status() == StatusConfig.STATUS.CANCEL.ordinal() ||
               (realmGet$type() == StatusConfig.UPLOAD_TYPE.DEVICE_UPLOAD.ordinal() && F0() == StatusConfig.STATUS.CANCEL.ordinal());
    }

    /**
     * Example: with DEVICE_UPLOAD, status COMPLETE and remoteDownloadStatus PROGRESS this returns false;
     * once remoteDownloadStatus is COMPLETE it returns true. With remoteDownloadStatus FAIL it also returns true,
     * while isFailed is true at the same time. For other types it reduces to status == COMPLETE.
     */
    public boolean isCompleteOnServer() {
        return realmGet$status() == StatusConfig.STATUS.COMPLETE.ordinal() && !isDeviceUploadComplete();
    }

    // Complete on the server while the device upload is still waiting or in progress.
    public boolean isDeviceUploadComplete() {
        return realmGet$type() == StatusConfig.UPLOAD_TYPE.DEVICE_UPLOAD.ordinal() && realmGet$status() == StatusConfig.STATUS.COMPLETE.ordinal() &&
               (F0() == StatusConfig.STATUS.WAIT.ordinal() || F0() == StatusConfig.STATUS.PROGRESS.ordinal());
    }

    /**
     * A device-side failure marks the record failed even if the server side completed.
     */
    public boolean isFailed() {
        return realmGet$status() == StatusConfig.STATUS.FAIL.ordinal() ||
               (realmGet$type() == StatusConfig.UPLOAD_TYPE.DEVICE_UPLOAD.ordinal() && F0() == StatusConfig.STATUS.FAIL.ordinal());
    }

    /**
     * Setters call the short-named accessors rather than assigning fields, so a subclass that
     * overrides those accessors sees each write.
     */
    public void setRetryCount(int retryCount) {
        l(retryCount);
    }

    public void setUploadedSize(long uploadedSize) {
        n(uploadedSize);
    }

    public void setContentType(String contentType) {
        r0(contentType);
    }

    public void setFileId(String fileId) {
        c(fileId);
    }

    public void setUrl(String url) {
        Q(url);
    }

    public void setStartTime(long startTime) {
        x(startTime);
    }

    public void setTargetPath(String targetPath) {
        d0(targetPath);
    }

    public void setTag(String tag) {
        u0(tag);
    }

    public void setServerPath(String serverPath) {
        U(serverPath);
    }

    public void setCompletedTime(long completedTime) {
        L(completedTime);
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

    public void setNetworkStatus(int networkStatus) {
        R(networkStatus);
    }

    @Override
    public String getMessageId() {
        return realmGet$messageId();
    }

    public void setRemoteDownloadStatus(int remoteDownloadStatus) {
        z0(remoteDownloadStatus);
    }

    public void setMimeType(String mimeType) {
        r(mimeType);
    }

    public void setThumbnailPath(String thumbnailPath) {
        v(thumbnailPath);
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        t1(thumbnailUrl);
    }

    public void setChecksum(String checksum) {
        Y(checksum);
    }

    @Override
    public void setStatus(int status) {
        realmSet$status(status);
    }

    public void setErrorCode(int errorCode) {
        T(errorCode);
    }

    public void setExtra(String extra) {
        l0(extra);
    }

    /**
     * A device upload that is complete on the server but still WAIT or PROGRESS on the device
     * stays active, because isCompleteOnServer returns false for it. The paused flag is not
     * checked.
     */
    public boolean isActive() {
        return !isFailed() && !isCancelled() && !isCompleteOnServer();
    }

    /**
     * Only the remote flag and the failure state are checked here. retryCount is ignored,
     * so any retry limit has to be enforced by the caller. A device-side failure also makes the
     * record retryable.
     */
    public boolean isRetryable() {
        return !c0() && isFailed();
    }

    public int getRetryCount() {
        return m();
    }

    public void setFileSize(long fileSize) {
        realmSet$fileSize(fileSize);
    }

    public long getUploadedSize() {
        return j();
    }

    public String getContentType() {
        return v0();
    }

    public String getDirectory() {
        return g();
    }

    public String getUrl() {
        return J();
    }

    public int getProgress() {
        return k();
    }

    public long getStartTime() {
        return u();
    }

    public String getTargetPath() {
        return p0();
    }

    public int C() {
        return networkStatus;
    }

    public void D0(boolean uri) {
        this.uri = uri;
    }

    public String E() {
        return iconType;
    }

    public long F() {
        return completedTime;
    }

    public int F0() {
        return remoteDownloadStatus;
    }

    public boolean F1() {
        return uri;
    }

    public String J() {
        return url;
    }

    public void L(long completedTime) {
        this.completedTime = completedTime;
    }

    public void Q(String url) {
        this.url = url;
    }

    public void R(int networkStatus) {
        this.networkStatus = networkStatus;
    }

    public void T(int errorCode) {
        this.errorCode = errorCode;
    }

    public void U(String serverPath) {
        this.serverPath = serverPath;
    }

    public String V() {
        return checksum;
    }

    public void Y(String checksum) {
        this.checksum = checksum;
    }

    public String Z() {
        return tag;
    }

    public String b0() {
        return extra;
    }

    public void c(String fileId) {
        this.fileId = fileId;
    }

    public boolean c0() {
        return isRemote;
    }

    public String d() {
        return fileId;
    }

    public void d0(String targetPath) {
        this.targetPath = targetPath;
    }

    public void f(String directory) {
        this.directory = directory;
    }

    public String g() {
        return directory;
    }

    public String h0() {
        return serverPath;
    }

    public String h1() {
        return thumbnailUrl;
    }

    public long j() {
        return uploadedSize;
    }

    public int k() {
        return progress;
    }

    public void k0(boolean remote) {
        this.isRemote = remote;
    }

    public void l(int retryCount) {
        this.retryCount = retryCount;
    }

    public void l0(String extra) {
        this.extra = extra;
    }

    public int m() {
        return retryCount;
    }

    public void n(long uploadedSize) {
        this.uploadedSize = uploadedSize;
    }

    public int n0() {
        return errorCode;
    }

    public void o(int progress) {
        this.progress = progress;
    }

    public String p0() {
        return targetPath;
    }

    public String q() {
        return mimeType;
    }

    public void r(String mimeType) {
        this.mimeType = mimeType;
    }

    public void r0(String contentType) {
        this.contentType = contentType;
    }

    public void r1(boolean chunkable) {
        this.chunkable = chunkable;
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

    public int realmGet$type() {
        return type;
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

    public void realmSet$type(int type) {
        this.type = type;
    }

    public void s(boolean paused) {
        this.paused = paused;
    }

    public String t() {
        return thumbnailPath;
    }

    public void t1(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public long u() {
        return startTime;
    }

    public void u0(String tag) {
        this.tag = tag;
    }

    public void v(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String v0() {
        return contentType;
    }

    public boolean v1() {
        return chunkable;
    }

    public boolean w() {
        return paused;
    }

    public void x(long startTime) {
        this.startTime = startTime;
    }

    public void z(String iconType) {
        this.iconType = iconType;
    }

    public void z0(int remoteDownloadStatus) {
        this.remoteDownloadStatus = remoteDownloadStatus;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setFolderKey(String folderKey) {
        this.folderKey = folderKey;
    }

    public String getDriveId() {
        return driveId;
    }

    public void setDriveId(String driveId) {
        this.driveId = driveId;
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

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public long getLimitSize() {
        return limitSize;
    }

    public void setLimitSize(long limitSize) {
        this.limitSize = limitSize;
    }

    public void setCurrentChunk(long currentChunk) {
        this.currentChunk = currentChunk;
    }

    public void setChunkCount(int chunkCount) {
        this.chunkCount = chunkCount;
    }

    public void setChunkSize(long chunkSize) {
        this.chunkSize = chunkSize;
    }

    public long getChunkSize() {
        return chunkSize;
    }

    public int getChunkCount() {
        return chunkCount;
    }
}
