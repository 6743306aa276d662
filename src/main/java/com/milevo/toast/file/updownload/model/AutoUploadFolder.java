package com.milevo.toast.file.updownload.model;

import io.realm.RealmObject;

/**
 * Stored folder entry. The public getters and setters forward to the realmGet$/realmSet$ methods below,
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
        return realmGet$completed();
    }

    public String getPath() {
        return realmGet$folderPath();
    }

    public long getSize() {
        return realmGet$size();
    }

    public void setCompleted(boolean completed) {
        realmSet$completed(completed);
    }

    public void setPath(String path) {
        realmSet$folderPath(path);
    }

    /**
     * The hash has no public getter. It is read back through realmGet$hash.
     */
    public void setHash(String hash) {
        realmSet$hash(hash);
    }

    public void setSize(long size) {
        realmSet$size(size);
    }

    public void realmSet$folderPath(String path) {
        this.folderPath = path;
    }

    public void realmSet$completed(boolean completed) {
        this.completed = completed;
    }

    public boolean realmGet$completed() {
        return completed;
    }

    public void realmSet$hash(String hash) {
        this.hash = hash;
    }

    public void realmSet$size(long size) {
        this.size = size;
    }

    public String realmGet$hash() {
        return hash;
    }

    public String realmGet$folderPath() {
        return folderPath;
    }

    public long realmGet$size() {
        return size;
    }
}
