/*
 * Realm-persisted record of one upload that can also track a second, device-side transfer through
 * remoteDownloadStatus. setupRequest fills in the identity and source fields in one call and puts
 * the record into WAIT with errorCode -1. setStatus and setRemoteDownloadStatus then change its
 * state, and isCancelled, isFailed, isCompleteOnServer, isDeviceUploadComplete and isActive read
 * status, type and remoteDownloadStatus together to derive it. isRetryable combines the failure
 * state with the isRemote flag. Most fields go through public realmGet$/realmSet$ pairs, while
 * requestId, folderKey, the drive, device, repository, parent and session ids, targetName,
 * limitSize and the chunk fields are accessed directly.
 */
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
     * setRemoteDownloadStatus, which calls realmSet$remoteDownloadStatus.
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
    /**
     * No public setter exists, so only realmSet$paused changes it and isPaused reads it. It plays
     * no part in isActive or the other state checks.
     */
    private boolean paused;
    private String url;
    private long startTime;
    private long fileSize;
    /**
     * Starts at -1. setupRequest leaves it alone, so getRetryCount returns -1 until setRetryCount
     * is called.
     */
    private int retryCount;
    private long uploadedSize;
    private int errorCode;
    /**
     * Read by isRetryable. A record with this flag set is never retryable, whatever its status.
     */
    private boolean isRemote;
    private String fileId;
    private String contentType;
    /**
     * A String here, while DownloadItem and UploadRecord store requestId as a long. It is read and
     * written directly.
     */
    private String requestId;
    /**
     * Has a setter but no getter, so this class never reads it back.
     */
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

    /**
     * status and errorCode stay at 0 here. setupRequest later moves them to the WAIT ordinal and
     * -1.
     */
    public UploadRecord2() {
        // no chunk sent yet: a chunked upload starts at chunk retryCount + 1
        realmSet$retryCount(-1);
    }

    public String getTag() {
        return realmGet$tag();
    }

    public String getIconType() {
        return realmGet$iconType();
    }

    public boolean isPaused() {
        return realmGet$paused();
    }

    public boolean isRemote() {
        return realmGet$isRemote();
    }

    public String getServerPath() {
        return realmGet$serverPath();
    }

    public long getCompletedTime() {
        return realmGet$completedTime();
    }

    public int getNetworkStatus() {
        return realmGet$networkStatus();
    }

    public int getRemoteDownloadStatus() {
        return realmGet$remoteDownloadStatus();
    }

    public String getMimeType() {
        return realmGet$mimeType();
    }

    public String getThumbnailPath() {
        return realmGet$thumbnailPath();
    }

    public String getThumbnailUrl() {
        return realmGet$thumbnailUrl();
    }

    @Override
    public void setProgress(int progress) {
        realmSet$progress(progress);
    }

    public String getChecksum() {
        return realmGet$checksum();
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
        return realmGet$errorCode();
    }

    public String getExtra() {
        return realmGet$extra();
    }

    public boolean isUri() {
        return realmGet$uri();
    }

    public boolean isChunkable() {
        return realmGet$chunkable();
    }

    /**
     * Writes only the listed fields, then sets status to WAIT and errorCode to -1. progress,
     * retryCount, uploadedSize, fileSize, remoteDownloadStatus and the remaining fields keep their
     * current values, so calling this on a reused record does not reset them.
     */
    public void setupRequest(int type, boolean remote, String directory, String messageId, String fileName, String extra, long timestamp, int networkStatus, String iconType, boolean chunkable,
                           boolean uri) {
        // type, isRemote, directory, messageId, fileName, timestamp, iconType, chunkable and uri
        // have no public setter, so this method is the only non-realm code that writes them.
        // Example: passing a type other than the DEVICE_UPLOAD ordinal makes every state check
        // ignore remoteDownloadStatus.
        realmSet$type(type);
        realmSet$isRemote(remote);
        realmSet$directory(directory);
        realmSet$messageId(messageId);
        realmSet$fileName(fileName);
        realmSet$extra(extra);
        realmSet$timestamp(timestamp);
        realmSet$networkStatus(networkStatus);
        realmSet$iconType(iconType);
        realmSet$chunkable(chunkable);
        realmSet$uri(uri);
        // Writing WAIT clears a previous FAIL or CANCEL in status but leaves remoteDownloadStatus
        // alone. A device upload whose remoteDownloadStatus is CANCEL or FAIL still reads as
        // cancelled or failed after this call.
        realmSet$status(StatusConfig.STATUS.WAIT.ordinal());
        // A record set up through setupRequest starts with errorCode -1. One built only with
        // the constructor keeps 0.
        realmSet$errorCode(-1);
    }

    /**
     * For a device upload, a cancelled remoteDownloadStatus cancels the whole record even when status is
     * COMPLETE. isCancelled and isFailed can both be true, for example with status FAIL and
     * remoteDownloadStatus CANCEL.
     */
    public boolean isCancelled() {
        // status is checked first, and the device-side value only when type is DEVICE_UPLOAD. For
        // any other type, a remoteDownloadStatus of CANCEL is ignored.
        return realmGet$status() == StatusConfig.STATUS.CANCEL.ordinal() ||
               (realmGet$type() == StatusConfig.UPLOAD_TYPE.DEVICE_UPLOAD.ordinal() && realmGet$remoteDownloadStatus() == StatusConfig.STATUS.CANCEL.ordinal());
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
        // remoteDownloadStatus starts at 0. Whether a device upload that has never had
        // setRemoteDownloadStatus called counts here depends on which STATUS constant has ordinal
        // 0.
        return realmGet$type() == StatusConfig.UPLOAD_TYPE.DEVICE_UPLOAD.ordinal() && realmGet$status() == StatusConfig.STATUS.COMPLETE.ordinal() &&
               (realmGet$remoteDownloadStatus() == StatusConfig.STATUS.WAIT.ordinal() || realmGet$remoteDownloadStatus() == StatusConfig.STATUS.PROGRESS.ordinal());
    }

    public boolean isFailed() {
        // Example: type DEVICE_UPLOAD, status COMPLETE and remoteDownloadStatus FAIL returns true.
        // The same status values with any other type return false.
        return realmGet$status() == StatusConfig.STATUS.FAIL.ordinal() ||
               (realmGet$type() == StatusConfig.UPLOAD_TYPE.DEVICE_UPLOAD.ordinal() && realmGet$remoteDownloadStatus() == StatusConfig.STATUS.FAIL.ordinal());
    }

    /**
     * Setters call the realmGet$/realmSet$ accessors rather than assigning fields, so a subclass that
     * overrides those accessors sees each write.
     */
    public void setRetryCount(int retryCount) {
        realmSet$retryCount(retryCount);
    }

    /**
     * Stored as given. Neither progress nor fileSize is recomputed from it.
     */
    public void setUploadedSize(long uploadedSize) {
        realmSet$uploadedSize(uploadedSize);
    }

    public void setContentType(String contentType) {
        realmSet$contentType(contentType);
    }

    public void setFileId(String fileId) {
        realmSet$fileId(fileId);
    }

    public void setUrl(String url) {
        realmSet$url(url);
    }

    public void setStartTime(long startTime) {
        realmSet$startTime(startTime);
    }

    public void setTargetPath(String targetPath) {
        realmSet$targetPath(targetPath);
    }

    public void setTag(String tag) {
        realmSet$tag(tag);
    }

    public void setServerPath(String serverPath) {
        realmSet$serverPath(serverPath);
    }

    public void setCompletedTime(long completedTime) {
        realmSet$completedTime(completedTime);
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

    public void setNetworkStatus(int networkStatus) {
        realmSet$networkStatus(networkStatus);
    }

    @Override
    public String getMessageId() {
        return realmGet$messageId();
    }

    /**
     * The only public writer of remoteDownloadStatus. The new value affects isCancelled, isFailed,
     * isCompleteOnServer, isDeviceUploadComplete and isActive only when type is the DEVICE_UPLOAD
     * ordinal.
     */
    public void setRemoteDownloadStatus(int remoteDownloadStatus) {
        realmSet$remoteDownloadStatus(remoteDownloadStatus);
    }

    public void setMimeType(String mimeType) {
        realmSet$mimeType(mimeType);
    }

    public void setThumbnailPath(String thumbnailPath) {
        realmSet$thumbnailPath(thumbnailPath);
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        realmSet$thumbnailUrl(thumbnailUrl);
    }

    public void setChecksum(String checksum) {
        realmSet$checksum(checksum);
    }

    @Override
    public void setStatus(int status) {
        realmSet$status(status);
    }

    /**
     * Overwrites the -1 that setupRequest stores. Nothing here resets it when status later
     * changes, so an old code survives a retry unless the caller clears it.
     */
    public void setErrorCode(int errorCode) {
        realmSet$errorCode(errorCode);
    }

    public void setExtra(String extra) {
        realmSet$extra(extra);
    }

    public boolean isActive() {
        // Example: DEVICE_UPLOAD with status COMPLETE and remoteDownloadStatus PROGRESS gives
        // isFailed false, isCancelled false and isCompleteOnServer false, so this returns true.
        // With any other type, status COMPLETE makes isCompleteOnServer true, so this returns
        // false.
        return !isFailed() && !isCancelled() && !isCompleteOnServer();
    }

    /**
     * Only the remote flag and the failure state are checked here. retryCount is ignored,
     * so any retry limit has to be enforced by the caller. A device-side failure also makes the
     * record retryable.
     */
    public boolean isRetryable() {
        return !realmGet$isRemote() && isFailed();
    }

    public int getRetryCount() {
        return realmGet$retryCount();
    }

    public void setFileSize(long fileSize) {
        realmSet$fileSize(fileSize);
    }

    public long getUploadedSize() {
        return realmGet$uploadedSize();
    }

    public String getContentType() {
        return realmGet$contentType();
    }

    public String getDirectory() {
        return realmGet$directory();
    }

    public String getUrl() {
        return realmGet$url();
    }

    /**
     * Returns the stored value. It is not derived from uploadedSize and fileSize, so it reflects
     * only the last setProgress call.
     */
    public int getProgress() {
        return realmGet$progress();
    }

    public long getStartTime() {
        return realmGet$startTime();
    }

    public String getTargetPath() {
        return realmGet$targetPath();
    }

    public int realmGet$networkStatus() {
        return networkStatus;
    }

    public void realmSet$uri(boolean uri) {
        this.uri = uri;
    }

    public String realmGet$iconType() {
        return iconType;
    }

    public long realmGet$completedTime() {
        return completedTime;
    }

    public int realmGet$remoteDownloadStatus() {
        return remoteDownloadStatus;
    }

    public boolean realmGet$uri() {
        return uri;
    }

    public String realmGet$url() {
        return url;
    }

    public void realmSet$completedTime(long completedTime) {
        this.completedTime = completedTime;
    }

    public void realmSet$url(String url) {
        this.url = url;
    }

    public void realmSet$networkStatus(int networkStatus) {
        this.networkStatus = networkStatus;
    }

    public void realmSet$errorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void realmSet$serverPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public String realmGet$checksum() {
        return checksum;
    }

    public void realmSet$checksum(String checksum) {
        this.checksum = checksum;
    }

    public String realmGet$tag() {
        return tag;
    }

    public String realmGet$extra() {
        return extra;
    }

    public void realmSet$fileId(String fileId) {
        this.fileId = fileId;
    }

    public boolean realmGet$isRemote() {
        return isRemote;
    }

    public String realmGet$fileId() {
        return fileId;
    }

    public void realmSet$targetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public void realmSet$directory(String directory) {
        this.directory = directory;
    }

    public String realmGet$directory() {
        return directory;
    }

    public String realmGet$serverPath() {
        return serverPath;
    }

    public String realmGet$thumbnailUrl() {
        return thumbnailUrl;
    }

    public long realmGet$uploadedSize() {
        return uploadedSize;
    }

    public int realmGet$progress() {
        return progress;
    }

    public void realmSet$isRemote(boolean remote) {
        this.isRemote = remote;
    }

    public void realmSet$retryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void realmSet$extra(String extra) {
        this.extra = extra;
    }

    public int realmGet$retryCount() {
        return retryCount;
    }

    public void realmSet$uploadedSize(long uploadedSize) {
        this.uploadedSize = uploadedSize;
    }

    public int realmGet$errorCode() {
        return errorCode;
    }

    public void realmSet$progress(int progress) {
        this.progress = progress;
    }

    public String realmGet$targetPath() {
        return targetPath;
    }

    public String realmGet$mimeType() {
        return mimeType;
    }

    public void realmSet$mimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void realmSet$contentType(String contentType) {
        this.contentType = contentType;
    }

    public void realmSet$chunkable(boolean chunkable) {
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

    public void realmSet$paused(boolean paused) {
        this.paused = paused;
    }

    public String realmGet$thumbnailPath() {
        return thumbnailPath;
    }

    public void realmSet$thumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public long realmGet$startTime() {
        return startTime;
    }

    public void realmSet$tag(String tag) {
        this.tag = tag;
    }

    public void realmSet$thumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String realmGet$contentType() {
        return contentType;
    }

    public boolean realmGet$chunkable() {
        return chunkable;
    }

    public boolean realmGet$paused() {
        return paused;
    }

    public void realmSet$startTime(long startTime) {
        this.startTime = startTime;
    }

    public void realmSet$iconType(String iconType) {
        this.iconType = iconType;
    }

    public void realmSet$remoteDownloadStatus(int remoteDownloadStatus) {
        this.remoteDownloadStatus = remoteDownloadStatus;
    }

    /**
     * From here on, accessors work on their fields directly, with no realmGet$/realmSet$ pair, so
     * an override of the realm accessors does not see these reads and writes.
     */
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

    /**
     * Stored only. Nothing in this class compares fileSize or uploadedSize against it.
     */
    public long getLimitSize() {
        return limitSize;
    }

    public void setLimitSize(long limitSize) {
        this.limitSize = limitSize;
    }

    /**
     * Has a setter but no getter, so this class never reads currentChunk back.
     */
    public void setCurrentChunk(long currentChunk) {
        this.currentChunk = currentChunk;
    }

    public void setChunkCount(int chunkCount) {
        this.chunkCount = chunkCount;
    }

    /**
     * chunkSize, chunkCount and currentChunk are set independently of each other and of the
     * chunkable flag. No method derives chunkCount from fileSize and chunkSize.
     */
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
