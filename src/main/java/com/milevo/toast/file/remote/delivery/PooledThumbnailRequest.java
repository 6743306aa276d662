/*
 * Carries the inputs and results of one thumbnail fetch between a pool worker and its
 * ThumbnailTask. The pool first calls initialize with the file's ids, any cached path and
 * timestamps, and the view size, then runs getTask on some thread. The task reads these fields
 * through the TaskHost getters. It writes back the path, timestamps, frame size and orientation
 * through the setters, and reports progress through handleState, which forwards the state to the
 * worker. recycle clears the identifying fields, so the same object and task can serve the next
 * request.
 */
package com.milevo.toast.file.remote.delivery;

import app.task.worker.PooledWorker;
import app.task.worker.Recyclable;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;

/**
 * Reusable pooled holder for one thumbnail request. It owns a single ThumbnailTask for its whole
 * life and feeds it through TaskHost.
 */
public class PooledThumbnailRequest implements ThumbnailTask.TaskHost, Recyclable {
    /**
     * Created once in the constructor with this request as its host, so the same Runnable is run
     * again for every request this object carries.
     */
    private final Runnable task;
    /**
     * A weak reference, so a held request does not keep the pool worker alive.
     */
    private final WeakReference<PooledWorker<PooledThumbnailRequest>> listenerRef;
    /**
     * The thread currently running the task, as set through setCurrentThread. Reads and writes are
     * guarded by this object's monitor.
     */
    private Thread worker;

    private String ownerId;
    private String messageId;
    private String fileName;
    private String fileKey;
    private String thumbnailPath;
    private long deleteTimestamp;
    private long lastModified;
    private int viewFrameWidth;
    private int viewFrameHeight;
    private int orientation;

    private int errorCode;
    private Gson gson;

    public PooledThumbnailRequest(PooledWorker<PooledThumbnailRequest> worker) {
        listenerRef = new WeakReference<PooledWorker<PooledThumbnailRequest>>(worker);
        task = new ThumbnailTask(this);
        // One Gson per request, shared by every run of its task.
        gson = new Gson();
    }

    /**
     * Does nothing once the worker has been collected.
     */
    private void notifyListener(int type) {
        PooledWorker<PooledThumbnailRequest> worker = listenerRef.get();
        if (worker != null) {
            // The worker receives the whole request, so it can read the fields the task wrote
            // before it called handleState.
            worker.sendMessage(type, this);
        }
    }

    @Override
    public String getFileKey() {
        return fileKey;
    }

    @Override
    public void setViewFrameWidth(int value) {
        this.viewFrameWidth = value;
    }

    @Override
    public void setViewFrameHeight(int value) {
        this.viewFrameHeight = value;
    }

    @Override
    public String getThumbnailPath() {
        return thumbnailPath;
    }

    @Override
    public void setDeleteTimestamp(long deleteTimestamp) {
        this.deleteTimestamp = deleteTimestamp;
    }

    @Override
    public int getViewFrameHeight() {
        return this.viewFrameHeight;
    }

    @Override
    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    public long getLastModified() {
        return this.lastModified;
    }

    @Override
    public String getOwnerId() {
        return this.ownerId;
    }

    @Override
    public String getMessageId() {
        return this.messageId;
    }
    
    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public Gson getGson() {
        return this.gson;
    }

    /**
     * Stores the code, then forwards the state with this request to the pool worker.
     */
    @Override
    public void handleState(int state, int errorCode) {
        this.errorCode = errorCode;
        notifyListener(state);
    }

    /**
     * Synchronized with getCurrentThread, because the task's thread sets this value and other
     * threads read it.
     */
    @Override
    public synchronized void setCurrentThread(Thread worker) {
        this.worker = worker;
    }

    @Override
    public int getViewFrameWidth() {
        return viewFrameWidth;
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    @Override
    public void setOrientation(int value) {
        this.orientation = value;
    }

    @Override
    public long getDeleteTimestamp() {
        return this.deleteTimestamp;
    }

    public synchronized Thread getCurrentThread() {
        return this.worker;
    }

    /**
     * A null thumbnailPath alone keeps a recycled request out of the cache branch until initialize
     * is called. Frame size, orientation and lastModified are left as they were.
     */
    @Override
    public void recycle() {
        ownerId = null;
        messageId = null;
        fileName = null;
        fileKey = null;
        thumbnailPath = null;
        this.deleteTimestamp = -1L;
    }

    /**
     * The pool executes this Runnable. Running it before initialize means the task reads null ids
     * along with whatever values are left from earlier.
     */
    public Runnable getTask() {
        return this.task;
    }

    @Override
    public void setLastModified(long value) {
        this.lastModified = value;
    }

    /**
     * Must be called before each run. A previous thumbnailPath, deleteTimestamp and lastModified
     * let the task skip the server.
     */
    public void initialize(
            String ownerId, String messageId, String fileName, String fileKey, 
            String thumbnailPath, long deleteTimestamp, long lastModified,
            int viewFrameWidth, int viewFrameHeight, int orientation) {
        // Every field is overwritten here, including the ones recycle leaves alone, so no value
        // from the previous request carries over.
        this.ownerId = ownerId;
        this.messageId = messageId;
        this.fileName = fileName;
        this.fileKey = fileKey;
        this.thumbnailPath = thumbnailPath;
        this.deleteTimestamp = deleteTimestamp;
        this.lastModified = lastModified;
        this.viewFrameWidth = viewFrameWidth;
        this.viewFrameHeight = viewFrameHeight;
        this.orientation = orientation;
    }
}
