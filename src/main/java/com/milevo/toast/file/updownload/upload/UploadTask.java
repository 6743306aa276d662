/*
 * One upload job. It configures itself for one of four upload types, derives chunking from the
 * file size, and picks the worker Runnable to execute. Each setup method sets its type's fields,
 * measures the file, then calls initChunking. selectRunnable reads uploadType and chunked, so it
 * needs a prior setup call. setStatus maps HTTP_STATE codes to numeric statuses and posts them to
 * the shared UploadManager, which is also returned as the event manager.
 */
package com.milevo.toast.file.updownload.upload;

import android.net.Uri;

import com.google.gson.Gson;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.socket.runnable.SocketStorageUploadRunnable;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.milevo.toast.file.updownload.upload.chunked.ChunkUploadTask;
import com.milevo.toast.file.updownload.upload.chunked.ChunkedUploadRunnable;
import com.milevo.toast.file.updownload.upload.chunked.MetaUploadWorker;
import com.milevo.toast.file.updownload.upload.chunked.SimpleUploadWorker;

public class UploadTask implements BaseUploadRunnable.UploadTaskMethods {
    private String sessionId;
    private String fileName;
    private int chunkCount;
    private long totalSize;
    private long chunkSize;
    private String parentId;
    private int uploadType;
    private Gson gson;
    private String sourcePath;
    private String localPath;
    private boolean isContent;
    private String cacheKey;
    private boolean remote;
    private boolean chunked = false;
    private int retryCount;
    private String socketId;
    private String uploadName;

    private int statusCode;

    private String remoteFolder;
    private long currentChunk;
    private String authToken;
    private String targetFolderId;
    private long limitSize;
    private String targetName;
    private String driveId;
    private boolean chunkable;

    /**
     * A static field shared by every task. It is reassigned in the constructor and in
     * initChunking, and it is also the lock guarding uploadThread.
     */
    private static UploadManager session;
    private Thread uploadThread;

    /**
     * All five workers are created with this task before any setup call. selectRunnable returns
     * one of these instances rather than building a new one.
     */
    private final Runnable simpleUploadRunnable = new MetaUploadWorker(this);
    private final Runnable chunkedUploadRunnable = new ChunkedUploadRunnable(this);
    private final Runnable deviceUploadRunnable = new SimpleUploadWorker(this);
    private final Runnable deviceChunkedRunnable = new ChunkUploadTask(this);
    private final Runnable socketUploadRunnable = new SocketStorageUploadRunnable(this);

    /**
     * Each task gets its own Gson, which workers obtain through getGson.
     */
    UploadTask() {
        session = UploadManager.getInstance();
        gson = new Gson();
    }

    private void notifyStatus(int uploadStatus) {
        session.sendHandlerMessage(this, uploadStatus);
    }

    // initialize data
    private void initChunking(String fileName, String path, String savePath, long limitSize, UpDownloadConfig.CHUNK_BYTE_SIZE_TYPE chunkSizeType) {

        session = UploadManager.getInstance();

        // The limitSize parameter here is the measured file size. It shadows the limitSize field,
        // which initChunking leaves unchanged.
        this.fileName = fileName;
        sourcePath = path;
        localPath = savePath;

        // Chunks only when allowed and the file is larger than one chunk. With 50 MB chunks, a 120
        // MB file gives chunkCount 120/50 rounded up = 3. Without chunking, chunkSize is the whole file and
        // chunkCount is 1.
        chunked = this.chunkable && limitSize > chunkSizeType.getChunkByteSize();
        // chunked reads this.chunkable, so the setup method must assign it first. The device setup
        // sets it to true and the local and remote setups copy their chunked argument. The socket
        // setup never assigns it, so it keeps its earlier value, which is false only until another
        // setup changes it.
        chunkSize = chunked ? chunkSizeType.getChunkByteSize() : limitSize;
        // Ceiling division: a 100 MB file with 50 MB chunks gives 2, and 101 MB gives 3.
        chunkCount = chunked ? (int)((limitSize + chunkSize - 1) / chunkSize) : 1;
        totalSize = limitSize;
        // Chunk numbering starts at 1, and this is the only place currentChunk is set.
        currentChunk = 1;
    }

    private void setUploadThread(Thread thread) {
        // Setter and getter lock on the same singleton, so a thread set by a worker is seen by
        // other threads reading it.
        synchronized (session) {
            uploadThread = thread;
        }
    }

    @Override
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }

    @Override
    public String getParentId() { return parentId; }

    @Override
    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    @Override
    public boolean isRemote() {
        return remote;
    }

    @Override
    public String getDriveId() {
        return driveId;
    }

    public Thread getUploadThread() {
        synchronized (session) {
            return uploadThread;
        }
    }

    public int getStatusCode() {
        return statusCode;
    }

    public long getCurrentChunk() { return currentChunk; }

    boolean isChunked() { return chunked; }


    /**
     * The socket type is checked first and ignores chunked. The device type picks its chunked or
     * simple worker. Every other type, such as local or remote drive, picks chunkedUploadRunnable
     * or MetaUploadWorker. Types are compared by ordinal.
     */
    Runnable selectRunnable() {
        if (uploadType == StatusConfig.UPLOAD_TYPE.SOCKET_STORAGE_UPLOAD.ordinal()) return socketUploadRunnable;

        if(uploadType == StatusConfig.UPLOAD_TYPE.DEVICE_UPLOAD.ordinal()) return chunked ? deviceChunkedRunnable : deviceUploadRunnable;

        return chunked ? chunkedUploadRunnable :  simpleUploadRunnable;
    }

    /**
     * The file size comes from the content provider or from the remote path mapped to a local one.
     * The chunk size comes from getChunkSizeType(fileSize) rather than a fixed value. The
     * limitSize argument is stored separately from the size used for chunking.
     */
    void setupDeviceUpload(String fileName, boolean isContent, String path, String savePath, int retryOrder, String authToken, String targetFolderId, long limitSize, String targetName) {

        uploadType = StatusConfig.UPLOAD_TYPE.DEVICE_UPLOAD.ordinal();
        chunkable = true;
        remote = true;
        this.isContent = isContent;
        this.retryCount = retryOrder;
        this.authToken = authToken;
        this.targetFolderId = targetFolderId;
        this.limitSize = limitSize;
        this.targetName = targetName;

        long fileSize = isContent ? PathUtils.getUriFileSize(AppApplication.appContext, Uri.parse(path)) : PathUtils.getFileSize(RemoteConfig.toLocalPath(UpDownloadConfig.joinPath(path, fileName)));
        UpDownloadConfig.CHUNK_BYTE_SIZE_TYPE chunkSizeType = UpDownloadConfig.getChunkSizeType(fileSize);

        initChunking(fileName, path, savePath, fileSize, chunkSizeType);
    }

    /**
     * Uses a fixed MEGA_50 chunk size. remoteFolder is what getUploadUrl returns, so a non-null
     * value here makes BaseUploadRunnable skip the drive quota check.
     */
    void setupLocalDriveUpload(String uploadName, String fileName, boolean isContent, String sourcePath, String savePath, String parentId, String sessionId, int retryOrder, String driveId, String remoteFolder, boolean chunked) {
        uploadType = StatusConfig.UPLOAD_TYPE.LOCAL_DRIVE_UPLOAD.ordinal();
        this.uploadName = uploadName;
        this.isContent = isContent;
        remote = false;
        this.parentId = parentId;
        this.sessionId = sessionId;
        this.retryCount = retryOrder;
        this.driveId = driveId;
        this.remoteFolder = remoteFolder;
        chunkable = chunked;

        long fileSize = isContent ? PathUtils.getUriFileSize(AppApplication.appContext, Uri.parse(sourcePath)) : PathUtils.getFileSize(UpDownloadConfig.joinPath(sourcePath, fileName));
        UpDownloadConfig.CHUNK_BYTE_SIZE_TYPE chunkSizeType = UpDownloadConfig.CHUNK_BYTE_SIZE_TYPE.MEGA_50;

        initChunking(fileName, sourcePath, savePath, fileSize, chunkSizeType);
    }

    /**
     * Never a content Uri: the file is measured at the remote path mapped to a local one, with a
     * fixed MEGA_50 chunk size.
     */
    void setupRemoteDriveUpload(String uploadName, String fileName, String sourcePath, String savePath, String parentId, String sessionId, int retryOrder, String driveId, String authToken, boolean chunked) {
        uploadType = StatusConfig.UPLOAD_TYPE.REMOTE_DRIVE_UPLOAD.ordinal();
        this.uploadName = uploadName;
        isContent = false;
        remote = true;
        this.parentId = parentId;
        this.sessionId = sessionId;
        this.retryCount = retryOrder;
        this.authToken = authToken;
        chunkable = chunked;
        this.driveId = driveId;

        long fileSize = PathUtils.getFileSize(RemoteConfig.toLocalPath(UpDownloadConfig.joinPath(sourcePath, fileName)));
        UpDownloadConfig.CHUNK_BYTE_SIZE_TYPE chunkSizeType = UpDownloadConfig.CHUNK_BYTE_SIZE_TYPE.MEGA_50;

        initChunking(fileName, sourcePath, savePath, fileSize, chunkSizeType);
    }

    /**
     * Uses MEGA_100 chunks. fileName, sourcePath and localPath are set here and set again, with
     * the same values, by initChunking.
     */
    void setupSocketStorageUpload(String socketId, String uploadName, String fileName, boolean isContent, String sourcePath, String savePath) {
        uploadType = StatusConfig.UPLOAD_TYPE.SOCKET_STORAGE_UPLOAD.ordinal();
        remote = false;
        this.socketId = socketId;
        this.uploadName = uploadName;
        this.fileName = fileName;
        this.isContent = isContent;
        this.sourcePath = sourcePath;
        this.localPath = savePath;


        long fileSize = isContent ? PathUtils.getUriFileSize(AppApplication.appContext, Uri.parse(sourcePath)) : PathUtils.getFileSize(UpDownloadConfig.joinPath(sourcePath, fileName));
        UpDownloadConfig.CHUNK_BYTE_SIZE_TYPE chunkSizeType = UpDownloadConfig.CHUNK_BYTE_SIZE_TYPE.MEGA_100;

        initChunking(fileName, sourcePath, savePath, fileSize, chunkSizeType);
    }

    /**
     * Leaves uploadType, sizes, chunk counts, chunkable, isContent, remote, authToken, socketId,
     * uploadName and the paths as they are. The next setup call overwrites only the ones it sets.
     */
    void reset() {
        sessionId = null;
        parentId = null;
        retryCount = -1;
        statusCode = -1;
        fileName = null;
        chunked = false;
        cacheKey = null;

        limitSize = -1;
        remoteFolder = null;
        targetFolderId = null;
        targetName = null;
        driveId = null;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public String getTargetName() {
        return targetName;
    }

    @Override
    public String getTargetFolder() {
        return targetFolderId;
    }

    @Override
    public int getChunkCount() {
        return chunkCount;
    }

    @Override
    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public long getChunkSize() {
        return chunkSize;
    }

    @Override
    public IUploadEventManager getEventManager() {
        return session;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public int getType() {
        return uploadType;
    }

    @Override
    public String getAuthToken() {
        return authToken;
    }

    @Override
    public String getSavePath() {
        return localPath;
    }

    @Override
    public String getSourcePath() {
        return sourcePath;
    }

    @Override
    public Gson getGson() {
        return gson;
    }

    @Override
    public void setStatus(int uploadStatus, int errorCode) {
        statusCode = errorCode;
        int status = -1;
        switch (uploadStatus){
            case BaseUploadRunnable.HTTP_STATE_STARTED:
                status = 1;
                break;
            case BaseUploadRunnable.HTTP_STATE_COMPLETED:
                status = 2;
                break;
            case BaseUploadRunnable.HTTP_STATE_CANCELED:
                status = 3;
                break;
            case BaseUploadRunnable.HTTP_STATE_FAILED:
                status = 6;
                break;
            case BaseUploadRunnable.HTTP_STATE_COMPLETE_STAND_BY:
                status = 4;
                break;
            case BaseUploadRunnable.HTTP_STATE_COMPLETE_STAND_BY_FAIL:
                status = 5;
                break;
        }
        if(status != -1) notifyStatus(status);
    }

    @Override
    public long getLimitSize() {
        return limitSize;
    }

    @Override
    public void setThread(Thread thread) {
        setUploadThread(thread);
    }

    @Override
    public String getSocketId() {
        return socketId;
    }

    @Override
    public void setRetryCount(int count) {
        retryCount = count;
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    /**
     * Returns remoteFolder, which only setupLocalDriveUpload assigns.
     */
    @Override
    public String getUploadUrl() {
        return remoteFolder;
    }

    @Override
    public boolean isContentUri() {
        return isContent;
    }

    @Override
    public String getUploadName() {
        return uploadName;
    }

    @Override
    public String getCacheKey() {
        return cacheKey;
    }

    @Override
    public void setSocketId(String socketId) {
        this.socketId = socketId;
    }

    /**
     * Always false for this task.
     */
    @Override
    public boolean isAborted() {
        return false;
    }

    @Override
    public void setParentId(String parentId){
        this.parentId = parentId;
    }

    @Override
    public boolean isChunkable() {
        return chunkable;
    }
}
