/*
 * Persistent first-in-first-out queue in which each entry is a file named by a sequence number in
 * one directory. Every operation lists the directory and sorts the numeric names, so the files on
 * disk are the only state. peek reads the lowest number without removing it and remove deletes it,
 * so callers pair the two calls. All public methods hold the instance lock, and a put that waits
 * for room is woken by remove.
 */
package com.pridalio.android.push.analytics.queue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * A FIFO of byte entries kept as numbered files in a directory, so it survives restarts. When full,
 * put either drops the oldest entry or waits for room.
 */
public class FileQueue {

    private final File directory;
    private final int capacity;
    private final boolean dropOldest;

    public FileQueue(@NonNull File directory, int capacity, boolean dropOldest) throws IOException {
        // The directory must already exist or be creatable; otherwise construction fails with
        // IOException.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create queue directory " + directory);
        }
        this.directory = directory;
        this.capacity = capacity;
        this.dropOldest = dropOldest;
    }

    private long[] entries() {
        String[] names = directory.list();
        if (names == null) {
            return new long[0];
        }
        long[] ids = new long[names.length];
        int n = 0;
        for (String name : names) {
            try {
                ids[n++] = Long.parseLong(name);
            } catch (NumberFormatException ignored) {
                // A name that is not a number, such as a half-written "5.tmp", is skipped by
                // taking back the slot that was just counted.
                n--;
            }
        }
        long[] result = Arrays.copyOf(ids, n);
        Arrays.sort(result);
        return result;
    }

    public synchronized void put(@NonNull byte[] data) throws IOException, InterruptedException {
        long[] ids = entries();
        while (ids.length >= capacity) {
            if (dropOldest) {
                new File(directory, String.valueOf(ids[0])).delete();
            } else {
                // wait releases the lock so that remove can run; after its notifyAll the loop
                // lists the directory again and checks the size once more.
                wait();
            }
            ids = entries();
        }
        // The next number is one past the highest present; for example, entries 3 and 7 give 8,
        // and an empty queue gives 1.
        long next = ids.length == 0 ? 1 : ids[ids.length - 1] + 1;
        File tmp = new File(directory, next + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(data);
        }
        // Data goes to a .tmp file first and is then renamed, so the listing never sees a partly
        // written entry under a numeric name.
        if (!tmp.renameTo(new File(directory, String.valueOf(next)))) {
            tmp.delete();
            throw new IOException("Cannot write queue entry " + next);
        }
    }

    /** The oldest entry, or null when empty. */
    @Nullable
    public synchronized byte[] peek() throws IOException {
        long[] ids = entries();
        if (ids.length == 0) {
            return null;
        }
        File file = new File(directory, String.valueOf(ids[0]));
        // The buffer is sized from the file length, and the loop keeps reading until it is full
        // because one read may return fewer bytes.
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    throw new IOException("Queue entry truncated: " + file);
                }
                read += n;
            }
        }
        return data;
    }

    public synchronized void remove() throws IOException {
        long[] ids = entries();
        if (ids.length == 0) {
            return;
        }
        File file = new File(directory, String.valueOf(ids[0]));
        if (!file.delete()) {
            throw new IOException("Cannot delete queue entry " + file);
        }
        notifyAll();
    }

    public synchronized int size() {
        return entries().length;
    }
}
