/*
 * Downloads one file into the drive cache or to external storage on a pool thread, and reports
 * progress and the outcome as EventBus events. run checks for an interrupt, for permission and for
 * free space, and reserves the file size. It then fetches the given download URL and, when that
 * URL is absent or answers with a failure, the server download address built from the key. Each
 * response body passes through a network interceptor that feeds the progress listener. The finally
 * block releases the reservation, deletes an incomplete file and posts a result unless the task
 * was cancelled; the manager reuses task objects, so setTaskInfo runs before each run.
 */
package com.milevo.toast.file.updownload.transfer;

import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.model.Message;
import com.milevo.toast.file.network.ApiConfig;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.network.error.ErrorCodeMapper;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.milevo.toast.file.updownload.UpDownloadTask;
import com.milevo.toast.file.updownload.event.CacheDownloadProgressEvent;
import com.milevo.toast.file.updownload.progress.ProgressListener;
import com.milevo.toast.file.updownload.progress.ProgressResponseBody;
import com.milevo.toast.file.updownload.progress.UpDownloadApi;
import com.milevo.toast.file.view.setting.permission.PermissionConfig;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.greenrobot.eventbus.EventBus;

class DownloadTask extends UpDownloadTask {
    private String fileKey;
    private String filePath;
    private String downloadUrl;
    private boolean cacheMode;
    private long fileSize;
    private String authToken;
    private String fileType;

    /**
     * Holds the running thread for the length of run and is null otherwise; the manager reads it
     * under its lock to interrupt a download.
     */
    private Thread thread;

    /**
     * Turns bytes read into a fraction rounded to two decimals and capped at 1: 512 of 1024 bytes
     * formats as "0.50" and yields 0.5. Locale.US keeps a dot as the decimal sign so Float.valueOf
     * can parse the string.
     */
    private final ProgressListener progressListener = (bytesReaded, contentLength, done) -> {
        updateProgress(Math.min(Float.valueOf(String.format(Locale.US, "%.2f",
                (((float) bytesReaded) / contentLength))), 1f));
    };

    /**
     * Starts at -1 so the first reported value, even 0, counts as a change and is posted.
     */
    private float progress = -1f;
    /**
     * Stays -1 when a download succeeds, so a success is posted with -1 as its code.
     */
    private int errorCode = -1;

    /**
     * Built on the first run and kept, so a recycled task reuses the same client and its progress
     * interceptor.
     */
    private OkHttpClient client = null;

    private void updateProgress(float newProgress) {
        // With no subscriber, progress is neither stored nor posted.
        if (!EventBus.getDefault().hasSubscriberForEvent(CacheDownloadProgressEvent.class)) {
            return;
        }

        // Posting only on change limits events to about one per hundredth of the transfer.
        if (progress != newProgress) {
            progress = newProgress;
            EventBus.getDefault().post(new CacheDownloadProgressEvent(progress, fileKey));
        }
    }

    /**
     * Wraps the network response body so that the bytes the sink drains from it in run drive the
     * progress listener.
     */
    private Response intercept(Interceptor.Chain chain) throws IOException {
        final Response originalResponse = chain.proceed(chain.request());
        return originalResponse.newBuilder()
                .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                .build();
    }

    /**
     * The first argument becomes the key used for matching, for events and for the server download
     * address; the second is the cache path the file is written to. errorCode is reset for reuse,
     * while progress and client are kept.
     */
    public void setTaskInfo(final String filePath, final String cacheKey, final String downloadUrl,
                            final boolean execute, final long fileSize, final String folderId, final String fileType) {
        this.fileKey = filePath;
        this.filePath = cacheKey;
        this.downloadUrl = downloadUrl;
        this.cacheMode = execute;
        this.fileSize = fileSize;
        this.errorCode = -1;
        this.authToken = folderId;
        this.fileType = fileType;
    }

    @Override
    protected void cancel(final Call call) {
        if (call != null) {
            call.cancel();
        }
    }

    public Thread getThread() {
        return thread;
    }

    boolean matchesKey(final String value) {
        return value.equals(fileKey);
    }

    @Override
    public void run() {
        long reserved = 0;
        Message detailMessage = null;
        boolean isCompleted = true;
        Call call = null;
        Response response = null;
        BufferedSink sink = null;
        // Recorded so the manager can interrupt this download; it is cleared when run ends.
        thread = Thread.currentThread();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        try {
            try {
                // An interrupt that arrived before any work ends the task as a cancel, with
                // nothing reserved and no result posted.
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }

                // check external storage permission
                if (!cacheMode && !PermissionConfig.ExternalStorageChecker.isExternalStorageGranted()) {
                    // Reached only outside cache mode, which is the only mode that needs external
                    // storage permission.
                    errorCode = 915;
                    throw new IOException("EXTERNAL_STORAGE_PERMISSION_ERROR ");
                }

                // check storage size
                if (!StatusConfig.reserveStorage(fileSize, ExternalStorageType.EXTERNAL_STORAGE)) {
                    errorCode = 917;
                    throw new IOException("EXTERNAL_STORAGE_LACK_ERROR ");
                }

                // Set only after the reservation succeeds, so finally gives back exactly what was
                // reserved, and nothing when the reservation failed.
                reserved = fileSize;
                final File file = UpDownloadConfig.getDriveCacheFile(filePath, cacheMode);
                if (file == null) {
                    errorCode = 916;
                    throw new IOException("NOT_EXIST_FILE_ERROR");
                }

                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .addNetworkInterceptor(chain -> intercept(chain))
                            .build();
                }

                // downloadUrl is tried first; the file itself is fetched when it is missing or fails
                boolean downloaded = false;
                // A null or empty URL skips straight to the fallback.
                if (downloadUrl != null && !downloadUrl.equals("")) {
                    final Request request = UpDownloadApi.requestGet(downloadUrl, authToken);
                    call = client.newCall(request);
                    response = call.execute();
                    if (!response.isSuccessful()) {
                        // A failed response here is closed and is not treated as an error; the
                        // fallback below is tried instead.
                        IoUtils.closeQuietly(response);
                    } else {
                        sink = Okio.buffer(Okio.sink(file));
                        // writeAll reads the body through ProgressResponseBody, so progress events
                        // are posted while the file is written.
                        sink.writeAll(response.body().source());
                        sink.close();
                        downloaded = true;
                    }
                }

                if (!downloaded) {
                    // A null or unknown fileType throws here and ends the task with 921 through
                    // the generic catch.
                    FileTypeConfig.Type type = FileTypeConfig.Type.valueOf(fileType.toUpperCase(Locale.ROOT));
                    String extension = PathUtils.getExtension(filePath);
                    if (type == FileTypeConfig.Type.PSD || type == FileTypeConfig.Type.AI
                            || extension.equals("HEIC") || extension.equals("HEIF")) {
                        // No exception is thrown, so isCompleted stays true and the result is
                        // posted as completed together with 1010.
                        errorCode = 1010;
                    } else if (cacheMode && fileSize > 10485760L) { // 10 MB
                        // 10485760 bytes is 10 x 1024 x 1024, and the limit applies only in cache
                        // mode; as with 1010, nothing is thrown and the task posts completed with
                        // 1008.
                        errorCode = 1008;
                    } else {
                        final Request originRequest = UpDownloadApi.requestGet(ApiConfig.DOWNLOAD_URL.DOWNLOAD.getURL(fileKey), authToken);
                        call = client.newCall(originRequest);
                        response = call.execute();

                        if (!response.isSuccessful()) {
                            // The error body is read once as a string, since a response body can
                            // be consumed only once, and the same text goes to both the message
                            // parser and the code mapper.
                            final String message = response.body().string();
                            detailMessage = ErrorClassifier.parseDetailMessage(message);
                            errorCode = ErrorCodeMapper.resolveServerErrorCode(response, message);
                            // The handler below passes the code already chosen here to
                            // findErrorCode.
                            throw new IOException("Unexpected code " + response);
                        }

                        sink = Okio.buffer(Okio.sink(file));
                        sink.writeAll(response.body().source());
                        sink.close();
                    }
                }
            } catch (Throwable t) {
                // Any failure during the transfer marks the task incomplete so that finally
                // deletes the file, and the same exception then reaches the handlers below.
                isCompleted = false;
                throw t;
            }

            // a cancel noticed after the transfer keeps the file
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
        } catch (InterruptedIOException | InterruptedException e) {
            // cancel
            errorCode = 1006;
        } catch (IOException e) {
            //common error
            errorCode = findErrorCode(errorCode, e);
        } catch (Exception e) {
            // Runtime failures, such as an unknown file type, are reported as 921.
            errorCode = 921;
        } finally {
            // Stops a call that is still in flight when an exception cut the transfer short.
            cancel(call);
            IoUtils.closeQuietly(response);
            IoUtils.closeQuietly(sink);
            if (!isCompleted) {
                // Uses the same path and mode that created the file.
                UpDownloadConfig.deleteDriveFile(filePath, cacheMode);
            }

            StatusConfig.addReservedStorage(-reserved);
            // Cancelled tasks post nothing, so listeners get no result for a download the manager
            // stopped.
            if (errorCode != 1006) {
                DownloadTaskManager.getInstance().postResult(isCompleted, fileKey, errorCode, detailMessage);
            }
            // Cleared last, after the result is posted, so a later interrupt from the manager has
            // no thread to reach.
            thread = null;
        }
    }
}
