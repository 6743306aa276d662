/*
 * Downloads one repository file over HTTP on a background thread into a temp file, then moves it
 * into place and reports the outcome through the task's status and events. run() validates the
 * task, builds a GET request and lazily builds an OkHttp client whose network interceptor wraps
 * each response body so that reading it drives progressListener. The body is streamed through a
 * content-resolver output stream, and the temp file is then moved to its target. The finally block
 * cancels the call, closes the streams, deletes leftovers, releases reserved storage and posts a
 * completed or failed status.
 */
package com.milevo.toast.file.updownload.download.massive;

import android.net.Uri;
import android.os.Process;

import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.DocumentFileManager;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.network.ApiConfig;
import com.milevo.toast.file.network.error.ErrorCodeMapper;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.download.BaseDownloadTask;
import com.milevo.toast.file.updownload.progress.ProgressListener;
import com.milevo.toast.file.updownload.progress.ProgressResponseBody;
import com.milevo.toast.file.updownload.progress.UpDownloadApi;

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

public class RepositoryDownloader extends BaseDownloadTask {
    /**
     * Computes the fraction of bytes read against the declared file size, rounds it with
     * mRatioFormat and caps it at 1.0. For example, 1,500,000 of 4,000,000 bytes gives 0.375,
     * which formats as "0.38" and is reported as 0.38.
     */
    private final ProgressListener progressListener = (long current, long all, long done) -> {
        float ratio = ((float) current / mDownloadTask.getFileSize());
        float info = Math.min(Float.parseFloat(String.format(Locale.US, mRatioFormat, ratio)), 1.0f);

        // Events fire only when more than 200 ms have passed since the last one. mRatio is updated
        // only here, so it holds the last value actually reported.
        boolean fireable = (System.currentTimeMillis() - mLastFireTimestamp) > 200L;
        if (fireable) {
            mLastFireTimestamp = System.currentTimeMillis();
            mRatio = info;
            mDownloadTask.getEventManager().fireProgressEvent(
                    mDownloadTask.getToken(),
                    mDownloadTask.getBucketName(),
                    mDownloadTask.getFileName(),
                    mDownloadTask.getTimestamp(),
                    info);
        }
    };

    public RepositoryDownloader(DownloadTaskInfo downloadTaskInfo) {
        super(downloadTaskInfo);
    }

    /**
     * Wrapping the body at the network-interceptor level means the listener counts bytes as run()
     * reads the body, not when the response arrives.
     */
    private Response proceedWithProgress(Interceptor.Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        return originalResponse.newBuilder().body(
                new ProgressResponseBody(originalResponse.body(), progressListener)).build();
    }

    @Override
    public void run() {
        // The thread is recorded so the task can interrupt it, and it is cleared again in finally.
        mDownloadTask.setThread(Thread.currentThread());
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        recyle();

        long startTime = System.currentTimeMillis();
        boolean isDownloaded = false;
        File mTargetFile = null;
        File mTempDownloadedFile = null;
        Call mCall = null;
        Response mHttpResponse = null;
        OutputStream os = null;
        Sink source = null;
        BufferedSink sink = null;

        try {

            // Thread.interrupted() also clears the flag, so an interrupt that arrived before start
            // aborts here with code 1006.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            mDownloadTask.updateStatus(HTTP_STATE_STARTED, -1);

            checkLeftStorage();

            // Oversized files fail with code 911 before any request is made.
            if (mDownloadTask.getFileSize() > 9007199254740991L) {
                mErrorCode = 911;
                throw new IOException("EXCEED_FILE_SIZE_ERROR");
            }

            if (mDownloadTask.getSourcePath() == null || mDownloadTask.getRemotePath() == null) {
                mErrorCode = 928;
                throw new IOException("NULL_REPOSITORY_FILE_ID_ERROR");
            }

            // Files over 3145728 bytes report two decimals and smaller files one. For example,
            // 0.375 becomes 0.4 for a small file.
            mRatioFormat = (mDownloadTask.getFileSize() > 3145728L) ? "%.2f" : "%.1f";

            Request httpRequest = UpDownloadApi.requestGet(ApiConfig.DOWNLOAD_URL.REPOSITORY_DOWNLOAD.getURL(
                    mDownloadTask.getSourcePath(),
                    mDownloadTask.getRemotePath()
            ), null);

            // The client is built once per instance and then reused; the progress interceptor is
            // attached only at build time.
            if (mOkHttpClient == null) {
                mOkHttpClient = makeOkHttpClientBuilder()
                        .addNetworkInterceptor(chain -> proceedWithProgress(chain)).build();
            }

            mCall = mOkHttpClient.newCall(httpRequest);
            mHttpResponse = mCall.execute();

            // The error body is read to map a server error code, which the generic catch then
            // passes to findErrorCode.
            if (!mHttpResponse.isSuccessful()) {
                mErrorCode = ErrorCodeMapper.resolveServerErrorCode(mHttpResponse, mHttpResponse.body().string());
                throw new IOException("Unexpected code " + mHttpResponse);
            }

            // Prefixing the timestamp keeps temp files of same-named tasks apart.
            mTempDownloadedFile = getTempFile(mDownloadTask.getTimestamp() + mDownloadTask.getFileName());
            String tempfilePath = PathUtils.getParentPath(mTempDownloadedFile.getAbsolutePath());
            File mTempFileDirectory = new File(tempfilePath);

            Uri uri =  DocumentFileManager.resolveFileUri(context, mTempFileDirectory, mTempDownloadedFile.getName());
            os = context.getContentResolver().openOutputStream(uri, "rw");

            source = Okio.sink(os);
            sink = Okio.buffer(source);
            // writeAll pulls the whole body, and this is where progress events fire. Closing right
            // after ensures the file is complete before the move; closing again in finally is
            // harmless.
            sink.writeAll(mHttpResponse.body().source());
            closeQuietly(mHttpResponse, sink, source, os);

            // isDownloaded becomes true only once the move has succeeded.
            mTargetFile = moveTo(mTempDownloadedFile);
            isDownloaded = true;

            // The 200 ms throttle can skip the last update, so a final 1.0 event is sent if the
            // last reported ratio was below it.
            if (mRatio < 1.0f) {
                mDownloadTask.getEventManager().fireProgressEvent(
                        mDownloadTask.getToken(),
                        mDownloadTask.getBucketName(),
                        mDownloadTask.getFileName(),
                        mDownloadTask.getTimestamp(),
                        1.0f);
            }

            long elapsedTime = System.currentTimeMillis() - startTime;

            // Wait until 3 s have passed since the start, but at least 1 s
            int transferWaitInterval = 0;
            // For example, 800 ms elapsed gives a 2200 ms wait, 2500 ms gives 500 raised to 1000,
            // and 4000 ms gives 0 raised to 1000.
            if (elapsedTime < 3000L) {
                transferWaitInterval = 3000 - (int) elapsedTime;
            }
            Thread.sleep(Math.max(transferWaitInterval, 1000));

            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
        } catch (InterruptedIOException | InterruptedException e) {
                // Interruption anywhere, including during the sleep above, maps to code 1006.
                mErrorCode = 1006;
        } catch (Exception e) {
            // findErrorCode receives any code already set and whether storage is mounted, so
            // earlier codes such as 911 or 928 can be preserved.
            mErrorCode = findErrorCode(mErrorCode, e, isMountedStorage());
            checkSDCardUnmountError();
        } finally {
            cancel(mCall);
            closeQuietly(mHttpResponse, sink, source, os);
            if (!isDownloaded) {
                DocumentFileHelper.deleteFile(context, mTargetFile);
            }
            // The temp file is removed in both outcomes.
            DocumentFileHelper.deleteFile(context, mTempDownloadedFile);
            // Returns this task's reservation to the shared reserved-storage total.
            StatusConfig.addReservedStorage(-mDownloadingFileSize);
            mDownloadTask.updateStatus(isDownloaded ? HTTP_STATE_COMPLETED : HTTP_STATE_FAILED, isDownloaded ? -1 : mErrorCode);
            mDownloadTask.setThread(null);
            // Clears any pending interrupt so it does not carry over to the thread's next work.
            Thread.interrupted();
        }
    }
}
