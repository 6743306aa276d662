package com.milevo.toast.file.remote.storage;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.z0;

/**
 * Realm model. sourcePath is written and read through f and g; managed proxies override all
 * accessors.
 */
public class TransferRecord extends RealmObject
        implements z0 {
    public String sourcePath;

    public String fileName;
    public String targetPath;
    /**
     * An int, so a value above 2,147,483,647 does not fit.
     */
    public int size;
    public int progress;
    public int status;
    public long startTime;
    public long endTime;
    public long timestamp;

    public TransferRecord() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).u1();
        }
    }

    @Override
    public void f(final String key) {
        sourcePath = key;
    }

    @Override
    public String g() {
        return sourcePath;
    }

    @Override
    public long B1() {
        return endTime;
    }

    /**
     * Despite the parameter name, the value is stored as endTime; G0 likewise stores startTime.
     */
    @Override
    public void x0(final long bytes) {
        endTime = bytes;
    }

    @Override
    public long T1() {
        return startTime;
    }

    @Override
    public void G0(final long bytes) {
        startTime = bytes;
    }

    @Override
    public void W(final String value) {
        targetPath = value;
    }

    @Override
    public String i0() {
        return targetPath;
    }

    @Override
    public String realmGet$fileName() {
        return fileName;
    }

    @Override
    public void realmSet$fileName(final String value) {
        fileName = value;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public void realmSet$timestamp(final long value) {
        timestamp = value;
    }

    /**
     * x1/a1 hold progress, e2/Z1 status, W0/k2 size.
     */
    @Override
    public void x1(final int value) {
        progress = value;
    }

    @Override
    public int a1() {
        return progress;
    }

    @Override
    public int Z1() {
        return status;
    }

    @Override
    public void e2(final int value) {
        status = value;
    }

    @Override
    public int k2() {
        return size;
    }

    @Override
    public void W0(final int value) {
        size = value;
    }
}
