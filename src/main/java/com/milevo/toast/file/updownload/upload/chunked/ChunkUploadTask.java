/*
 * Uploads one file to a repository in chunks on the calling thread. If the task has no target name
 * yet, a start request first obtains a file id. Chunks are then sent from the index after the
 * stored retry count up to the chunk count minus one. Each successful chunk updates the retry
 * count, so a later run resumes after it. A network interceptor wraps each chunk body to report
 * throttled progress. The finally block always writes the final status and error code back to the
 * task.
 */
package com.milevo.toast.file.updownload.upload.chunked;

import android.os.Process;

import com.google.gson.JsonParseException;
import com.milevo.toast.file.common.util.FormatUtils;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.network.error.ErrorCodeMapper;
import com.milevo.toast.file.updownload.progress.ProgressListener;
import com.milevo.toast.file.updownload.progress.ProgressRequestBody;
import com.milevo.toast.file.updownload.progress.UpDownloadApi;
import com.milevo.toast.file.updownload.upload.BaseUploadRunnable;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChunkUploadTask extends BaseUploadRunnable {

    public ChunkUploadTask(UploadTaskMethods uploadTaskMethods) {
        super(uploadTaskMethods);
    }

    /**
     * Byte offset of the chunk being sent, added to the bytes read so that progress covers the
     * whole file. It is reset by recyle.
     */
    private long chunkOffset;

    private final ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(long bytesRead, long contentLength, long item) {
            // Example: chunk size 1000 at index 2 gives offset 2000, so 500 bytes read of a
            // 10000-byte file gives 0.25.
            float currentRatio = FormatUtils.formatCappedRatio("%.2f", (float)(bytesRead + chunkOffset) / mUploadTask.getTotalSize());

            // Fires at most once per 200 ms, and mRatio only changes when an event fires.
            if ((System.currentTimeMillis() - mLastFireTimestamp) > 200L) {
                mLastFireTimestamp = System.currentTimeMillis();
                mRatio = currentRatio;
                mUploadTask.getEventManager().fireProgressEvent(mUploadTask.getSavePath(), mUploadTask.getSourcePath(), mUploadTask.getFileName(), currentRatio);
            }
        }
    };

    // Wraps the request body so that upload progress is reported
    private Response interceptRequest(Interceptor.Chain chain) throws IOException {
        // Only mOkHttpClient registers this, so chunk uploads report progress but the JSON start
        // request does not. Requests without a body pass through unchanged.
        Response response = null;
        Request request = chain.request();
        if (null == request.body()) {
            response = chain.proceed(request);
        } else {
            Request reqaustBuilder = request.newBuilder()
                    .method(request.method(), new ProgressRequestBody(request.body(), progressListener))
                    .build();
            response = chain.proceed(reqaustBuilder);
        }

        return response;
    }

    @Override
    protected void recyle() {
        super.recyle();

        // Clears the offset so a rerun does not start from the last run's position.
        chunkOffset = 0;
    }

    @Override
    public void run() {
        Response response = null;
        Call call = null;
        InputStream input = null;

        mUploadTask.setThread(Thread.currentThread());
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Resets the state inherited from the base class as well as the offset before any check
        // runs.
        recyle();

        try {
            // Checking clears the flag, and an interrupt before any work ends as error 1006.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            findFile();

            // A missing target folder is reported as 923 before the size limit is checked, which
            // gives 911.
            if (null == mUploadTask.getTargetFolder()) {
                mErrorCode = 923;
                throw new IOException("REPOSITORY MAKE ERROR");
            } else if (mUploadTask.getLimitSize() < mUploadTask.getTotalSize()) {
                mErrorCode = 911;
                throw new IOException("EXCEED_FILE_SIZE_ERROR");
            }

            // Start a new massive upload when there is no upload id yet
            if (null == mUploadTask.getTargetName()) {
                // The response must hold "body.fileId", which is stored as the target name and
                // used for every chunk below.
                Request request = UpDownloadApi.repositoryStartMassiveUpload(
                        mUploadTask.getGson(), mUploadTask.getFileName(), mUploadTask.getTargetFolder(),
                        mUploadTask.getTotalSize(), mUploadTask.getChunkCount());

                if (null == mOkHttpClientForJson) {
                    mOkHttpClientForJson = makeOkHttpClient();
                }

                call = mOkHttpClientForJson.newCall(request);
                response = call.execute();

                input = null;

                // The body is read before the success check, so the error mapping below can use
                // it.
                String bodyString = response.body().string();

                if (response.isSuccessful()) {
                    try {
                        JSONObject obj = new JSONObject(bodyString);

                        JSONObject chunk = obj.getJSONObject("body");
                        String uploadId = chunk.getString("fileId");

                        mUploadTask.setTargetName(uploadId);

                        // Closed at once because the same variables are reused for the chunk
                        // calls; finally closes them again.
                        cancel(call);
                        IoUtils.closeQuietly(response);
                    } catch (JsonParseException | JSONException e) {
                        mErrorCode = 933;
                        throw new IOException("JSON_PARSE_ERROR");
                    }
                } else {
                    final int code = response.code();

                    // Status 400 or 500 clears the target name, so the next run sends a new start
                    // request instead of reusing this id.
                    if (code == Integer.parseInt("400") || code == Integer.parseInt("500")) {
                        mUploadTask.setTargetName(null);
                    }
                    mErrorCode = ErrorCodeMapper.resolveServerErrorCode(response, bodyString);
                    throw new IOException("Unexpected code " + response);
                }
            }

            // Status 0 with no error code is set only once a target name exists.
            mUploadTask.setStatus(0, -1);

            // Continue after the last chunk that was uploaded
            for (int i = mUploadTask.getRetryCount() + 1; i < mUploadTask.getChunkCount(); i++) {
                // Example: with a retry count of 2 and a chunk count of 5, only chunks 3 and 4 are
                // sent.
                chunkOffset = i * mUploadTask.getChunkSize();

                // A fresh stream is opened from the uri for every chunk, and the request gets the
                // full file length together with the index and chunk size.
                input = context.getContentResolver().openInputStream(uri);

                Request request = UpDownloadApi.repositoryMassiveUpload(
                        input, mFile.length(), mUploadTask.getTargetFolder(), mUploadTask.getTargetName(),
                        i, mUploadTask.getChunkSize());

                if (null == mOkHttpClient) {
                    mOkHttpClient = makeOkHttpClientBuilder()
                            .addNetworkInterceptor(this::interceptRequest)
                            .build();
                }

                call = mOkHttpClient.newCall(request);
                response = call.execute();

                String bodyString = response.body().string();

                if (response.isSuccessful()) {
                    // Stored before the completed-chunk event, so an interrupt after this point
                    // resumes at the next index.
                    mUploadTask.setRetryCount(i);
                    cancel(call);
                    IoUtils.closeQuietly(response);
                } else {
                    final int code = response.code();

                    if (code == Integer.parseInt("400") || code == Integer.parseInt("500")) {
                        mUploadTask.setTargetName(null);
                    }
                    mErrorCode = ErrorCodeMapper.resolveServerErrorCode(response, bodyString);
                    throw new IOException("Unexpected code " + response);
                }

                mUploadTask.getEventManager().fireCompletedChunk(mUploadTask.getType(), mUploadTask.getAuthToken(), mUploadTask.getSavePath(), mUploadTask.getSourcePath(), mUploadTask.getFileName(), i, -1L);
            }

            // Reached when every remaining chunk succeeded, and also when the loop had no chunks
            // left to send.
            mIsCompleted = true;

        } catch (InterruptedIOException | InterruptedException e) {
            // An interrupt overrides any code set earlier.
            mErrorCode = 1006;
        } catch (IOException e) {
            // The code set before the throw is passed in, so specific codes such as 911 or 933
            // reach findErrorCode.
            mErrorCode = findErrorCode(mErrorCode, e);
            checkSDCardUnmountError();
        } catch (Exception e) {
            // Other exceptions are only logged, so the final status is 3 with whatever error code
            // was last set.
            BaseLog.d("Exception: " + e);
        } finally {
            cancel(call);
            IoUtils.closeQuietly(response);
            IoUtils.closeQuietly(input);

            // Success writes 1 with no error code; any failure writes 3 with mErrorCode.
            mUploadTask.setStatus(mIsCompleted ? 1 : 3, mIsCompleted ? -1 : mErrorCode);

            mUploadTask.setThread(null);
            // Clears any pending interrupt so it does not carry over into the thread's next work.
            Thread.interrupted();
        }
    }
}
