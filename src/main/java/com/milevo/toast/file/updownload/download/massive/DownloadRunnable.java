/*
 * Downloads one file on a worker thread. run builds a lazily created OkHttp client whose network
 * interceptor wraps the response body so each read reaches reportProgress. It streams the body
 * through Okio into a temp file opened via the content resolver, then moves that file into place.
 * The finally block cancels the call, closes the streams, deletes the temp file, releases reserved
 * storage and posts a completed or failed status. reportProgress and run share mRatio,
 * mRatioFormat and mLastFireTimestamp.
 */
package com.milevo.toast.file.updownload.download.massive;

import android.net.Uri;

import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.DocumentFileManager;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.network.ApiConfig.DOWNLOAD_URL;
import com.milevo.toast.file.network.error.ErrorCodeMapper;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.download.BaseDownloadTask;
import com.milevo.toast.file.updownload.progress.UpDownloadApi;
import com.milevo.toast.file.updownload.progress.ProgressListener;
import com.milevo.toast.file.updownload.progress.ProgressResponseBody;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Sink;

public class DownloadRunnable extends BaseDownloadTask {

    /**
     * Created once per instance and handed to every ProgressResponseBody that the interceptor
     * builds.
     */
    private final ProgressListener progressListener = (bytesRead, contentLength, extra) ->
            reportProgress(bytesRead, contentLength, extra);

    public DownloadRunnable(DownloadTaskInfo downloadTaskInfo) {
        super(downloadTaskInfo);
    }

    @Override
    public void run() {
        Response response = null;
        BufferedSink bufferedSink = null;
        File file = null;
        OutputStream os = null;
        Call call = null;
        Sink sink = null;
        boolean isSucceeded = false;
        int resultCode = -1;
        File targetFile = null;
        // The thread is registered on the task here and cleared again in finally.
        mDownloadTask.setThread(Thread.currentThread());
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        recyle();
        long downloadStartMs = System.currentTimeMillis();
        try {
            // An interrupt that arrives before the request is sent skips the download and ends in
            // the catch with error code 1006.
            if(Thread.interrupted()) {
                throw new InterruptedException();
            }
            String downloadUrl = DOWNLOAD_URL.DOWNLOAD.getURL(this.mDownloadTask.getLocalFilePath());
            this.mDownloadTask.updateStatus(HTTP_STATE_STARTED, -1);
            checkLeftStorage();

            // Adaptive progress format: two decimals for files larger than 3 MB
            mRatioFormat = (this.mDownloadTask.getFileSize() > 3 * 1024 * 1024) ? "%.2f" : "%.1f";

            // ready to download
            Request request = UpDownloadApi.requestGet(downloadUrl, null);
            // The client is built only on the first run and reused afterwards; its network
            // interceptor is what attaches progress reporting.
            if(mOkHttpClient == null) {
                mOkHttpClient = makeOkHttpClientBuilder()
                        .addNetworkInterceptor(chain -> interceptWithProgress(chain))
                        .build();
            }
            call = mOkHttpClient.newCall(request);
            response = call.execute();

            // The server's error code is stored before throwing so that findErrorCode receives it
            // as its first argument in the generic catch.
            if (!response.isSuccessful()) {
                int errorCode = ErrorCodeMapper.resolveServerErrorCode(response, response.body().string());
                mErrorCode = errorCode;
                throw new IOException("Unexpected code " + response);
            }

            // The temp name is the resume offset followed by the file name, so an offset of 0 and
            // "a.txt" give "0a.txt".
            targetFile = getTempFile(this.mDownloadTask.getResumeOffset() + this.mDownloadTask.getFileName());

            File parentFile = new File(PathUtils.getParentPath(targetFile.getAbsolutePath()));
            Uri output = DocumentFileManager
                    .resolveFileUri(context, parentFile, targetFile.getName());
            os = context.getContentResolver().openOutputStream(output, "rw");
            sink = Okio.sink(os);
            bufferedSink = Okio.buffer(sink);
            bufferedSink.writeAll(response.body().source());
            // The streams are closed before moveTo so that buffered bytes are flushed into the
            // temp file; the second close in finally repeats this.
            closeQuietly(response, bufferedSink, sink, os);

            file = moveTo(targetFile);
            isSucceeded = true;

            // Progress events are throttled, so the last one may be below 1; this forces a final
            // event at 1.0.
            if (mRatio < 1) {
                this.mDownloadTask.getEventManager().fireProgressEvent(this.mDownloadTask.getToken(),
                        this.mDownloadTask.getBucketName(), this.mDownloadTask.getFileName(),
                        this.mDownloadTask.getResumeOffset(), (float) 1.0);
            }

            // keep the completed state visible for at least 3 s in total, and 1 s minimum
            long downloadEndMs = System.currentTimeMillis();
            long downloadTime = (downloadEndMs - downloadStartMs);
            // If the download took 500 ms, the sleep is 2500 ms; at 2500 ms the sleep would be 500
            // ms, but it is raised to the 1000 ms minimum; at 4000 ms it is 0 and is also raised
            // to 1000 ms.
            int sleepTime =  (downloadTime < 3000)? (int)(3000 - downloadTime):0;
            long delayTime = (1000 <= sleepTime)? sleepTime:1000;

            Thread.sleep(delayTime);
            if(Thread.interrupted()) {
                throw new InterruptedException();
            }
        } catch (InterruptedIOException | InterruptedException e) {
            // An interrupt during reading or during the sleep maps to 1006.
            mErrorCode = 1006;
        } catch (Exception e) {
            mErrorCode = findErrorCode(mErrorCode, e, isMountedStorage());

            checkSDCardUnmountError();
        } finally {
            cancel(call);
            closeQuietly(response, bufferedSink, sink, os);

            if(!isSucceeded) {
                DocumentFileHelper.deleteFile(context, file);
            }
            // The temp file is deleted whatever the outcome.
            DocumentFileHelper.deleteFile(context, targetFile);

            StatusConfig.addReservedStorage(-mDownloadingFileSize);

            // On success, resultCode is still -1.
            this.mDownloadTask.updateStatus(isSucceeded ? HTTP_STATE_COMPLETED : HTTP_STATE_FAILED,
                    isSucceeded ? resultCode : mErrorCode);
            this.mDownloadTask.setThread(null);
            // This clears the flag so that a pending interrupt does not carry over to whatever
            // runs next on this thread.
            Thread.interrupted(); // clear the interrupted flag
        }
    }

    // ProgressListener -> okhttp3.Interceptor
    private Response interceptWithProgress(Interceptor.Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());

        // The original body is swapped for a ProgressResponseBody, so reads done by writeAll in
        // run call progressListener.
        return originalResponse.newBuilder()
                .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                .build();
    }


    // fires at most one progress event every 200 ms
    private void reportProgress(long bytes, long contentLength, long extra) {
        // The ratio is rounded by formatting and reparsing it; Locale.US keeps the decimal point
        // parseable. For example, 1,500,000 of 3,000,000 bytes with "%.1f" gives "0.5", and the
        // result is capped at 1.
        float ratio = Math.min(Float.parseFloat(String.format(Locale.US, mRatioFormat, (float) bytes / (float) contentLength)), 1.f);
        // An event fires only when more than 200 ms have passed since the previous one, and mRatio
        // is updated only when it does.
        boolean report = System.currentTimeMillis() - mLastFireTimestamp > 200;

        if (report) {
            mLastFireTimestamp = System.currentTimeMillis();
            mRatio = ratio;
            mDownloadTask.getEventManager()
                    .fireProgressEvent(
                            mDownloadTask.getToken(),
                            mDownloadTask.getBucketName(),
                            mDownloadTask.getFileName(),
                            mDownloadTask.getResumeOffset(),
                            ratio);
        }
    }

}
