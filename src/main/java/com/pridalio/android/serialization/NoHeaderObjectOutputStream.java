/*
 * Writes Java-serialized objects without a stream header, so the output can follow data that
 * already began with one.
 */
package com.pridalio.android.serialization;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * {@link ObjectOutputStream} class without stream header.
 *
 */
public class NoHeaderObjectOutputStream extends ObjectOutputStream {

    public NoHeaderObjectOutputStream(OutputStream out) throws IOException {
        super(out);
    }

    @Override
    protected void writeStreamHeader() throws IOException {
        // Writes a reset marker in place of the magic number and version.
        reset();
    }
}
