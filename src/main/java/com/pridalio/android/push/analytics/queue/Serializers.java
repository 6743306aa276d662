/*
 * Holds the Serializer interface that turns queue objects into bytes and back; deserialize may
 * fail with IOException or ClassNotFoundException.
 */
package com.pridalio.android.push.analytics.queue;

import androidx.annotation.NonNull;

import java.io.IOException;

public final class Serializers {

    private Serializers() {
    }

    public interface Serializer<T> {
        T deserialize(@NonNull byte[] data) throws IOException, ClassNotFoundException;

        byte[] serialize(@NonNull T data) throws IOException;
    }
}
