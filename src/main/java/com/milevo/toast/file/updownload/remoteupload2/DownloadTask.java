/*
 * Holds the parameters of one remote upload and serves as the TaskHost for its two worker
 * runnables, SingleUploadTask and ChunkUploadTask, both built around this instance. configure
 * fills in the fields and decides, from the local file size, which runnable getRunnable returns.
 * updateStatus forwards status codes to RemoteUploadManager, which is a static field shared by all
 * instances and is also the lock on the worker thread reference. reset clears part of the state
 * before the instance is configured again.
 */
package com.milevo.toast.file.updownload.remoteupload2;

import com.google.gson.Gson;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.milevo.toast.file.updownload.upload.task.ChunkUploadTask;
import com.milevo.toast.file.updownload.upload.task.SingleUploadTask;
import com.milevo.toast.file.updownload.upload.IUploadEventManager;

public class DownloadTask implements DocumentFileTask.TaskHost {


    private boolean chunking = false;

    private String tag;
    private String savePath;

    private long totalSize;

    private long chunkByteSize;
    private long currentChunk;

    private int type;

    private int resultCode;

    /**
     * Static, so the constructor and configure reassign the one manager that every instance uses.
     */
    private static RemoteUploadManager manager;

    private Thread thread;


    private final Gson gson;

    private boolean chunked;

    private String ownerId;
    private String bucket;
    private String repositoryId;
    private String fileName;
    private long fileSize;
    private int chunkCount;


    /**
     * Both runnables are created with the instance, so they see the values that configure writes
     * later.
     */
    private final Runnable singleRunnable = new SingleUploadTask(this);
    private final Runnable chunkRunnable = new ChunkUploadTask(this);

    DownloadTask() {
        manager = RemoteUploadManager.getInstance();
        gson = new Gson();
    }

    private void notifyStatus(int status) {
        manager.sendTaskMessage(this, status);
    }

    /**
     * Guarded by the shared manager lock, so getThread and setThread on any instance never run at
     * the same time.
     */
    private void setThreadLocked(Thread th) {
        synchronized(manager) {
            this.thread = th;
        }
    }

    @Override
    public String getBucket() {
        return bucket;
    }

    @Override
    public String getSavePath() {
        return savePath;
    }

    @Override
    public String getOwnerId() {
        return ownerId;
    }

    @Override
    public int getChunkCount (){
        return chunkCount;
    }

    @Override
    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public long getChunkByteSize() {
        return chunkByteSize;
    }

    @Override
    public IUploadEventManager getManager() {
        return manager;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public String getFileName(){
        return fileName;
    }

    @Override
    public String getRepositoryId() {
        return repositoryId;
    }

    @Override
    public Gson getGson() {
        return gson;
    }

    /**
     * Turns task states 0 to 3 into manager status codes 1, 2, 3 and 6, so state 3 is sent as 6.
     * Any other state still records error as resultCode but notifies nothing.
     */
    @Override
    public void updateStatus(int state, int error) {
        int status = -1;
        resultCode = error;
        // maps the task state to the status code sent to the manager
        switch (state) {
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
        }

        if (status != -1)
            notifyStatus(status);
    }  //updateStatus

    @Override
    public long getFileSize() {
        return fileSize;
    }

    @Override
    public void setThread(Thread th) {
        setThreadLocked(th);
    }

    public Thread getThread() {
        synchronized(manager) {
            return thread;
        }
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setSavePath(String filePath) {
        savePath = filePath;
    }

    public int getResultCode() {
        return resultCode;
    }

    public long getCurrentChunk() {
        return currentChunk;
    }


    /**
     * Depends on configure having set chunking, and before the first configure it returns the
     * single runnable.
     */
    Runnable getRunnable() {
        if (chunking) return chunkRunnable;
        return singleRunnable;
    }

    /**
     * The size comes from the local file at repositoryId joined with deviceId, not from the
     * fileSize argument. A true singleUpload forces one unchunked upload.
     */
    void configure(String ownerId, String deviceId, String repositoryId, String fileToEdit, boolean singleUpload,
                   String tag, long fileSize, int type, String filePath) {
        manager = RemoteUploadManager.getInstance();

        this.ownerId = ownerId;
        this.bucket = deviceId;
        this.repositoryId = repositoryId;
        this.fileName = fileToEdit;
        this.tag = tag;
        this.fileSize = fileSize;
        this.type = type;
        this.savePath = filePath;

        String localPath = RemoteConfig.toLocalPath(UpDownloadConfig.joinPath(repositoryId, deviceId));
        long fileSizeToSend = PathUtils.getFileSize(localPath);

        UpDownloadConfig.CHUNK_BYTE_SIZE_TYPE chunkSizeType = UpDownloadConfig.getChunkSizeType(fileSizeToSend);

        chunked = singleUpload;
        if (!chunked) {
            // Chunking is used only when the file is strictly larger than the chunk size for its
            // size class, so a file exactly one chunk long is sent whole.
            chunking = (fileSizeToSend > chunkSizeType.getChunkByteSize());

            chunkByteSize = (chunking) ? chunkSizeType.getChunkByteSize() : fileSizeToSend;
            // Rounds the division up. For example, 25,000,000 bytes with 10,000,000-byte
            // chunks gives 3 chunks.
            chunkCount = (chunking) ? (int)((fileSizeToSend + chunkByteSize - 1) / chunkByteSize): 1;
            totalSize = fileSizeToSend;
            currentChunk = 1;
        } else {
            chunkCount = 1;
            chunking = false;
        }
    }  //configure

    /**
     * Clears the save path, owner, bucket, result code and chunking flag only, and the other
     * fields keep their values until the next configure.
     */
    void reset(){
        savePath = null;
        ownerId = null;
        resultCode = -1;
        bucket = null;
        chunking = false;
    }  //reset
}
