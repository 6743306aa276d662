/*
 * Keeps the state of one transfer: init fills the identifying fields and puts the record into its
 * starting state, after which transfer code updates byte counts, offsets, progress and status
 * through the setters. Status is a plain int, and isCancelled, isCompleted, isFailed and
 * isInProgress decide the phase by comparing it with StatusConfig.STATUS ordinals. Through
 * MessageHolder, the same progress and status updates also work on RemoteCacheEntry. Several
 * getters read fields under other names, so trace each one to its realmGet$ method before relying
 * on the field name.
 */
package com.milevo.toast.file.updownload.model;

import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.updownload.StatusConfig;

import io.realm.RealmObject;

/**
 * Stored record of one upload or download. Public accessors forward to the realmGet$/realmSet$ methods at
 * the end of the class, and each of those only reads or writes one field. That pairing is the only
 * link between a getter and its field.
 */
public class DeviceUploadDownloadRecord extends RealmObject implements MessageHolder {

    /**
     * the file size
     */
    private long fileSize;

    /**
     * the file name
     */
    private String fileName;
    /**
     * Written only by init; isFolder compares it, ignoring case, with the FOLDER type name.
     */
    private String title;
    /** the source's directory (the cache key): the transfers' queries find a record by "directory" */
    private String directory;
    /**
     * Written only by init and read by getType; no public setter changes it later.
     */
    private int type;
    /**
     * Written only by init; there is no setTempPath.
     */
    private String tempPath;
    private String savePath;
    private String sender;
    /**
     * Set only through setUrl; init does not write it.
     */
    private String url;
    private String contentType;

    /**
     * Set only through setBytesDone; no method here compares it with fileSize or totalCount.
     */
    private long bytesDone;
    private String summary;
    private String subject;
    /**
     * offset and resumeOffset are separate fields with separate setters; setting one leaves the
     * other unchanged.
     */
    private long offset;
    private long resumeOffset;
    /**
     * Starts at 0 from the constructor and becomes -1 once init runs.
     */
    private int errorCode;
    /**
     * Written only by init and returned through MessageHolder.getMessageId.
     */
    private String messageId;
    /**
     * Holds the checksum: setChecksum writes it and getChecksum reads it.
     */
    private String deviceId;
    private long timestamp;
    /**
     * Reached only through realmGet$modifiedTimestamp and realmSet$modifiedTimestamp; no public
     * setter writes it.
     */
    private long createdTimestamp;
    private String description;
    /**
     * Only init and setRetryCount write it; no method here increments it.
     */
    private int retryCount;
    /**
     * Set directly by setProgress; nothing here derives it from bytesDone and fileSize.
     */
    private int progress;
    /**
     * Separate from savePath and tempPath; only setDownloadedPath writes it.
     */
    private String downloadedPath;
    /**
     * Holds the value that init and setMaxRetries receive as maxRetries, and getMaxRetries returns
     * it.
     */
    private int networkStatus;
    private String owner;

    /**
     * use to indicate the status of file
     */
    private int status;
    /**
     * Holds the value written by setPriority and returned by getPriority.
     */
    private int remoteUploadStatus;

    /**
     * Read and written only through its own getter and setter; init leaves it unchanged.
     */
    private int pendingCount;

    /**
     * true for remote and device-upload records; isSelected reads it.
     */
    private boolean isRemote;

    /**
     * Written by init and read by getFolder; unlike in RemoteCacheEntry, the folder has its own
     * field here rather than living in directory.
     */
    private String folder;

    /**
     * Written only by setHidden; init leaves it as it was.
     */
    private boolean hidden;

    /**
     * paused status
     */
    private boolean paused;

    private long totalCount;

    /**
     * Leaves every field at its Java default until init runs, so status is 0 and matches whichever
     * StatusConfig.STATUS constant is declared first.
     */
    public DeviceUploadDownloadRecord() {
    }

    public long getOffset() {
        return realmGet$offset();
    }

    public String getFolder() {
        return realmGet$folder();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public boolean isPaused() {
        // paused is written only through realmSet$paused and read here through realmGet$paused.
        return realmGet$paused();
    }

    public boolean isHidden() {
        return realmGet$hidden();
    }

    /**
     * Returns isRemote, which init writes from its selected argument; with selected true,
     * isFailedNotSelected stays false even once the status is FAIL.
     */
    public boolean isSelected() {
        return realmGet$isRemote();
    }

    public int getMaxRetries() {
        return realmGet$networkStatus();
    }

    public String getUrl() {
        return realmGet$url();
    }

    public String getDescription() {
        return realmGet$description();
    }

    public int getPriority() {
        return realmGet$remoteUploadStatus();
    }

    public String getSummary() {
        return realmGet$summary();
    }

    @Override
    public void setProgress(int progress) {
        // MessageHolder's progress setter writes progress through realmSet$progress.
        realmSet$progress(progress);
    }

    public String getSubject() {
        return realmGet$subject();
    }

    public String getContentType() {
        return realmGet$contentType();
    }

    /**
     * Returns the raw int; compare it with StatusConfig.STATUS ordinals, as the status checks
     * below do.
     */
    public int getStatus() {
        return realmGet$status();
    }

    public String getSavePath() {
        return realmGet$savePath();
    }

    /**
     * Returns the timestamp given to init, which is separate from createdTimestamp.
     */
    public long getTimestamp() {
        return realmGet$timestamp();
    }

    public int getType() {
        return realmGet$type();
    }

    //设置初始值
    public void init(int type, boolean selected, String title, long fileSize,
                     String cacheKey, String tempPath, String description,
                     String messageId, String fileName, String owner, long timestamp,
                     int maxRetries, String folder) {
        // init leaves bytesDone, offset, resumeOffset, progress, paused, hidden, url, pendingCount
        // and the other fields it does not list unchanged. Calling it on a reused record therefore
        // keeps those values while retries, error code and status are reset.
        realmSet$type(type);
        realmSet$isRemote(selected);
        realmSet$title(title);
        realmSet$fileSize(fileSize);
        realmSet$directory(cacheKey);
        realmSet$tempPath(tempPath);
        realmSet$description(description);
        realmSet$messageId(messageId);
        realmSet$fileName(fileName);
        realmSet$owner(owner);
        realmSet$timestamp(timestamp);
        realmSet$networkStatus(maxRetries);
        realmSet$folder(folder);

        // realmSet$retryCount writes retryCount, so a new record starts at -1 retries, not 0.
        realmSet$retryCount(-1);
        // realmSet$errorCode writes errorCode, so a new record starts with error code -1.
        realmSet$errorCode(-1);
        // The status is stored as the ordinal, so stored values keep their meaning only while the
        // order of StatusConfig.STATUS constants stays the same; any record that has been through
        // init starts in WAIT.
        realmSet$status(StatusConfig.STATUS.WAIT.ordinal());
    }

    //是否取消传输
    public boolean isCancelled() {
        // Each status check is an exact int match, so a status outside the known ordinals is
        // neither cancelled, completed nor failed.
        return realmGet$status() == StatusConfig.STATUS.CANCEL.ordinal();
    }

    //是否完成传输
    public boolean isCompleted() {
        return realmGet$status() == StatusConfig.STATUS.COMPLETE.ordinal();
    }

    //是否传输失败
    public boolean isFailed() {
        return realmGet$status() == StatusConfig.STATUS.FAIL.ordinal();
    }

    public void setPendingCount(int pendingCount) {
        realmSet$pendingCount(pendingCount);
    }

    public void setRetryCount(int retryCount) {
        realmSet$retryCount(retryCount);
    }

    public void setBytesDone(long bytesDone) {
        realmSet$bytesDone(bytesDone);
    }

    public void setDownloadedPath(String downloadedPath) {
        realmSet$downloadedPath(downloadedPath);
    }

    public void setChecksum(String checksum) {
        realmSet$deviceId(checksum);
    }

    public void setErrorCode(int errorCode) {
        realmSet$errorCode(errorCode);
    }

    public void setOwner(String owner) {
        // setOwner and init both write owner through realmSet$owner.
        realmSet$owner(owner);
    }

    public void setResumeOffset(long resumeOffset) {
        realmSet$resumeOffset(resumeOffset);
    }

    public void setOffset(long offset) {
        realmSet$offset(offset);
    }

    public void setHidden(boolean hidden) {
        realmSet$hidden(hidden);
    }

    public void setMaxRetries(int maxRetries) {
        // setMaxRetries and init share realmSet$networkStatus, so whichever runs later wins.
        realmSet$networkStatus(maxRetries);
    }

    public void setUrl(String url) {
        realmSet$url(url);
    }

    public String getFileName() {
        return realmGet$fileName();
    }

    public long getFileSize() {
        return realmGet$fileSize();
    }

    public String getChecksum() {
        return realmGet$deviceId();
    }

    public void setPriority(int priority) {
        realmSet$remoteUploadStatus(priority);
    }

    @Override
    public String getMessageId() {
        return realmGet$messageId();
    }

    public void setSummary(String summary) {
        realmSet$summary(summary);
    }

    public void setSubject(String subject) {
        realmSet$subject(subject);
    }

    public void setContentType(String contentType) {
        realmSet$contentType(contentType);
    }

    public void setSavePath(String savePath) {
        realmSet$savePath(savePath);
    }

    public void setSender(String sender) {
        // sender is read back only through realmGet$sender.
        realmSet$sender(sender);
    }

    /**
     * Stores any int without checking that it is a StatusConfig.STATUS ordinal; this is also the
     * path MessageHolder callers use.
     */
    @Override
    public void setStatus(int status) {
        realmSet$status(status);
    }

    /**
     * True for every status other than FAIL, CANCEL and COMPLETE, so a freshly initialised record
     * in WAIT counts as in progress; the paused flag is not consulted, so a paused record also
     * counts.
     */
    public boolean isInProgress() {
        return !isFailed() && !isCancelled() && !isCompleted();
    }

    public boolean isFailedNotSelected() {
        // realmGet$isRemote reads isRemote, so this is a failed record that is not remote.
        return !realmGet$isRemote() && isFailed();
    }

    public int getPendingCount() {
        return realmGet$pendingCount();
    }

    public int getRetryCount() {
        return realmGet$retryCount();
    }

    public void setFileSize(long fileSize) {
        realmSet$fileSize(fileSize);
    }

    public long getBytesDone() {
        return realmGet$bytesDone();
    }

    public String getDownloadedPath() {
        return realmGet$downloadedPath();
    }

    public String getTempPath() {
        return realmGet$tempPath();
    }

    public String getCacheKey() {
        return realmGet$directory();
    }

    public int getErrorCode() {
        return realmGet$errorCode();
    }

    public String getOwner() {
        return realmGet$owner();
    }

    /**
     * Returns the last value passed to setProgress, or 0 if it was never called.
     */
    public int getProgress() {
        return realmGet$progress();
    }

    public void realmSet$downloadedPath(String downloadedPath) {
        this.downloadedPath = downloadedPath;
    }

    public int realmGet$networkStatus() {
        return networkStatus;
    }

    public String realmGet$description() {
        return description;
    }

    public void realmSet$offset(long offset) {
        this.offset = offset;
    }

    public String realmGet$folder() {
        return folder;
    }

    /**
     * totalCount is separate from fileSize and is reached through realmSet$totalCount, realmGet$totalCount and setTotalCount.
     */
    public long realmGet$totalCount() {
        return totalCount;
    }

    public void realmSet$retryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void realmSet$owner(String owner) {
        this.owner = owner;
    }

    public void realmSet$totalCount(long bytesTotal) {
        this.totalCount = bytesTotal;
    }

    public void realmSet$title(String title) {
        this.title = title;
    }

    public long realmGet$offset() {
        return offset;
    }

    public int realmGet$retryCount() {
        return retryCount;
    }

    public void realmSet$networkStatus(int networkStatus) {
        this.networkStatus = networkStatus;
    }

    public int realmGet$errorCode() {
        return errorCode;
    }

    public String realmGet$contentType() {
        return contentType;
    }

    public void realmSet$sender(String sender) {
        this.sender = sender;
    }

    public void realmSet$errorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String realmGet$url() {
        return url;
    }

    public void realmSet$contentType(String contentType) {
        this.contentType = contentType;
    }

    public void realmSet$savePath(String savePath) {
        this.savePath = savePath;
    }

    public void realmSet$deviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean realmGet$isRemote() {
        return isRemote;
    }

    public String realmGet$deviceId() {
        return deviceId;
    }

    public String realmGet$downloadedPath() {
        return downloadedPath;
    }

    public void realmSet$directory(String cacheKey) {
        this.directory = cacheKey;
    }

    public String realmGet$directory() {
        return directory;
    }

    public void realmSet$remoteUploadStatus(int remoteUploadStatus) {
        this.remoteUploadStatus = remoteUploadStatus;
    }

    public String realmGet$sender() {
        return sender;
    }

    public long realmGet$bytesDone() {
        return bytesDone;
    }

    public int realmGet$progress() {
        return progress;
    }

    public void realmSet$isRemote(boolean isRemote) {
        this.isRemote = isRemote;
    }

    public void realmSet$pendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    public String realmGet$owner() {
        return owner;
    }

    public int realmGet$pendingCount() {
        return pendingCount;
    }

    public boolean realmGet$hidden() {
        return hidden;
    }

    public void realmSet$url(String url) {
        this.url = url;
    }

    public void realmSet$bytesDone(long bytesDone) {
        this.bytesDone = bytesDone;
    }

    public void realmSet$description(String description) {
        this.description = description;
    }

    public void realmSet$progress(int progress) {
        this.progress = progress;
    }

    public String realmGet$savePath() {
        return savePath;
    }

    public String realmGet$summary() {
        return summary;
    }

    public void realmSet$summary(String summary) {
        this.summary = summary;
    }

    public void realmSet$tempPath(String tempPath) {
        this.tempPath = tempPath;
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

    /**
     * Reads createdTimestamp, which getCreatedTimestamp returns.
     */
    public long realmGet$modifiedTimestamp() {
        return createdTimestamp;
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

    /**
     * Writes createdTimestamp despite the method name, and getCreatedTimestamp reads it back
     * through realmGet$modifiedTimestamp.
     */
    public void realmSet$modifiedTimestamp(long modifiedTimestamp) {
        this.createdTimestamp = modifiedTimestamp;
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

    public int realmGet$remoteUploadStatus() {
        return remoteUploadStatus;
    }

    public String realmGet$title() {
        return title;
    }

    public String realmGet$subject() {
        return subject;
    }

    public void realmSet$hidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * resumeOffset is read back only through realmGet$resumeOffset.
     */
    public long realmGet$resumeOffset() {
        return resumeOffset;
    }

    public void realmSet$subject(String subject) {
        this.subject = subject;
    }

    public String realmGet$tempPath() {
        return tempPath;
    }

    public boolean realmGet$paused() {
        return paused;
    }

    public void realmSet$resumeOffset(long resumeOffset) {
        this.resumeOffset = resumeOffset;
    }

    public void realmSet$folder(String folder) {
        this.folder = folder;
    }

    /** title holds the source's icon type, "folder" for a folder. */
    public boolean isFolder() {
        // A record whose title was never set has a null title, and equalsIgnoreCase(null) returns
        // false, so it is not a folder.
        return FileTypeConfig.Type.FOLDER.name().equalsIgnoreCase(realmGet$title());
    }

    /**
     * Only writes totalCount; fileSize and bytesDone stay as they were.
     */
    public void setTotalCount(long totalCount) {
        realmSet$totalCount(totalCount);
    }

    public long getCreatedTimestamp() {
        return realmGet$modifiedTimestamp();
    }
}
