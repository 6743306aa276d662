/*
 * Adapts an auto-upload entry to the upload task interface for a MetaUploadWorker, which is built
 * with this task and reads its values back through the getters. init stores four strings and reads
 * the file's size and length once from the path built from its third and second arguments. The
 * worker reports its thread through setThread and raw state codes through setStatus(int, int).
 * Each mapped state goes to the shared AutoUploadManager singleton, whose monitor also guards the
 * thread field. reset clears the file name, cache key, socket id and progress, and keeps the other
 * strings and both sizes.
 */
package com.milevo.toast.file.updownload.autoupload;

import com.google.gson.Gson;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.milevo.toast.file.updownload.upload.BaseUploadRunnable;
import com.milevo.toast.file.updownload.upload.IUploadEventManager;
import com.milevo.toast.file.updownload.upload.chunked.MetaUploadWorker;

public class UploadTask implements BaseUploadRunnable.UploadTaskMethods {

    /** Runnable that performs the upload for this task. */
    private final Runnable worker = new MetaUploadWorker(this);

    /** The manager that handles events for the task. */
    private final AutoUploadManager eventManager = AutoUploadManager.getInstance();

    /** Thread handed over by the worker; guarded by the event manager. */
    private Thread thread;

    private long fileSize;

    private long fileLength;

    /**
     * Holds the last progress value passed to setStatus(int, int): 0 until the first report and -1
     * after reset.
     */
    private int progress;

    private String lastError;

    private Gson gson = new Gson();

    private String clientId;

    private String serverKey;

    private String sessionId;

    /**
     * Backs getCacheKey and setCacheKey; it is separate from init's cacheKey argument, which goes
     * to messageId instead.
     */
    private String callbackId;

    private String messageId;

    UploadTask() {
    }

    /** Forwards the status to the event manager. */
    private void setStatus(int status) {
        eventManager.sendTaskMessage(this, status);
    }

    /** Stores the thread under the event manager's lock. */
    private void storeThread(Thread thread) {
        // Locks the manager singleton itself, the same monitor getThread uses, so the worker's
        // write of thread is seen by readers on other threads.
        synchronized (eventManager) {
            this.thread = thread;
        }
    }

    @Override
    public void setCacheKey(String cacheKey) {
        this.callbackId = cacheKey;
    }

    @Override
    public String getCacheKey() {
        return callbackId;
    }

    @Override
    public String getDriveId() {
        return sessionId;
    }

    public Thread getThread() {
        synchronized (eventManager) {
            return this.thread;
        }
    }

    public int getProgress() {
        return this.progress;
    }

    public long getFileLength() {
        return this.fileLength;
    }

    /** Get the Worker object associated with the task. */
    Runnable getWorker() {
        return worker;
    }

    /* package */ void init(
            final String uploadName
            , final String cacheKey
            , final String httpMethod
            , final String uploadUrl) {
        // Each argument feeds one interface getter: uploadName to getUploadName, cacheKey to
        // getFileName, httpMethod to getSourcePath and uploadUrl to getDriveId.
        this.clientId = uploadName;
        this.messageId = cacheKey;
        this.serverKey = httpMethod;
        this.sessionId = uploadUrl;

        // The local file is found by joining the source path (httpMethod) with the file name
        // (cacheKey); both sizes are read only here and are not refreshed later.
        String filePath = UpDownloadConfig.joinPath(httpMethod, cacheKey);

        this.fileSize = PathUtils.getFileSize(filePath);
        this.fileLength = PathUtils.getFileLength(filePath);
    }

    /**
     * Clears only per-run fields, so getFileName and getCacheKey return null until init or
     * setCacheKey runs again.
     */
    void reset() {
        this.progress = -1;
        this.messageId = null;
        this.callbackId = null;
        this.lastError = null;
    }

    @Override
    public String getFileName() {
        return messageId;
    }

    @Override
    public long getTotalSize() {
        return this.fileSize;
    }

    @Override
    public IUploadEventManager getEventManager() {
        return this.eventManager;
    }

    @Override
    public String getSourcePath() {
        return serverKey;
    }

    @Override
    public int getType() {
        return -1;
    }

    @Override
    public String getUploadUrl() {
        return null;
    }

    @Override
    public String getUploadName() {
        return clientId;
    }

    @Override
    public String getSocketId() {
        return lastError;
    }

    @Override
    public void setSocketId(String socketId) {
        this.lastError = socketId;
    }

    @Override
    public void setThread(Thread thread) {
        storeThread(thread);
    }

    @Override
    public void setStatus(int status, int progress) {
        // Progress is stored on every call, even when the status code has no mapping and nothing
        // is forwarded.
        this.progress = progress;

        // Translate the worker's state into the event manager's status code.
        switch (status) {
            // Codes 0 to 2 shift up by one, 4 and 5 pass through unchanged, and 3 is sent as 6;
            // for example a worker code of 2 reaches the manager as 3.
            case 0:
                status = 1;
                break;
            case 1:
                status = 2;
                break;
            case 2:
                status = 3;
                break;
            case 3:
                status = 6;
                break;
            case 4:
                status = 4;
                break;
            case 5:
                status = 5;
                break;
            default:
                status = -1;
                break;
        }

        // Codes outside 0 to 5 map to -1 and are dropped here, so the manager never receives them.
        if (status != -1) {
            setStatus(status);
        }
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    public String getParentId() {
        return null;
    }

    @Override
    public void setParentId(String parentId) {
    }

    @Override
    public String getTargetName() {
        return null;
    }

    @Override
    public void setTargetName(String uploadName) {
    }

    @Override
    public String getTargetFolder() {
        return null;
    }

    /**
     * Fixed answers that describe a single non-chunked upload: one chunk, isChunkable false and a
     * chunk size of -1.
     */
    @Override
    public int getChunkCount() {
        return 1;
    }

    @Override
    public long getChunkSize() {
        return -1;
    }

    @Override
    public void setSessionId(String sessionId) {
    }

    @Override
    public String getSessionId() {
        return null;
    }

    @Override
    public boolean isAborted() {
        return true;
    }

    @Override
    public boolean isChunkable() {
        return false;
    }

    @Override
    public int getRetryCount() {
        return -1;
    }

    @Override
    public void setRetryCount(int retryCount) {
    }

    @Override
    public long getLimitSize() {
        return -1;
    }

    @Override
    public boolean isContentUri() {
        return false;
    }

    @Override
    public String getAuthToken() {
        return null;
    }

    @Override
    public String getSavePath() {
        return null;
    }

    @Override
    public Gson getGson() {
        return gson;
    }
}
