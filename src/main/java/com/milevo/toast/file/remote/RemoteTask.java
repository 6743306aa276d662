/*
 * Pooled, reusable carrier for one remote request: setRequest or setBasicRequest load its fields,
 * and getRunnable picks one of eight runnables by request type. Each runnable is built once in the
 * constructor around this task and reads the parameters back through the RemoteRequest getters.
 * updateProgress stores a value and forwards a message to the owning PooledWorker, which is held
 * weakly. recycle clears part of the state so the object can be loaded again.
 */
package com.milevo.toast.file.remote;

import androidx.annotation.Nullable;

import app.task.worker.Recyclable;
import app.task.worker.PooledWorker;

import com.google.gson.Gson;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.queue.DeviceInfoTask;
import com.milevo.toast.file.remote.queue.FileGatherTask;
import com.milevo.toast.file.remote.queue.FileListTask;
import com.milevo.toast.file.remote.queue.RemoteTask.RemoteRequest;
import com.milevo.toast.file.remote.task.CompressRunnable;
import com.milevo.toast.file.remote.task.ExtractRunnable;
import com.milevo.toast.file.remote.task2.CopyOrMoveRunnable;
import com.milevo.toast.file.remote.task2.DeleteRunnable;
import com.milevo.toast.file.remote.task2.RenameOrMakeDirRunnable;

import java.lang.ref.WeakReference;
import java.util.List;

public class RemoteTask implements RemoteRequest, Recyclable {

    private Thread thread;

    private Gson gson;

    /**
     * Held weakly so the task does not keep its worker alive; once the worker is collected,
     * notifyCallback silently drops messages.
     */
    private final WeakReference<PooledWorker<RemoteTask>> callbackRef;

    /**
     * All runnables are created once per task and reused across requests, so they must read the
     * task's current fields when run.
     */
    private final Runnable defaultRunnable;
    private final Runnable fileListRunnable;
    private final Runnable deviceSummaryRunnable;
    private final Runnable deleteRunnable;
    private final Runnable makeDirRunnable;
    private final Runnable copyMoveRunnable;
    private final Runnable compressRunnable;
    private final Runnable extractRunnable;

    private RemoteConfig.TYPE type;
    private String deviceId;
    private String objectName;
    private String directory;
    private String order;
    private String nextPageToken;
    private String destination;
    private String name;
    private String documentType;

    private int limit;
    private int offset;
    private int progress;

    /**
     * Exposed through isRoot, not through a getter of its own name.
     */
    private boolean successful;
    private boolean onlyFolder;
    private boolean showToast;
    private boolean onlyFile;

    private Object tag;

    private List<FileInfo> fileList;

    /**
     * Builds every runnable up front, each bound to this task, and gives the task its own Gson for
     * the runnables to use.
     */
    public RemoteTask(final PooledWorker<RemoteTask> callback) {
        this.callbackRef = new WeakReference<>(callback);

        this.fileListRunnable = new FileListTask(this);
        this.deviceSummaryRunnable = new DeviceInfoTask(this);
        this.defaultRunnable = new FileGatherTask(this);

        this.deleteRunnable = new DeleteRunnable(this);
        this.makeDirRunnable = new RenameOrMakeDirRunnable(this);
        this.copyMoveRunnable = new CopyOrMoveRunnable(this);

        this.compressRunnable = new CompressRunnable(this);
        this.extractRunnable = new ExtractRunnable(this);

        this.gson = new Gson();
    }

    /**
     * what is passed through unchanged as the message code; the worker receives this task as the
     * payload.
     */
    private void notifyCallback(int what) {
        final PooledWorker<RemoteTask> callback = callbackRef.get();

        if (callback != null) {
            callback.sendMessage(what, this);
        }
    }

    /**
     * Synchronized together with setThread so a thread recorded by one thread is seen by another
     * that reads it.
     */
    public synchronized Thread getThread() {
        return thread;
    }

    /**
     * Two list types share the file-list runnable; make-dir and rename share one, and copy and
     * move share one. Any type not listed, including a null type, falls to the gather task; for
     * example IMAGE_GATHER_REQUEST is not tested here and so gets defaultRunnable.
     */
    public Runnable getRunnable() {

        if (type == RemoteConfig.TYPE.FILE_LIST_REQUEST ||
            type == RemoteConfig.TYPE.DOWNLOAD_FOLDER_FILE_LIST_REQUEST) {

            return fileListRunnable;
        } else if (type == RemoteConfig.TYPE.DEVICE_SUMMARY_REQUEST ||
                   type == RemoteConfig.TYPE.DEVICE_INFO_REQUEST) {

            return deviceSummaryRunnable;
        } else if (type == RemoteConfig.TYPE.DELETE_FILE_REQUEST) {

            return deleteRunnable;
        } else if (type == RemoteConfig.TYPE.MAKE_DIR_REQUEST ||
                   type == RemoteConfig.TYPE.RENAME_REQUEST) {

            return makeDirRunnable;
        } else if (type == RemoteConfig.TYPE.COPY_FILE_REQUEST ||
                   type == RemoteConfig.TYPE.MOVE_FILE_REQUEST) {
            return copyMoveRunnable;
        } else if (type == RemoteConfig.TYPE.COMPRESS_FILE_REQUEST) {
            return compressRunnable;
        } else if (type == RemoteConfig.TYPE.EXTRACT_FILE_REQUEST) {
            return extractRunnable;
        }

        return defaultRunnable;
    }

    /**
     * Sets only type, device id and object name; every other field keeps whatever it held before,
     * since recycle resets only some of them.
     */
    public void setBasicRequest(final RemoteConfig.TYPE type, final String deviceId, final String objectName) {
        this.type = type;
        this.deviceId = deviceId;
        this.objectName = objectName;
    }

    /**
     * Overwrites every request field; only tag and progress are left alone.
     */
    public void setRequest(final RemoteConfig.TYPE type, final String deviceId,
                           final String objectName, final String directory,
                           final int offset, final int limit, final String order,
                           final String nextPageToken, final boolean onlyFolder,
                           final List<FileInfo> fileList, final String destination, final String name,
                           final boolean onlyFile, final boolean showToast, final boolean successful,
                           final String documentType) {

        this.type = type;
        this.deviceId = deviceId;
        this.objectName = objectName;
        this.directory = directory;
        this.offset = offset;
        this.limit = limit;
        this.order = order;
        this.nextPageToken = nextPageToken;
        this.onlyFolder = onlyFolder;
        this.fileList = fileList;
        this.destination = destination;
        this.name = name;
        this.onlyFile = onlyFile;
        this.showToast = showToast;
        this.successful = successful;
        this.documentType = documentType;
    }

    public void setTag(final Object tag) {
        this.tag = tag;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isShowToast() {
        return showToast;
    }

    @Override
    public String getNextPageToken() { return nextPageToken; }

    @Override
    public String getOrder() {
        return order;
    }

    /**
     * Returns the device id, not a file id.
     */
    @Override
    public String getFileId() {
        return deviceId;
    }

    /**
     * Returns objectName.
     */
    @Override
    public String getPath() {
        return objectName;
    }

    /**
     * Returns directory.
     */
    @Override
    public String getFolderId() {
        return directory;
    }
    @Override
    public Gson getGson() {
        return gson;
    }

    /**
     * Stores the value before notifying, so the worker can read it when it handles the message.
     */
    @Override
    public void updateProgress(int what, int progress) {
        this.progress = progress;
        notifyCallback(what);
    }

    @Override
    public synchronized void setThread(final Thread currentThread) {
        this.thread = currentThread;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public int getLimit() {
        return limit;
    }

    @Override
    public List<FileInfo> getFileList() {
        return fileList;
    }

    @Override
    public boolean isOnlyFile() {
        return onlyFile;
    }

    @Override
    public boolean isOnlyFolder() {
        return onlyFolder;
    }

    /**
     * Clears the string fields and offset only; type, limit, the boolean flags, fileList,
     * documentType, tag and progress stay as they are until the next setRequest.
     */
    @Override
    public void recycle() {
        deviceId = null;
        objectName = null;
        directory = null;
        order = null;
        nextPageToken = null;
        offset = 0;
        destination = null;
        name = null;
    }

    @Override
    public RemoteConfig.TYPE getType() {
        return type;
    }

    @Override
    public String getDestination() {
        return destination;
    }

    /**
     * Returns the document type string set by setRequest.
     */
    @Override
    public String getOnlyFileName() {
        return documentType;
    }

    @Nullable
    @Override
    public Object getTag() {
        return tag;
    }

    /**
     * Returns the successful flag set by setRequest.
     */
    @Override
    public boolean isRoot() {
        return successful;
    }
}
