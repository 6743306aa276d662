/*
 * Realm-persisted record of one download, holding a message id, file name, target directory, url,
 * status, progress and timing values. Every public getter and every setter except setOffset goes
 * through a public realmGet$/realmSet$ pair that reads or writes the matching private field.
 * status holds an ordinal of StatusConfig.STATUS, and isCancelled, isComplete, isFailed and
 * isActive compare it against those ordinals, so they stay correct only while that enum keeps its
 * order. setProgress, getMessageId and setStatus carry @Override, so a supertype declares them.
 */
package com.milevo.toast.file.updownload.model;

import com.milevo.toast.file.updownload.StatusConfig;

import io.realm.RealmObject;

public class DownloadItem extends RealmObject implements MessageHolder {
    private String messageId;
    private String fileName;
    private String directory;
    private String destination;
    private String tag;
    private String extra;
    /**
     * Holds a StatusConfig.STATUS ordinal. A new item holds 0, which matches whichever constant
     * comes first in that enum.
     */
    private int status;
    private int progress;
    private long timestamp;
    private long startTime;
    private long fileSize;
    /**
     * Defaults to 0. Only setRetryCount and realmSet$retryCount write it, and nothing in this
     * class increments it.
     */
    private int retryCount;
    private long transferredSize;
    private int priority;
    /**
     * Defaults to 0. Unlike UploadRecord, the constructor sets no -1 starting value here.
     */
    private long requestId;
    private boolean paused;
    private String url;
    private boolean deleted;
    private String remark;
    /**
     * Written only by setOffset. This class has no getter and no realmGet$/realmSet$ pair for it.
     */
    private long offset;

    public DownloadItem() {
    }

    public boolean isCancelled() {
        return realmGet$status() == StatusConfig.STATUS.CANCEL.ordinal();
    }

    public boolean isComplete() {
        return realmGet$status() == StatusConfig.STATUS.COMPLETE.ordinal();
    }

    public boolean isFailed() {
        return realmGet$status() == StatusConfig.STATUS.FAIL.ordinal();
    }

    /**
     * The public setters call the realmGet$/realmSet$ accessors instead of assigning fields. A subclass
     * that overrides those accessors therefore sees every write, so new setters should keep this
     * routing.
     */
    public void setRetryCount(int retryCount) {
        realmSet$retryCount(retryCount);
    }

    public void setPriority(int priority) {
        realmSet$priority(priority);
    }

    public void setTransferredSize(long transferredSize) {
        realmSet$transferredSize(transferredSize);
    }

    /**
     * The local path is kept in the directory field, so setLocalPath and getLocalPath are the
     * public pair over realmSet$directory and realmGet$directory. There is no setDirectory.
     */
    public void setLocalPath(String localPath) {
        realmSet$directory(localPath);
    }

    public void setUrl(String url) {
        realmSet$url(url);
    }

    public void setStartTime(long startTime) {
        realmSet$startTime(startTime);
    }

    public long getStartTime() {
        return realmGet$startTime();
    }

    public void setRequestId(long requestId) {
        realmSet$requestId(requestId);
    }

    public void setDestination(String destination) {
        realmSet$destination(destination);
    }

    /**
     * Any int is stored as given. Nothing here checks a range or relates progress to fileSize or
     * transferredSize.
     */
    @Override
    public void setProgress(int progress) {
        realmSet$progress(progress);
    }

    public void setTag(String tag) {
        realmSet$tag(tag);
    }

    public void setRemark(String remark) {
        realmSet$remark(remark);
    }

    public void setPaused(boolean paused) {
        realmSet$paused(paused);
    }

    public void setDeleted(boolean deleted) {
        realmSet$deleted(deleted);
    }

    public void setMessageId(String messageId) {
        realmSet$messageId(messageId);
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    public void setExtra(String extra) {
        realmSet$extra(extra);
    }

    public String getFileName() {
        return realmGet$fileName();
    }

    @Override
    public String getMessageId() {
        return realmGet$messageId();
    }

    @Override
    public void setStatus(int status) {
        realmSet$status(status);
    }

    /**
     * True for every status other than FAIL, CANCEL and COMPLETE. WAIT, PROGRESS and any
     * unrecognised ordinal all yield true. The separate paused flag is not consulted, so a paused
     * item in PROGRESS still counts as active.
     */
    public boolean isActive() {
        return !isFailed() &&
               !isCancelled() &&
               !isComplete();
    }

    /**
     * Reads through realmGet$priority() rather than the field, for the same reason the setters delegate.
     */
    public int getPriority() {
        return realmGet$priority();
    }

    public String getLocalPath() {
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

    public long getRequestId() {
        return realmGet$requestId();
    }

    public String getTag() {
        return realmGet$tag();
    }

    public String getRemark() {
        return realmGet$remark();
    }

    /**
     * paused is independent of status. Setting it changes neither status nor the result of
     * isActive.
     */
    public boolean isPaused() {
        return realmGet$paused();
    }

    public int getStatus() {
        return realmGet$status();
    }

    public long getTimestamp() {
        return realmGet$timestamp();
    }

    public String getExtra() {
        return realmGet$extra();
    }

    /**
     * Several fields have no public getter: url, retryCount, transferredSize, destination,
     * deleted and fileSize are read only through realmGet$url, realmGet$retryCount, realmGet$transferredSize, realmGet$destination, realmGet$deleted and realmGet$fileSize.
     */
    public void realmSet$requestId(long requestId) {
        this.requestId = requestId;
    }

    public String realmGet$remark() {
        return remark;
    }

    public void realmSet$priority(int priority) {
        this.priority = priority;
    }

    public String realmGet$url() {
        return url;
    }

    public long realmGet$requestId() {
        return requestId;
    }

    public int realmGet$priority() {
        return priority;
    }

    public void realmSet$url(String url) {
        this.url = url;
    }

    public String realmGet$tag() {
        return tag;
    }

    public String realmGet$extra() {
        return extra;
    }

    public void realmSet$destination(String destination) {
        this.destination = destination;
    }

    public void realmSet$directory(String localPath) {
        this.directory = localPath;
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

    public void realmSet$extra(String extra) {
        this.extra = extra;
    }

    public int realmGet$retryCount() {
        return retryCount;
    }

    public boolean realmGet$deleted() {
        return deleted;
    }

    public void realmSet$transferredSize(long transferredSize) {
        this.transferredSize = transferredSize;
    }

    public void realmSet$progress(int progress) {
        this.progress = progress;
    }

    public String realmGet$destination() {
        return destination;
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

    public void realmSet$deleted(boolean deleted) {
        this.deleted = deleted;
    }

    public long realmGet$startTime() {
        return startTime;
    }

    public void realmSet$tag(String tag) {
        this.tag = tag;
    }

    public boolean realmGet$paused() {
        return paused;
    }

    public void realmSet$startTime(long startTime) {
        this.startTime = startTime;
    }

    public void realmSet$remark(String remark) {
        this.remark = remark;
    }

    /**
     * Unlike the other setters, this assigns the field directly rather than through a realmSet$
     * accessor, so an override of the realm accessors does not see this write.
     */
    public void setOffset(long offset) {
        this.offset = offset;
    }
}
