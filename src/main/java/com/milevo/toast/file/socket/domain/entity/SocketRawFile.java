/*
 * Mutable holder for one remote file or directory entry, the element type of the lists that
 * SocketConnection.getFiles returns. Each setter stores its argument as given and each getter
 * returns it unchanged, with no validation or derived values in between.
 */
package com.milevo.toast.file.socket.domain.entity;

public class SocketRawFile {
    ///////////////////////////////////////////////////////////////////////////
    // Field
    ///////////////////////////////////////////////////////////////////////////
    private boolean isDirectory;
    private long modifiedTimestamp;
    private long objectSize;
    /**
     * The five string fields start as empty strings, so their getters return "" rather than null
     * until a setter stores null. Size and timestamp start at 0, and isDirectory starts at false.
     */
    private String socketClientId = "";
    private String objectName     = "";
    private String filepath       = "";
    private String directory      = "";
    private String owner          = "";

    ///////////////////////////////////////////////////////////////////////////
    // Method
    ///////////////////////////////////////////////////////////////////////////

    public String getDirectory() {
        return directory;
    }

    public String getFilepath() {
        return filepath;
    }

    public long getModifiedTimestamp() {
        return modifiedTimestamp;
    }

    public String getObjectName() {
        return objectName;
    }

    public long getObjectSize() {
        return objectSize;
    }

    public String getOwner() {
        return owner;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public String getSocketClientId() {
        return socketClientId;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    /**
     * The setter keeps the set prefix ahead of the field name, so the pair is isDirectory() and
     * setIsDirectory(boolean) rather than a plain setDirectory, which already belongs to the
     * directory field.
     */
    public void setIsDirectory(boolean isDirectory) {
        this.isDirectory = isDirectory;
    }

    public void setModifiedTimestamp(long modifiedTimestamp) {
        this.modifiedTimestamp = modifiedTimestamp;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public void setObjectSize(long objectSize) {
        this.objectSize = objectSize;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setSocketClientId(String socketClientId) {
        this.socketClientId = socketClientId;
    }
}
