/*
 * Reusable carrier for one copy or move job. init fills the message type, client key, message id,
 * destination and file list. The runnable built around this task in the constructor is what the
 * manager submits to its pool, and handleState reports state codes back to the shared manager.
 * After a job ends the manager recycles the object, and the next init reuses the same runnable.
 */
package com.milevo.toast.file.socket.request;

import app.task.worker.Recyclable;

import com.milevo.toast.file.model.socket.SocketFileObject;
import com.milevo.toast.file.socket.runnable.SocketStorageCopyOrMoveRunnable;

import java.util.List;

public class SocketStorageJobTask implements Recyclable {

    /**
     * Message codes read by the manager's handler: STARTED marks PROGRESS, while COMPLETE and
     * FAILED end the job.
     */
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_COMPLETE = 2;
    public static final int STATUS_FAILED = 3;

    /**
     * Static, so every constructor call reassigns it; all tasks share the manager from
     * getInstance.
     */
    private static SocketRequestCopyOrMoveManager copyOrMoveManager;
    private final Runnable copyOrMoveRunnable;

    private SocketStorageMessageType messageType;
    private String messageId;
    private String socketClientKey;
    private String destination;
    private List<SocketFileObject> socketFiles;

    private Thread currentThread;

    private int errorCode;

    public SocketStorageJobTask() {
        copyOrMoveRunnable = new SocketStorageCopyOrMoveRunnable(this);
        copyOrMoveManager = SocketRequestCopyOrMoveManager.getInstance();
    }

    public Runnable getCopyOrMoveRunnable() {
        return copyOrMoveRunnable;
    }

    public synchronized Thread getCurrentThread() {
        return currentThread;
    }

    public String getDestination() {
        return destination;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessageId() {
        return messageId;
    }

    public SocketStorageMessageType getMessageType() {
        return messageType;
    }

    public String getSocketClientKey() {
        return socketClientKey;
    }

    public List<SocketFileObject> getSocketFiles() {
        return socketFiles;
    }

    /**
     * Uses the directory of the first file as the source; a null or empty list gives an empty
     * string.
     */
    public String getSourceDirectory() {
        String directory = "";
        if(socketFiles == null || socketFiles.isEmpty()) {
            return directory;
        }

        return socketFiles.get(0).getDirectory();
    }

    public void handleState(int state) {
        copyOrMoveManager.handleState(this, state);
    }

    public void init(SocketStorageMessageType messageType,
                     String socketClientKey,
                     String messageId,
                     String destination,
                     List<SocketFileObject> askFiles) {
        this.messageType = messageType;
        this.socketClientKey = socketClientKey;
        this.messageId = messageId;
        this.destination = destination;
        this.socketFiles = askFiles;
    }

    @Override
    public void recycle() {
        messageType = null;
        socketClientKey = null;
        messageId = null;
        destination = null;
        socketFiles = null;
    }

    public synchronized void setCurrentThread(Thread thread) {
        this.currentThread = thread;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
