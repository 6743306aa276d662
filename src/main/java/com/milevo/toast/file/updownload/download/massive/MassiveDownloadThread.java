/*
 * Downloads a file chunk by chunk on a background thread and appends each chunk's response body to
 * a temp file, then moves the temp file into place. Chunks are fetched in order, starting after
 * the last completed index, which is kept in the task's error code field. A chunk is fetched only
 * once updateMaxChunkIndex has raised the ceiling to at least its index; until then the loop
 * sleeps. A network interceptor wraps every response body so reading it reports progress. The
 * finally block closes the streams, releases reserved storage and sets the completed or failed
 * status.
 */
package com.milevo.toast.file.updownload.download.massive;

import android.net.Uri;
import android.os.Process;

import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.DocumentFileManager;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.FormatUtils;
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

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;

public class MassiveDownloadThread extends BaseDownloadTask {

    /**
     * Byte position in the whole file where the current chunk starts, computed as getTimestamp()
     * times the chunk index; the listener adds it to the chunk's bytes read.
     */
    private long chunkBaseOffset;
    /**
     * Highest chunk index the loop may fetch; it only grows until recyle resets it.
     */
    private int maxChunkIndex;

    private final ProgressListener progressListener = (bytesRead, contentLength, done) -> {
        // Example: base 3000 plus 500 bytes read over a file size of 10000 gives a ratio of 0.35.
        float progressPercent = FormatUtils.formatCappedRatio("%.1f",
                (bytesRead + chunkBaseOffset) / (float) mDownloadTask.getFileSize());

        // Events fire at most once per 200 ms, and mRatio changes only when an event fires.
        if (System.currentTimeMillis() - mLastFireTimestamp > 200L) {
            mLastFireTimestamp = System.currentTimeMillis();
            mRatio = progressPercent;

            mDownloadTask.getEventManager().fireProgressEvent(mDownloadTask.getToken(), mDownloadTask.getBucketName(),
                mDownloadTask.getFileName(), mDownloadTask.getResumeOffset(), progressPercent);
        }
    };

    public MassiveDownloadThread(DownloadTaskInfo downloadTask) {
        super(downloadTask);
    }

    /**
     * Replaces the body with a progress wrapper, so bytes read by writeAll drive progressListener.
     */
    private Response wrapWithProgress(Interceptor.Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        return originalResponse.newBuilder()
            .body(new ProgressResponseBody(originalResponse.body(), progressListener))
            .build();
    }

    /**
     * Smaller or equal indexes are ignored, so calls in any order leave the largest one.
     */
    public synchronized void updateMaxChunkIndex(int nextIndex) {
        if (this.maxChunkIndex < nextIndex) {
            this.maxChunkIndex = nextIndex;
        }
    }

    @Override
    protected void recyle() {
        super.recyle();

        // Per-run state is reset so a reused object starts with no offset and no allowed chunks
        // beyond what run sets next.
        chunkBaseOffset = 0L;
        maxChunkIndex = 0;
    }

    @Override
    public void run() {
        this.mDownloadTask.setThread(Thread.currentThread());
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        this.recyle();
        // Lets the task's own chunk index be fetched without waiting.
        this.updateMaxChunkIndex(mDownloadTask.getChunkIndex());
        // The error code field holds the last completed chunk, set after each write below; a
        // stored 2 resumes at chunk 3.
        int currentChunk = mDownloadTask.getErrorCode() + 1;

        Request request;
        Response response = null;
        BufferedSource bufferedSource = null;
        boolean needDeleteTempFile = false;
        File tempFile = null;
        File downloadFile = null;
        OutputStream bucketOutputStream = null;
        Sink sink = null;
        BufferedSink bufferedSink = null;
        Call call = null;

        try {
            // Thread.interrupted clears the flag, and the thrown exception ends as error 1006.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            mDownloadTask.updateStatus(HTTP_STATE_STARTED, -1);

            checkLeftStorage();

            if (mDownloadTask.getFileSize() > 9007199254740991L) {
                mErrorCode = 911;
                throw new IOException("EXCEED_FILE_SIZE_ERROR ");
            }

            if (mDownloadTask.getSourcePath() == null || mDownloadTask.getRemotePath() == null) {
                mErrorCode = 928;
                throw new IOException("NULL_REPOSITORY_FILE_ID_ERROR");
            }

            tempFile = getTempFile(mDownloadTask.getResumeOffset() + mDownloadTask.getFileName());

            // resolveFileUri takes the folder the temp file is made in.
            File localFile = new File(PathUtils.toFilePath(tempFile.getParent()));
            Uri folderUri = DocumentFileManager.resolveFileUri(context, localFile, tempFile.getName());

            // Mode "wa" appends, so a rerun keeps the bytes already written.
            bucketOutputStream = context.getContentResolver().openOutputStream(folderUri, "wa");
            sink = Okio.sink(bucketOutputStream);

            bufferedSink = Okio.buffer(sink);

            while (currentChunk < mDownloadTask.getChunkCount()) {
                // The loop waits in 500 ms steps and does not exit by itself; only an interrupt
                // during sleep ends the wait early.
                if (currentChunk > maxChunkIndex) {
                    Thread.sleep(500);
                    continue;
                }

                chunkBaseOffset = mDownloadTask.getTimestamp() * currentChunk;

                final String requestUrl = ApiConfig.DOWNLOAD_URL.REPOSITORY_MASSIVE_DOWNLOAD.getURL(
                    mDownloadTask.getSourcePath(), mDownloadTask.getRemotePath(),
                    String.valueOf(currentChunk));
                request = UpDownloadApi.requestGet(requestUrl, null);

                if (mOkHttpClient == null) {
                    mOkHttpClient = makeOkHttpClientBuilder()
                        .addNetworkInterceptor(this::wrapWithProgress)
                        .build();
                }

                call = mOkHttpClient.newCall(request);
                response = call.execute();
                if (!response.isSuccessful()) {
                    // The server's error body is read to pick the task's error code before
                    // failing.
                    mErrorCode = ErrorCodeMapper.resolveServerErrorCode(response, response.body().string());
                    throw new IOException("Unexpected code " + response);
                }

                long contentLength = DocumentFileHelper.length(context, tempFile);
                // bytes of this chunk already in the temp file are skipped so the download resumes
                long offset = contentLength - mDownloadTask.getTimestamp() * currentChunk;

                bufferedSource = response.body().source();
                // Example: with getTimestamp() of 1000, chunk 2 and a 2300-byte temp file, 300
                // bytes are skipped; a shorter file gives a negative offset, which is clamped to
                // 0.
                bufferedSource.skip(Math.max(offset, 0));

                bufferedSink.writeAll(bufferedSource);

                // The chunk is recorded as done before the event fires, so a later run resumes
                // after it.
                mDownloadTask.setErrorCode(currentChunk);

                // Each chunk's call and response are released here, so the finally block only has
                // to release the last one.
                cancel(call);
                closeQuietly(bufferedSource, response);

                mDownloadTask.getEventManager().fireCompletedChunk(mDownloadTask.getType(), mDownloadTask.getRemoteId(),
                    mDownloadTask.getToken(), mDownloadTask.getBucketName(), mDownloadTask.getFileName(),
                    currentChunk, -1L);

                currentChunk++;
            }

            // Flushes and closes the sink before the move, so the moved file holds every chunk.
            bufferedSink.close();

            downloadFile = moveTo(tempFile);
            needDeleteTempFile = true;

            // the file is already complete here, so an interrupt still ends as completed
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
        } catch (InterruptedException | InterruptedIOException e) {
            mErrorCode = 1006;
        } catch (Exception e) {
            mErrorCode = findErrorCode(mErrorCode, e, isMountedStorage());
            checkSDCardUnmountError();
        } finally {
            cancel(call);
            closeQuietly(bufferedSource, response, bufferedSink, sink, bucketOutputStream);
            DocumentFileHelper.deleteFile(context, needDeleteTempFile ? tempFile : downloadFile);
            // The reservation is released on every outcome, success or failure.
            StatusConfig.addReservedStorage(-mDownloadingFileSize);
            mDownloadTask.updateStatus(needDeleteTempFile ? HTTP_STATE_COMPLETED : HTTP_STATE_FAILED,
                    needDeleteTempFile ? -1 : mErrorCode);
            mDownloadTask.setThread(null);
            // Clears any pending interrupt so it does not carry over to later work on this thread.
            Thread.interrupted();
        }
    }
}
