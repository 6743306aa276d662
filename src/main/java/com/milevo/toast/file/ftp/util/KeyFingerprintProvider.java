/*
 * Contract for a holder of a server key fingerprint that reports whether it is loaded and exposes
 * source and target streams for copying it.
 */
package com.milevo.toast.file.ftp.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Source of the server key fingerprint: load reads it from its target, and when none is found
 * the source stream is copied to the target stream.
 */
public interface KeyFingerprintProvider {
    boolean isLoaded();

    /**
     * Declared to throw Exception, so callers must catch every failure type.
     */
    void load(Context context) throws Exception;

    boolean hasKeyFingerprint();

    InputStream openSourceStream(Context context) throws IOException;

    OutputStream openTargetStream(Context context) throws IOException;
}
