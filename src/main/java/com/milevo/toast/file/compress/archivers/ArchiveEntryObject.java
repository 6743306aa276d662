/*
 * A parcelable list item describing one archive entry: path, file name, directory flag, size and
 * modification time. Instances are built from raw values or from a commons-compress ArchiveEntry,
 * and the path doubles as the list key.
 */
package com.milevo.toast.file.compress.archivers;

import android.os.Parcel;
import android.os.Parcelable;

import app.list.item.KeyedListItem;

import com.milevo.toast.file.common.file.PathUtils;

import java.util.Date;

import org.apache.commons.compress.archivers.ArchiveEntry;

public class ArchiveEntryObject extends KeyedListItem implements Parcelable {
    private String path;
    private String name;
    private boolean isDirectory;
    private long length;
    private long lastModified;

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one side without
     * the other corrupts every following field.
     */
    public static final Creator<ArchiveEntryObject> CREATOR = new Creator<ArchiveEntryObject>() {
        @Override
        public ArchiveEntryObject createFromParcel(Parcel in) {
            ArchiveEntryObject file = new ArchiveEntryObject();

            file.setPath(in.readString());
            file.setName(in.readString());

            // The flag is carried in a one-element array, which must match the one-element array
            // written.
            boolean[] b = new boolean[1];
            in.readBooleanArray(b);
            file.setDirectory(b[0]);

            file.setLength(in.readLong());
            file.setLastModified(in.readLong());

            return file;
        }

        @Override
        public ArchiveEntryObject[] newArray(int size) {
            return new ArchiveEntryObject[size];
        }
    };


    public static ArchiveEntryObject create(boolean isDirectory, String path,
                                            long length, long lastModified) {

        final ArchiveEntryObject archiveEntry = new ArchiveEntryObject();
        archiveEntry.setPath(path);
        // The name is always derived from the path, so it reflects whatever path is given here.
        archiveEntry.setName(PathUtils.getFileName(path));
        archiveEntry.setDirectory(isDirectory);
        archiveEntry.setLength(length);
        archiveEntry.setLastModified(lastModified);

        return archiveEntry;
    }

    /**
     * The caller's path is used rather than the entry's own name; a missing date is stored as -1.
     */
    public static ArchiveEntryObject create(ArchiveEntry entry, String path) {

        Date date = entry.getLastModifiedDate();

        return create(entry.isDirectory(), path, entry.getSize(), date != null ? date.getTime() : -1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public long getLength() {
        return length;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDirectory(boolean directory) {
        isDirectory = directory;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getPath());
        parcel.writeString(getName());
        // A single boolean is wrapped in an array because it is read back with readBooleanArray.
        parcel.writeBooleanArray(new boolean[]{isDirectory()});
        parcel.writeLong(getLength());
        parcel.writeLong(getLastModified());
    }

    @Override
    public String toString() {
        return "{" +
                "\"path\":" + path +
                ",\"name\":" + name +
                ",\"isDirectory\":" + isDirectory +
                ",\"length\":" + length +
                ",\"lastModified\":" + lastModified +
                ",}";
    }

    @Override
    public String getKey() {
        return path;
    }
}
