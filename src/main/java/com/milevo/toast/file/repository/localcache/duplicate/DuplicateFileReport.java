package com.milevo.toast.file.repository.localcache.duplicate;

import io.realm.RealmObject;
import io.realm.RealmList;

public class DuplicateFileReport extends RealmObject {

    /**
     * MD5 hash shared by the duplicate files
     */
    private String md5;

    /** Made of md5 and size */
    private String primaryKey;

    private long size;

    /**
     * Paths of the duplicate files with given md5 and size
     */
    public RealmList<String> paths;

    /**
     * Total size of all files of the group.
     */
    private long totalSize;

    /**
     * paths starts as an empty list, so getPaths returns null only after setPaths(null).
     */
    public DuplicateFileReport() {
        paths = new RealmList<>();
    }

    public RealmList<String> getPaths() {
        return paths;
    }

    public void setPaths(final RealmList<String> paths) {
        this.paths = paths;
    }

    void setMd5(final String md5) {
        this.md5 = md5;
    }

    String getMd5() {
        return md5;
    }

    public long getSize() {
        return size;
    }

    public void setSize(final long size) {
        this.size = size;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(final long totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * Call after md5 and size are set. For example, md5 "ab12" with size 300 gives "ab12300".
     */
    void updatePrimaryKey() {
        primaryKey = this.md5 + this.size;
    }
}
