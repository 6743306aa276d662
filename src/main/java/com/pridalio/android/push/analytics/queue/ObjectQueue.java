/*
 * Typed wrapper that turns objects into bytes with a Serializer before handing them to a
 * FileQueue, and turns them back on peek. As with FileQueue, peek leaves the head in place and
 * remove drops it.
 */
package com.pridalio.android.push.analytics.queue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.PushLog;

import java.io.IOException;

/** A FileQueue of objects written with a serializer. */
public class ObjectQueue<T> {

    private static final String TAG = "ObjectQueue";

    private final FileQueue queue;
    private final Serializers.Serializer<T> serializer;

    public ObjectQueue(@NonNull FileQueue queue, @NonNull Serializers.Serializer<T> serializer) {
        this.queue = queue;
        this.serializer = serializer;
    }

    /** An object that cannot be written is logged and dropped. */
    public void put(@NonNull T object) throws InterruptedException {
        try {
            // When the queue is full and does not drop its oldest entry, this call blocks here
            // until room is made.
            queue.put(serializer.serialize(object));
        } catch (IOException e) {
            PushLog.error(TAG, "Failed to queue " + object, e);
        }
    }

    /**
     * The oldest object, or null when empty. An entry that cannot be read is removed and reported
     * as an IOException.
     */
    @Nullable
    public T peek() throws IOException {
        byte[] data = queue.peek();
        if (data == null) {
            return null;
        }
        try {
            return serializer.deserialize(data);
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            // Removing the unreadable head first keeps later peeks from failing on the same entry
            // again and again.
            queue.remove();
            throw new IOException("Dropped unreadable queue entry", e);
        }
    }

    public void remove() throws IOException {
        queue.remove();
    }

    public int size() {
        return queue.size();
    }
}
