/*
 * Shared base for runnable upload and download tasks. Subclasses build their clients with the
 * factory methods and keep their calls so cancel can abort them. They release streams with
 * closeQuietly and turn a failure into a code with findErrorCode, where -1 means no code has been
 * set yet.
 */
package com.milevo.toast.file.updownload;

import com.milevo.toast.file.network.error.ErrorCodeMapper;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Base of every transfer task: the OkHttp clients a task keeps across runs, cancelling and
 * closing helpers, and the mapping of a failure to a transfer error code.
 */
public abstract class UpDownloadTask implements Runnable {
    /** Client for the binary transfer itself. */
    protected OkHttpClient mOkHttpClient;
    /** Client for the small JSON calls around a transfer. */
    protected OkHttpClient mOkHttpClientForJson;

    /**
     * Returns the builder before build, so a subclass can add interceptors or other settings
     * first. Connect waits 30 seconds; read and write wait 60.
     */
    protected OkHttpClient.Builder makeOkHttpClientBuilder() {
        return new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);
    }

    protected OkHttpClient makeOkHttpClient() {
        return makeOkHttpClientBuilder().build();
    }

    /** A client whose connect, read and write timeouts are all the given number of seconds. */
    protected OkHttpClient makeOkHttpClient(int timeoutSeconds) {
        return new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
    }

    protected void cancel(Call call) {
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Closes each non-null item in order. A failure on one item is swallowed and does not stop the
     * rest from closing.
     */
    protected void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** A code already set (not -1) wins; otherwise the exception is mapped. */
    protected int findErrorCode(int errorCode, Exception e) {
        if (errorCode != -1) {
            return errorCode;
        }
        return ErrorCodeMapper.getExceptionCode(e);
    }

    /**
     * As findErrorCode(int, Exception), but a file that cannot be opened or written on SD card or
     * USB storage is reported as missing write permission there (960).
     */
    protected int findErrorCode(int errorCode, Exception e, boolean isMountedStorage) {
        // Example: errorCode -1, isMountedStorage true and a FileNotFoundException return 960. The
        // same exception with isMountedStorage false falls through to findErrorCode(int,
        // Exception), and so does any preset code such as 500, which is returned unchanged.
        if (errorCode == -1 && isMountedStorage
                && (e instanceof FileNotFoundException || e instanceof SecurityException)) {
            return 960;
        }
        return findErrorCode(errorCode, e);
    }
}
