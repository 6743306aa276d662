package com.milevo.toast.file.updownload.model;

import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.updownload.StatusConfig;

import io.realm.RealmObject;

/**
 * Stored record of one upload or download. Public accessors forward to the short-named methods at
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
    private String title;
    /** the source's directory (the cache key): the transfers' queries find a record by "directory" */
    private String directory;
    private int type;
    private String tempPath;
    private String savePath;
    private String sender;
    private String url;
    private String contentType;

    private long bytesDone;
    private String summary;
    private String subject;
    private long offset;
    private long resumeOffset;
    private int errorCode;
    private String messageId;
    private String deviceId;
    private long timestamp;
    private long createdTimestamp;
    private String description;
    private int retryCount;
    private int progress;
    private String downloadedPath;
    private int networkStatus;
    private String owner;

    /**
     * use to indicate the status of file
     */
    private int status;
    private int remoteUploadStatus;

    private int pendingCount;

    /**
     * true for remote and device-upload records; isSelected reads it.
     */
    private boolean isRemote;

    private String folder;

    private boolean hidden;

    /**
     * paused status
     */
    private boolean paused;

    private long totalCount;

    public DeviceUploadDownloadRecord() {
    }

    public long getOffset() {
        // offset and resumeOffset are separate fields. setResumeOffset leaves this value
        // unchanged.
        return N();
    }

    public String getFolder() {
        return E();
    }

    public String getTitle() {
        return s1();
    }

    public boolean isPaused() {
        // paused is written only through s and read here through w.
        return w();
    }

    public boolean isHidden() {
        return m0();
    }

    public boolean isSelected() {
        return c0();
    }

    public int getMaxRetries() {
        return C();
    }

    public String getUrl() {
        return X0();
    }

    public String getDescription() {
        return C0();
    }

    public int getPriority() {
        return s0();
    }

    public String getSummary() {
        return q();
    }

    @Override
    public void setProgress(int progress) {
        // MessageHolder's progress setter writes progress through o.
        o(progress);
    }

    public String getSubject() {
        return t();
    }

    public String getContentType() {
        return V();
    }

    /**
     * Holds an ordinal of StatusConfig.STATUS. Reordering that enum changes the meaning of values
     * already stored.
     */
    public int getStatus() {
        return realmGet$status();
    }

    public String getSavePath() {
        return o0();
    }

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
        // Sets every creation-time field, then resets retry count and error code to -1 and status
        // to WAIT. Any earlier state of those fields is overwritten.
        realmSet$type(type);
        k0(selected);
        M1(title);
        realmSet$fileSize(fileSize);
        f(cacheKey);
        r0(tempPath);
        n1(description);
        realmSet$messageId(messageId);
        realmSet$fileName(fileName);
        H1(owner);
        realmSet$timestamp(timestamp);
        R(maxRetries);
        z(folder);

        // G writes retryCount, so a new record starts at -1 retries, not 0.
        G(-1);
        // X writes errorCode, so a new record starts with error code -1.
        X(-1);
        // Stored as the ordinal, matching what the status checks below compare against.
        realmSet$status(StatusConfig.STATUS.WAIT.ordinal());
    }

    //是否取消传输
    public boolean isCancelled() {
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
        l(pendingCount);
    }

    public void setRetryCount(int retryCount) {
        G(retryCount);
    }

    public void setBytesDone(long bytesDone) {
        n(bytesDone);
    }

    public void setDownloadedPath(String downloadedPath) {
        A1(downloadedPath);
    }

    public void setChecksum(String checksum) {
        c(checksum);
    }

    public void setErrorCode(int errorCode) {
        X(errorCode);
    }

    public void setOwner(String owner) {
        // setOwner and init both write owner through H1.
        H1(owner);
    }

    public void setResumeOffset(long resumeOffset) {
        x(resumeOffset);
    }

    public void setOffset(long offset) {
        D(offset);
    }

    public void setHidden(boolean hidden) {
        t0(hidden);
    }

    public void setMaxRetries(int maxRetries) {
        // setMaxRetries and init share R, so whichever runs later wins.
        R(maxRetries);
    }

    public void setUrl(String url) {
        m2(url);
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

    public void setPriority(int priority) {
        g0(priority);
    }

    @Override
    public String getMessageId() {
        return realmGet$messageId();
    }

    public void setSummary(String summary) {
        r(summary);
    }

    public void setSubject(String subject) {
        v(subject);
    }

    public void setContentType(String contentType) {
        Y(contentType);
    }

    public void setSavePath(String savePath) {
        a0(savePath);
    }

    public void setSender(String sender) {
        // sender is read back only through i0.
        W(sender);
    }

    @Override
    public void setStatus(int status) {
        realmSet$status(status);
    }

    public boolean isInProgress() {
        // True for WAIT and for any status other than fail, cancel or complete. The paused flag is
        // not consulted.
        return !isFailed() && !isCancelled() && !isCompleted();
    }

    public boolean isFailedNotSelected() {
        // c0 reads isRemote, so this is a failed record that is not remote.
        return !c0() && isFailed();
    }

    public int getPendingCount() {
        return m();
    }

    public int getRetryCount() {
        return P();
    }

    public void setFileSize(long fileSize) {
        realmSet$fileSize(fileSize);
    }

    public long getBytesDone() {
        return j();
    }

    public String getDownloadedPath() {
        return d1();
    }

    public String getTempPath() {
        return v0();
    }

    public String getCacheKey() {
        return g();
    }

    public int getErrorCode() {
        return S();
    }

    public String getOwner() {
        return l2();
    }

    public int getProgress() {
        return k();
    }

    public void A1(String downloadedPath) {
        this.downloadedPath = downloadedPath;
    }

    public int C() {
        return networkStatus;
    }

    public String C0() {
        return description;
    }

    public void D(long offset) {
        this.offset = offset;
    }

    public String E() {
        return folder;
    }

    /**
     * totalCount is separate from fileSize and is reached through L, F and setTotalCount.
     */
    public long F() {
        return totalCount;
    }

    public void G(int retryCount) {
        this.retryCount = retryCount;
    }

    public void H1(String owner) {
        this.owner = owner;
    }

    public void L(long bytesTotal) {
        this.totalCount = bytesTotal;
    }

    public void M1(String title) {
        this.title = title;
    }

    public long N() {
        return offset;
    }

    public int P() {
        return retryCount;
    }

    public void R(int maxRetries) {
        this.networkStatus = maxRetries;
    }

    public int S() {
        return errorCode;
    }

    public String V() {
        return contentType;
    }

    public void W(String sender) {
        this.sender = sender;
    }

    public void X(int errorCode) {
        this.errorCode = errorCode;
    }

    public String X0() {
        return url;
    }

    public void Y(String contentType) {
        this.contentType = contentType;
    }

    public void a0(String savePath) {
        this.savePath = savePath;
    }

    public void c(String checksum) {
        this.deviceId = checksum;
    }

    public boolean c0() {
        return isRemote;
    }

    public String d() {
        return deviceId;
    }

    public String d1() {
        return downloadedPath;
    }

    public void f(String cacheKey) {
        this.directory = cacheKey;
    }

    public String g() {
        return directory;
    }

    public void g0(int priority) {
        this.remoteUploadStatus = priority;
    }

    public String i0() {
        return sender;
    }

    public long j() {
        return bytesDone;
    }

    public int k() {
        return progress;
    }

    public void k0(boolean selected) {
        this.isRemote = selected;
    }

    public void l(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    public String l2() {
        return owner;
    }

    public int m() {
        return pendingCount;
    }

    public boolean m0() {
        return hidden;
    }

    public void m2(String url) {
        this.url = url;
    }

    public void n(long bytesDone) {
        this.bytesDone = bytesDone;
    }

    public void n1(String description) {
        this.description = description;
    }

    public void o(int progress) {
        this.progress = progress;
    }

    public String o0() {
        return savePath;
    }

    public String q() {
        return summary;
    }

    public void r(String summary) {
        this.summary = summary;
    }

    public void r0(String tempPath) {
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

    public void s(boolean paused) {
        this.paused = paused;
    }

    public int s0() {
        return remoteUploadStatus;
    }

    public String s1() {
        return title;
    }

    public String t() {
        return subject;
    }

    public void t0(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * resumeOffset is read back only through u.
     */
    public long u() {
        return resumeOffset;
    }

    public void v(String subject) {
        this.subject = subject;
    }

    public String v0() {
        return tempPath;
    }

    public boolean w() {
        return paused;
    }

    public void x(long resumeOffset) {
        this.resumeOffset = resumeOffset;
    }

    public void z(String folder) {
        this.folder = folder;
    }

    /** title holds the source's icon type, "folder" for a folder. */
    public boolean isFolder() {
        return FileTypeConfig.Type.FOLDER.name().equalsIgnoreCase(s1());
    }

    public void setTotalCount(long totalCount) {
        L(totalCount);
    }

    public long getCreatedTimestamp() {
        return realmGet$modifiedTimestamp();
    }
}
