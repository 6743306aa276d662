/*
 * Downloads a whole repository file in one GET request and writes the body into its cache file,
 * replacing any earlier content. run checks for interrupts and storage and validates the
 * repository and file IDs. It then sends the request through a client whose network interceptor
 * wraps the body to report progress, and streams the body to disk. On failure it deletes the cache
 * file, and in either case it releases the reserved storage and reports completed or failed
 * through updateStatus.
 */
package com.milevo.toast.file.updownload.task;

import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.network.ApiConfig;
import com.milevo.toast.file.network.error.ErrorCodeMapper;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.milevo.toast.file.updownload.download.BaseDownloadTask;
import com.milevo.toast.file.updownload.progress.ProgressListener;
import com.milevo.toast.file.updownload.progress.ProgressResponseBody;
import com.milevo.toast.file.updownload.progress.UpDownloadApi;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Sink;

public class SingleDownloadTask extends BaseDownloadTask {
    /**
     * Reports progress only when the ratio, rounded to one decimal and capped at 1.0, changes.
     */
    private final ProgressListener progressListener;

    public SingleDownloadTask(DownloadTaskInfo taskInfo) {
        super(taskInfo);
        this.progressListener = (bytesRead, contentLength, done) -> {
            float ratio = (float)bytesRead / mDownloadTask.getFileSize();
            ratio = Math.min(Float.parseFloat(String.format(Locale.US, "%.1f", ratio)), 1.0f);
            if(mRatio != ratio) {
                mRatio = ratio;
                // The ratio is mapped onto the upper half of the range: 0.4 is reported as 0.7,
                // and a full read as 1.0.
                mDownloadTask.getEventManager().fireProgressEvent(mDownloadTask.getToken(), mDownloadTask.getBucketName(), mDownloadTask.getFileName(), (long)-1, 0.5f * ratio + 0.5f);
            }
        };
    }

    /**
     * Wraps the network response body so that bytes read while streaming to disk reach
     * progressListener.
     */
    private Response interceptWithProgress(okhttp3.Interceptor.Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        return response.newBuilder().body(new ProgressResponseBody(response.body(), SingleDownloadTask.this.progressListener)).build();
    }

    @Override
    public void run() {
        Response response = null;
        File file = null;
        BufferedSink bufferedSink = null;
        Sink sink = null;
        this.mDownloadTask.setThread(Thread.currentThread());
        android.os.Process.setThreadPriority(10);
        // recyle resets the per-run state before the request is sent.
        this.recyle();
        boolean error_bool = false;
        try {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            this.checkLeftStorageWithoutDestination();
            if (this.mDownloadTask.getSourcePath() == null || this.mDownloadTask.getRemotePath() == null) {
                this.mErrorCode = 928;
                throw new IOException("NULL_REPOSITORY_FILE_ID_ERROR");
            }

            Request request = UpDownloadApi.requestGet(ApiConfig.DOWNLOAD_URL.REPOSITORY_DOWNLOAD.getURL(this.mDownloadTask.getSourcePath(), this.mDownloadTask.getRemotePath()), null);
            if (this.mOkHttpClient == null) {
                // Built on first use and reused by later runs of this runnable.
                this.mOkHttpClient = this.makeOkHttpClientBuilder().addNetworkInterceptor(chain -> interceptWithProgress(chain)).build();
            }
            response = this.mOkHttpClient.newCall(request).execute();
            // A server error is turned into an error code before any cache file is resolved, so no
            // file is opened for a failed response.
            if (!response.isSuccessful()) {
                this.mErrorCode = ErrorCodeMapper.resolveServerErrorCode(response, response.body().string());
                throw new IOException("Unexpected code " + response);
            }

            file = UpDownloadConfig.getRemoteCacheFile(this.mDownloadTask.getBucketName(), this.mDownloadTask.getFileName());
            if (file == null) {
                // 916 marks a cache file that could not be resolved.
                this.mErrorCode = 916;
                throw new IOException("NOT_EXIST_FILE_ERROR");
            }

            // Okio.sink truncates, so a retry starts from an empty file rather than appending.
            sink = Okio.sink(file);
            bufferedSink = Okio.buffer(sink);
            bufferedSink.writeAll(response.body().source());
            bufferedSink.close();
            // Set before the final interrupt check, so an interrupt noticed here still ends in a
            // completed report.
            error_bool = true;
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
        } catch (InterruptedIOException | InterruptedException e) {
            this.mErrorCode = 1006;
        } catch (IOException e) {
            this.mErrorCode = findErrorCode(this.mErrorCode, e);
        } catch (Exception e) {
            // other failures keep the error code that is already set
        } finally {
            IoUtils.closeQuietly(response);
            IoUtils.closeQuietly(bufferedSink);
            IoUtils.closeQuietly(sink);
            // Only a failed run deletes the file; file is still null if the run failed before the
            // cache file was resolved.
            if(!error_bool) {
                PathUtils.deleteFile(file);
            }
            StatusConfig.addReservedStorage(-this.mDownloadingFileSize);
            if(error_bool) {
                this.mDownloadTask.updateStatus(HTTP_STATE_COMPLETED, -1);
            } else {
                this.mDownloadTask.updateStatus(HTTP_STATE_FAILED, this.mErrorCode);
            }
            this.mDownloadTask.setThread(null);
            // Clears the interrupt flag so it does not outlive this run on the worker thread.
            Thread.interrupted();
        }
    }
}
