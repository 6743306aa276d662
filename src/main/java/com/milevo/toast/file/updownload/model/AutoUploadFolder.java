package com.milevo.toast.file.updownload.model;

import io.realm.RealmObject;

/**
 * Stored folder entry. The public getters and setters forward to the short-named methods below,
 * and each of those only reads or writes one field.
 */
public class AutoUploadFolder extends RealmObject {

    private String folderPath;
    private boolean completed;
    private String hash;
    private long size;

    public AutoUploadFolder() {

    }

    public boolean isCompleted() {
        return V0();
    }

    public String getPath() {
        return i2();
    }

    public long getSize() {
        return k1();
    }

    public void setCompleted(boolean completed) {
        U0(completed);
    }

    public void setPath(String path) {
        E0(path);
    }

    /**
     * The hash has no public getter. It is read back through g1.
     */
    public void setHash(String hash) {
        V1(hash);
    }

    public void setSize(long size) {
        f2(size);
    }

    public void E0(String path) {
        this.folderPath = path;
    }

    public void U0(boolean completed) {
        this.completed = completed;
    }

    public boolean V0() {
        return completed;
    }

    public void V1(String hash) {
        this.hash = hash;
    }

    public void f2(long size) {
        this.size = size;
    }

    public String g1() {
        return hash;
    }

    public String i2() {
        return folderPath;
    }

    public long k1() {
        return size;
    }
}
