/*
 * Downloads a multi-chunk repository file one chunk request at a time and appends each chunk to
 * one local cache file, so an interrupted download can resume. run starts after the last chunk
 * recorded on the task info. It fetches chunk i only once i is at or below allowedIndex, which
 * other code raises through raiseAllowedIndex, and it records each finished chunk with
 * setErrorCode. Progress covers the whole file because the current chunk's byte offset is added to
 * the bytes read from the response. On exit run releases the reserved storage and reports
 * completed or failed through updateStatus.
 */
package com.milevo.toast.file.updownload.task;

import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.network.ApiConfig;
import com.milevo.toast.file.network.error.ErrorCodeMapper;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.milevo.toast.file.updownload.download.BaseDownloadTask;
import com.milevo.toast.file.updownload.progress.UpDownloadApi;
import com.milevo.toast.file.updownload.progress.ProgressListener;
import com.milevo.toast.file.updownload.progress.ProgressResponseBody;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Sink;

class MassiveDownloadTask extends BaseDownloadTask {
    /**
     * Byte offset of the chunk being fetched (chunkSize * i), added to the per-response counts so
     * progress covers the whole file.
     */
    private long offset;
    /**
     * Highest chunk index run may fetch; recyle sets it to 0 before each run.
     */
    private Integer allowedIndex;
    private final ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(long bytesRead, long contentLength, long done) {
            // Example: chunk size 1000, chunk 2, 500 bytes read and a 5000-byte file give (2000 +
            // 500) / 5000 = 0.5.
            long downloaded = bytesRead + offset;
            float ratio = (float) downloaded / mDownloadTask.getFileSize();
            // Because the value is rounded to one decimal and capped at 1.0, an event fires only
            // when the rounded value changes, so at most about once per tenth.
            ratio = Math.min(Float.valueOf(String.format(Locale.US, "%.1f", ratio)), 1.0f);
            if (mRatio != ratio) {
                mRatio = ratio;
                mDownloadTask.getEventManager().fireProgressEvent(mDownloadTask.getToken(), mDownloadTask.getBucketName(), mDownloadTask.getFileName(), (long)-1, ratio);
            }
        }
    };

    MassiveDownloadTask(BaseDownloadTask.DownloadTaskInfo taskInfo) {
        super(taskInfo);
    }

    /**
     * Only raises the limit, so a lower index passed later is ignored; it is synchronized so that
     * concurrent callers cannot lower it by racing.
     */
    public synchronized void raiseAllowedIndex(int index) {
        if (this.allowedIndex < index) {
            this.allowedIndex = index;
        }
    }

    @Override
    protected void recyle() {
        super.recyle();
        this.offset = 0;
        this.allowedIndex = Integer.valueOf(0);
    }

    @Override
    public void run() {
        Response response = null;
        okio.BufferedSource source = null;
        Sink sink = null;
        BufferedSink bufferedSink = null;
        this.mDownloadTask.setThread(Thread.currentThread());
        android.os.Process.setThreadPriority(10);
        // recyle must run before raiseAllowedIndex, since it puts allowedIndex back to 0 and would
        // otherwise wipe out the raise.
        this.recyle();
        this.raiseAllowedIndex(this.mDownloadTask.getChunkIndex());
        // Resumes after the last completed chunk; a fresh task holding -1 starts at 0.
        int i = this.mDownloadTask.getErrorCode() + 1;
        boolean error_bool = false;
        try {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            this.checkLeftStorageWithoutDestination();
            if(this.mDownloadTask.getSourcePath() != null
                    && this.mDownloadTask.getRemotePath() != null) {
                File file;
                Request request = null;
                String tempFilePath = this.mDownloadTask.getTempFilePath();
                if (tempFilePath == null) {
                    file = UpDownloadConfig.getRemoteCacheFile(this.mDownloadTask.getBucketName(), this.mDownloadTask.getFileName());
                    this.mDownloadTask.setTempFilePath(file.getAbsolutePath());
                } else {
                    file = new File(tempFilePath);
                }
                // Appending keeps the bytes written by earlier runs, which the skip below depends
                // on.
                sink = Okio.appendingSink(file);
                bufferedSink = Okio.buffer(sink);
                while (i < this.mDownloadTask.getChunkCount()) {
                    // wait until this chunk index has been released
                    while (i > this.allowedIndex) {
                        // Polls every 500 ms; an interrupt during the sleep throws
                        // InterruptedException and ends the run as a failure with code 1006.
                        Thread.sleep(500L);
                    }
                    this.offset = this.mDownloadTask.getTimestamp() * i;
                    request = UpDownloadApi.requestGet(ApiConfig.DOWNLOAD_URL.REPOSITORY_MASSIVE_DOWNLOAD.getURL(this.mDownloadTask.getSourcePath(), this.mDownloadTask.getRemotePath(), String.valueOf(i)), null);
                    // The client and its progress interceptor are built once and reused for every
                    // chunk request.
                    if(this.mOkHttpClient == null) {
                        this.mOkHttpClient = this.makeOkHttpClientBuilder().addNetworkInterceptor(new okhttp3.Interceptor() {
                            @Override
                            public Response intercept(okhttp3.Interceptor.Chain chain) throws IOException {
                                Response chainResponse = chain.proceed(chain.request());
                                return chainResponse.newBuilder().body(new ProgressResponseBody(chainResponse.body(), MassiveDownloadTask.this.progressListener)).build();
                            }
                        }).build();
                    }
                    okhttp3.Call call = this.mOkHttpClient.newCall(request);
                    response = call.execute();
                    if (response.isSuccessful()) {
                        // Example: with chunk size 1000, chunk 3 and a file already 3400 bytes
                        // long, 400 bytes of the response are skipped and the rest is appended; if
                        // the file is shorter, the skip is 0.
                        long length = file.length();
                        long chunkSize = this.mDownloadTask.getTimestamp();
                        source = response.body().source();
                        // skip the part of this chunk that is already written to the file
                        source.skip(Math.max(length - (((long) i) * chunkSize), 0));
                        bufferedSink.writeAll(source);
                        // Recorded only after the chunk is fully written, so a retry fetches a
                        // partly written chunk again and the skip trims the overlap.
                        this.mDownloadTask.setErrorCode(i);
                        this.cancel(call);
                        IoUtils.closeQuietly(source);
                        IoUtils.closeQuietly(response);
                        ++i;
                    } else {
                        this.mErrorCode = ErrorCodeMapper.resolveServerErrorCode(response, response.body().string());
                        throw new IOException("Unexpected code " + response);
                    }
                }
                bufferedSink.close();
                // Set before the final interrupt check, so an interrupt noticed here still ends in
                // a completed report.
                error_bool = true;
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
            } else {
                // Error 928 marks a missing repository or file ID.
                this.mErrorCode = 928;
                throw new IOException("NULL_REPOSITORY_FILE_ID_ERROR");
            }

        } catch (InterruptedIOException | InterruptedException e) {
            // An interrupt maps to 1006, whatever code was set before.
            this.mErrorCode = 1006;
        } catch (Exception e) {
            // For other failures findErrorCode picks the code, starting from any server code
            // already set.
            this.mErrorCode = this.findErrorCode(this.mErrorCode, e);
        } finally {
            IoUtils.closeQuietly(response);
            IoUtils.closeQuietly(source);
            IoUtils.closeQuietly(bufferedSink);
            IoUtils.closeQuietly(sink);
            // Gives back the storage reserved for this download whether it completed or failed;
            // the cache file itself is not deleted on failure.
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
