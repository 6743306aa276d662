/*
 * Holds the metadata of one repository file download and serves it to the download runnables
 * through the DownloadTaskInfo accessors. initialize fills the fields, and getRunnable then picks
 * MassiveDownloadTask when there is more than one chunk and SingleDownloadTask otherwise. Those
 * runnables read the fields back, record progress through setErrorCode and setTempFilePath, and
 * finish through updateStatus, which turns the HTTP state into a task state and passes it to the
 * shared RemoteCacheDownloadManager. The manager reference is static and shared by every instance,
 * and it is also the lock that guards the worker thread field.
 */
package com.milevo.toast.file.updownload.task;

import com.milevo.toast.file.updownload.download.BaseDownloadTask;
import com.milevo.toast.file.updownload.download.IDownloadEventManager;

public class DownloadTask implements BaseDownloadTask.DownloadTaskInfo {

    /**
     * Static, so every task shares one manager; it is reassigned from getInstance in the
     * constructor and in initialize, and it must be set before storeThread or getThread run, since
     * both lock on it.
     */
    private static RemoteCacheDownloadManager manager;
    /**
     * The worker thread running this task, or null; it is read and written only under the manager
     * lock.
     */
    private Thread thread;
    private String taskKey;
    private String fileName;
    private String repositoryName;
    private long totalBytes;
    private String repositoryId;
    private String fileId;
    private long chunkSize;
    private int chunkCount;
    private int startIndex;
    private boolean multiChunk;
    /**
     * Index of the last chunk fully written; the multi-chunk runnable resumes at currentIndex + 1,
     * so -1 means start from chunk 0.
     */
    private int currentIndex;
    private String localPath;
    private final Runnable singleRunnable;
    private final Runnable massiveRunnable;
    private String tag;
    private com.google.gson.Gson gson;
    /**
     * Last error code passed to updateStatus; -1 after reset and after a completed download.
     */
    private int errorCode;

    /**
     * Both runnables are built up front, so getRunnable can return either without allocating; each
     * keeps this task as its info source.
     */
    DownloadTask() {
        this.singleRunnable = new SingleDownloadTask(this);
        this.massiveRunnable = new MassiveDownloadTask(this);
        manager = RemoteCacheDownloadManager.getInstance();
        this.gson = new com.google.gson.Gson();
    }

    private void notifyState(int state) {
        RemoteCacheDownloadManager manager = DownloadTask.manager;
        manager.sendTaskMessage(this, state);
    }

    private void storeThread(Thread t) {
        synchronized(DownloadTask.manager) {
            this.thread = t;
        }
    }

    @Override
    public int getErrorCode() {
        // Returns the last completed chunk index; MassiveDownloadTask starts its loop at this
        // value plus one.
        return this.currentIndex;
    }

    @Override
    public IDownloadEventManager getEventManager() {
        return manager;
    }

    @Override
    public int getChunkIndex() {
        // Returns startIndex, which MassiveDownloadTask uses as the first highest chunk index it
        // may fetch.
        return this.startIndex;
    }

    @Override
    public String getDestination() {
        return null;
    }

    @Override
    public String getAccountId() {
        return null;
    }

    @Override
    public String getBucketName() {
        return this.repositoryName;
    }

    @Override
    public long getFileSize() {
        return this.totalBytes;
    }

    @Override
    public String getLocalFilePath() {
        return null;
    }

    @Override
    public String getSavedName() {
        return null;
    }

    @Override
    public String getFileName() {
        return this.fileName;
    }

    @Override
    public String getRemotePath() {
        return this.fileId;
    }

    @Override
    public String getSourcePath() {
        return this.repositoryId;
    }

    /** The remote end of a cache download is the repository it is read from. */
    @Override
    public String getRemoteId() {
        return this.repositoryId;
    }

    @Override
    public long getResumeOffset() {
        return -1;
    }

    @Override
    public int getChunkCount() {
        return this.chunkCount;
    }

    @Override
    public long getTimestamp() {
        // Returns chunkSize; MassiveDownloadTask multiplies it by a chunk index to get that
        // chunk's byte offset in the file.
        return this.chunkSize;
    }

    public Thread getThread() {
        synchronized(DownloadTask.manager) {
            return this.thread;
        }
    }

    @Override
    public String getToken() {
        return this.taskKey;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void setErrorCode(int chunkIndex) {
        // Stores the index of the chunk just written, so a later run resumes after it.
        this.currentIndex = chunkIndex;
    }

    @Override
    public void setFinalFilePath(String finalFilePath) {
        // The final path is kept in tag, which reset clears.
        this.tag = finalFilePath;
    }

    @Override
    public void setSavedName(String savedName) {
    }

    @Override
    public String getTempFilePath() {
        return this.localPath;
    }

    @Override
    public void setTempFilePath(String path) {
        this.localPath = path;
    }

    @Override
    public void setThread(Thread t) {
        this.storeThread(t);
    }

    Runnable getRunnable() {
        // Example: chunkCount 4 gives the chunked runnable, while chunkCount 1 or 0 gives the
        // single-request one.
        return this.multiChunk ? this.massiveRunnable : this.singleRunnable;
    }

    public int getReportedErrorCode() {
        return this.errorCode;
    }

    public boolean isMultiChunk() {
        return this.multiChunk;
    }

    void initialize(String taskKey, String fileName, String repositoryName, String repositoryId, String fileId, long totalBytes, long chunkSize, int chunkCount, int startIndex, int currentIndex, String localPath) {
        manager = RemoteCacheDownloadManager.getInstance();
        this.taskKey = taskKey;
        this.fileName = fileName;
        this.repositoryName = repositoryName;
        this.totalBytes = totalBytes;
        this.repositoryId = repositoryId;
        this.fileId = fileId;
        this.chunkSize = chunkSize;
        this.chunkCount = chunkCount;
        this.startIndex = startIndex;
        // Computed only here, so a task switches runnable only when initialize is called again.
        this.multiChunk = chunkCount > 1;
        this.currentIndex = currentIndex;
        this.localPath = localPath;
    }

    void reset() {
        // A task that is reset and run without initialize would begin at chunk 0, with only chunk
        // 0 released.
        this.errorCode = -1;
        this.tag = null;
        this.fileName = null;
        this.startIndex = -1;
        this.currentIndex = -1;
    }

    @Override
    public void updateStatus(int status, int errorCode) {
        // The code is stored before the switch, so even an unmapped status updates it.
        this.errorCode = errorCode;
        // Maps HTTP_STATE_FAILED to state 3, STARTED to 1 and COMPLETED to 2, and sends nothing for any other value.
        switch(status) {
            case BaseDownloadTask.HTTP_STATE_FAILED: {
                status = 3;
                break;
            }
            case BaseDownloadTask.HTTP_STATE_STARTED: {
                status = 1;
                break;
            }
            case BaseDownloadTask.HTTP_STATE_COMPLETED: {
                status = 2;
                break;
            }
            default: {
                status = -1;
            }
        }
        // Unmapped statuses arrive here as -1 and send no message to the manager.
        if(status != -1) {
            this.notifyState(status);
            return;
        }
    }
}
