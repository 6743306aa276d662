package com.milevo.toast.file.remote.storage;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm model. directory is written and read through f and g; managed proxies override all
 * accessors.
 */
public class TransferRecord extends RealmObject {
    public String directory;

    public String fileName;
    public String targetPath;
    /**
     * An int, so a value above 2,147,483,647 does not fit.
     */
    public int size;
    public int progress;
    public int status;
    public long deleteTimestamp;
    public long endTime;
    public long timestamp;

    public TransferRecord() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void f(final String key) {
        directory = key;
    }

    public String g() {
        return directory;
    }

    public long B1() {
        return endTime;
    }

    /**
     * Despite the parameter name, the value is stored as endTime; G0 likewise stores deleteTimestamp.
     */
    public void x0(final long bytes) {
        endTime = bytes;
    }

    public long T1() {
        return deleteTimestamp;
    }

    public void G0(final long bytes) {
        deleteTimestamp = bytes;
    }

    public void W(final String value) {
        targetPath = value;
    }

    public String i0() {
        return targetPath;
    }

    public String realmGet$fileName() {
        return fileName;
    }

    public void realmSet$fileName(final String value) {
        fileName = value;
    }

    public long realmGet$timestamp() {
        return timestamp;
    }

    public void realmSet$timestamp(final long value) {
        timestamp = value;
    }

    /**
     * x1/a1 hold progress, e2/Z1 status, W0/k2 size.
     */
    public void x1(final int value) {
        progress = value;
    }

    public int a1() {
        return progress;
    }

    public int Z1() {
        return status;
    }

    public void e2(final int value) {
        status = value;
    }

    public int k2() {
        return size;
    }

    public void W0(final int value) {
        size = value;
    }

    public void setKey(final String value) {
        f(value);
    }

    public String getFolderPath() {
        return i0();
    }

    public void setFolderPath(final String value) {
        W(value);
    }

    public long getDoneBytes() {
        return T1();
    }

    public void setDoneBytes(final long value) {
        G0(value);
    }

    public long getTotalBytes() {
        return B1();
    }

    public void setTotalBytes(final long value) {
        x0(value);
    }

    public int getStatus() {
        return Z1();
    }

    public void setStatus(final int value) {
        e2(value);
    }

    public int getErrorCode() {
        return a1();
    }

    public void setErrorCode(final int value) {
        x1(value);
    }

    public int getAttempts() {
        return k2();
    }

    public void setAttempts(final int value) {
        W0(value);
    }
}
