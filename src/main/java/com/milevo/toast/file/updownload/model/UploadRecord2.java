package com.milevo.toast.file.updownload.model;

import com.milevo.toast.file.updownload.StatusConfig;

import io.realm.RealmObject;

/**
 * An upload can track two states. status covers the server side, and deviceStatus is consulted by
 * the state checks only when type equals the DEVICE_UPLOAD ordinal. status and deviceStatus hold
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
     * setDeviceStatus, which calls z0.
     */
    private int deviceStatus;
    private String checksum;
    private boolean resized;
    private String remark;
    private String fileName;
    private String messageId;
    private String destination;
    private String localPath;
    private boolean keepOriginal;
    private String tag;
    private String extra;
    private int status;
    private int mediaType;
    private int progress;
    private long timestamp;
    private String serverPath;
    private String thumbnailUrl;
    private boolean paused;
    private String url;
    private long startTime;
    private long fileSize;
    private int retryCount;
    private long transferredSize;
    private int notificationId;
    private boolean retryDisabled;
    private String fileId;
    private String contentType;

    public UploadRecord2() {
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

    public boolean isRetryDisabled() {
        return c0();
    }

    public String getServerPath() {
        return h0();
    }

    public long getCompletedTime() {
        return F();
    }

    public int getMediaType() {
        return C();
    }

    public int getDeviceStatus() {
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

    public int getNotificationId() {
        return n0();
    }

    public String getExtra() {
        return b0();
    }

    public boolean isKeepOriginal() {
        return F1();
    }

    public boolean isResized() {
        return v1();
    }

    /**
     * Writes only the listed fields, then sets status to WAIT and notificationId to -1. progress,
     * retryCount, transferredSize, fileSize, deviceStatus and the remaining fields keep their
     * current values, so calling this on a reused record does not reset them.
     */
    public void initialize(int type, boolean retryDisabled, String localPath, String messageId, String fileName, String extra, long timestamp, int mediaType, String remark, boolean resized,
                           boolean keepOriginal) {
        realmSet$type(type);
        k0(retryDisabled);
        f(localPath);
        realmSet$messageId(messageId);
        realmSet$fileName(fileName);
        l0(extra);
        realmSet$timestamp(timestamp);
        R(mediaType);
        z(remark);
        r1(resized);
        D0(keepOriginal);
        realmSet$status(StatusConfig.STATUS.WAIT.ordinal());
        // A record set up through initialize starts with notificationId -1. One built only with
        // the constructor keeps 0.
        T(-1);
    }

    /**
     * For a device upload, a cancelled deviceStatus cancels the whole record even when status is
     * COMPLETE. isCancelled and isFailed can both be true, for example with status FAIL and
     * deviceStatus CANCEL.
     */
    public boolean isCancelled() {
        return realmGet$status() == StatusConfig.STATUS.CANCEL.ordinal() ||
               (realmGet$type() == StatusConfig.UPLOAD_TYPE.DEVICE_UPLOAD.ordinal() && F0() == StatusConfig.STATUS.CANCEL.ordinal());
    }

    /**
     * Example: with DEVICE_UPLOAD, status COMPLETE and deviceStatus PROGRESS this returns false;
     * once deviceStatus is COMPLETE it returns true. With deviceStatus FAIL it also returns true,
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

    public void setTransferredSize(long transferredSize) {
        n(transferredSize);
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

    public void setDestination(String destination) {
        d0(destination);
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

    public void setMediaType(int mediaType) {
        R(mediaType);
    }

    @Override
    public String getMessageId() {
        return realmGet$messageId();
    }

    public void setDeviceStatus(int deviceStatus) {
        z0(deviceStatus);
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

    public void setNotificationId(int notificationId) {
        T(notificationId);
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
     * Only the retryDisabled flag and the failure state are checked here. retryCount is ignored,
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

    public long getTransferredSize() {
        return j();
    }

    public String getContentType() {
        return v0();
    }

    public String getLocalPath() {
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

    public String getDestination() {
        return p0();
    }

    public int C() {
        return mediaType;
    }

    public void D0(boolean keepOriginal) {
        this.keepOriginal = keepOriginal;
    }

    public String E() {
        return remark;
    }

    public long F() {
        return completedTime;
    }

    public int F0() {
        return deviceStatus;
    }

    public boolean F1() {
        return keepOriginal;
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

    public void R(int mediaType) {
        this.mediaType = mediaType;
    }

    public void T(int notificationId) {
        this.notificationId = notificationId;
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
        return retryDisabled;
    }

    public String d() {
        return fileId;
    }

    public void d0(String destination) {
        this.destination = destination;
    }

    public void f(String localPath) {
        this.localPath = localPath;
    }

    public String g() {
        return localPath;
    }

    public String h0() {
        return serverPath;
    }

    public String h1() {
        return thumbnailUrl;
    }

    public long j() {
        return transferredSize;
    }

    public int k() {
        return progress;
    }

    public void k0(boolean retryDisabled) {
        this.retryDisabled = retryDisabled;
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

    public void n(long transferredSize) {
        this.transferredSize = transferredSize;
    }

    public int n0() {
        return notificationId;
    }

    public void o(int progress) {
        this.progress = progress;
    }

    public String p0() {
        return destination;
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

    public void r1(boolean resized) {
        this.resized = resized;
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
        return resized;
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

    public void z0(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }
}
