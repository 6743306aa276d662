package com.milevo.toast.file.updownload.model;

import com.milevo.toast.file.updownload.StatusConfig;

import io.realm.RealmObject;

/**
 * Status is stored as the ordinal of StatusConfig.STATUS. Reordering or inserting constants in
 * that enum changes how already stored items are read.
 */
public class DownloadItem extends RealmObject implements MessageHolder {
    private String messageId;
    private String fileName;
    private String directory;
    private String destination;
    private String tag;
    private String extra;
    /**
     * A new item holds 0, the ordinal of whichever STATUS constant is declared first, until
     * setStatus is called.
     */
    private int status;
    private int progress;
    private long timestamp;
    private long startTime;
    private long fileSize;
    private int retryCount;
    private long transferredSize;
    private int priority;
    private long requestId;
    private boolean paused;
    private String url;
    private boolean deleted;
    private String remark;
    private long offset;

    public DownloadItem() {
    }

    /**
     * Compares the stored int directly. A value outside the STATUS range makes all three state
     * checks false.
     */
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
     * The public setters call the short-named accessors instead of assigning fields. A subclass
     * that overrides those accessors therefore sees every write, so new setters should keep this
     * routing.
     */
    public void setRetryCount(int retryCount) {
        l(retryCount);
    }

    public void setPriority(int priority) {
        G(priority);
    }

    public void setTransferredSize(long transferredSize) {
        n(transferredSize);
    }

    public void setLocalPath(String localPath) {
        f(localPath);
    }

    public void setUrl(String url) {
        Q(url);
    }

    public void setStartTime(long startTime) {
        x(startTime);
    }

    public long getStartTime() {
        return u();
    }

    public void setRequestId(long requestId) {
        D(requestId);
    }

    public void setDestination(String destination) {
        d0(destination);
    }

    @Override
    public void setProgress(int progress) {
        o(progress);
    }

    public void setTag(String tag) {
        u0(tag);
    }

    public void setRemark(String remark) {
        z(remark);
    }

    public void setPaused(boolean paused) {
        s(paused);
    }

    public void setDeleted(boolean deleted) {
        t0(deleted);
    }

    public void setMessageId(String messageId) {
        realmSet$messageId(messageId);
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    public void setExtra(String extra) {
        l0(extra);
    }

    public String getFileName() {
        return realmGet$fileName();
    }

    @Override
    public String getMessageId() {
        return realmGet$messageId();
    }

    /**
     * No range check: any int is stored, even one that no STATUS constant matches.
     */
    @Override
    public void setStatus(int status) {
        realmSet$status(status);
    }

    /**
     * Anything that is not FAIL, CANCEL or COMPLETE counts as active, including an int that
     * matches no STATUS constant. The paused flag is not checked, so a paused item is still
     * active.
     */
    public boolean isActive() {
        return !isFailed() &&
               !isCancelled() &&
               !isComplete();
    }

    /**
     * Reads through P() rather than the field, for the same reason the setters delegate.
     */
    public int getPriority() {
        return P();
    }

    public String getLocalPath() {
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

    public long getRequestId() {
        return N();
    }

    public String getTag() {
        return Z();
    }

    public String getRemark() {
        return E();
    }

    public boolean isPaused() {
        return w();
    }

    public int getStatus() {
        return realmGet$status();
    }

    public long getTimestamp() {
        return realmGet$timestamp();
    }

    public String getExtra() {
        return b0();
    }

    /**
     * Several fields have no public getter: url, retryCount, transferredSize, destination,
     * deleted and fileSize are read only through J, m, j, p0, m0 and realmGet$fileSize.
     */
    public void D(long requestId) {
        this.requestId = requestId;
    }

    public String E() {
        return remark;
    }

    public void G(int priority) {
        this.priority = priority;
    }

    public String J() {
        return url;
    }

    public long N() {
        return requestId;
    }

    public int P() {
        return priority;
    }

    public void Q(String url) {
        this.url = url;
    }

    public String Z() {
        return tag;
    }

    public String b0() {
        return extra;
    }

    public void d0(String destination) {
        this.destination = destination;
    }

    public void f(String localPath) {
        this.directory = localPath;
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

    public void l0(String extra) {
        this.extra = extra;
    }

    public int m() {
        return retryCount;
    }

    public boolean m0() {
        return deleted;
    }

    public void n(long transferredSize) {
        this.transferredSize = transferredSize;
    }

    public void o(int progress) {
        this.progress = progress;
    }

    public String p0() {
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

    public void s(boolean paused) {
        this.paused = paused;
    }

    public void t0(boolean deleted) {
        this.deleted = deleted;
    }

    public long u() {
        return startTime;
    }

    public void u0(String tag) {
        this.tag = tag;
    }

    public boolean w() {
        return paused;
    }

    public void x(long startTime) {
        this.startTime = startTime;
    }

    public void z(String remark) {
        this.remark = remark;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }
}
