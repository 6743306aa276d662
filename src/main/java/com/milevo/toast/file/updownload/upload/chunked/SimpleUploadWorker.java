/*
 * Uploads one file for an upload task into a repository target folder on the calling thread,
 * reporting throttled progress through an OkHttp interceptor. run() validates the target folder
 * and the size limit, sends the request, and stores the response's fileId as the task's cache key.
 * Only after that id is read does the task count as completed. The finally block always sets state
 * 1 or 3 on the task and clears the thread's interrupt flag.
 */
package com.milevo.toast.file.updownload.upload.chunked;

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
import java.io.InterruptedIOException;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 저장소(repository)에 파일 업로드 시 동작하는 Runnable.
 */
public class SimpleUploadWorker extends BaseUploadRunnable {

    /**
     * Decimal format for progress ratios, set in run() from the total size before the request is
     * built and read by the listener.
     */
    private String progressFormat;

    /**
     * Fires at most one event per 200 ms, and mRatio keeps only fired values, which is why run()
     * may force a final 100% event.
     */
    private final ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(long bytesRead, long contentLength, long speed) {
            float ratio = FormatUtils.formatCappedRatio(progressFormat, (float) bytesRead / contentLength);
            boolean isFire = (System.currentTimeMillis() - mLastFireTimestamp) > 200L;
            if (isFire) {
                mLastFireTimestamp = System.currentTimeMillis();
                mRatio = ratio;
                mUploadTask.getEventManager().fireProgressEvent(mUploadTask.getSavePath(), mUploadTask.getSourcePath(), mUploadTask.getFileName(), ratio);
            }
        }
    };

    /**
     * 생성자.
     *
     * @param task Upload task.
     */
    public SimpleUploadWorker(UploadTaskMethods task) {
        super(task);
    }

    /**
     * OkHttpClient 에서 업로드 할 때 상태 (진행율)을 이벤트로 전달하기 위해 OkHttp Interceptor.
     */
    private Response interceptWithProgress(Interceptor.Chain chain) throws IOException {
        // Requests without a body proceed untouched; otherwise the body is wrapped in a
        // ProgressRequestBody that reports to progressListener.
        Request original = chain.request();
        if (original.body() == null) {
            return chain.proceed(original);
        }

        Request request = original.newBuilder()
                .method(original.method(), new ProgressRequestBody(original.body(), progressListener))
                .build();
        return chain.proceed(request);
    }

    @Override
    public void run() {
        mUploadTask.setThread(Thread.currentThread());
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        recyle();

        Call call = null;
        Request request;

        String fileId = null;
        Response response = null;

        try {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            findFile();

            // A null target folder fails with 923 before any request is built.
            if (mUploadTask.getTargetFolder() == null) {
                mErrorCode = 923;
                throw new IOException("REPOSITORY MAKE ERROR");
            }

            // Equal sizes pass: a limit of 10485760 with a total of 10485760 uploads, while a
            // total one byte larger fails with 911.
            if (mUploadTask.getLimitSize() < mUploadTask.getTotalSize()) {
                mErrorCode = 911;
                throw new IOException("EXCEED_FILE_SIZE_ERROR");
            }

            mUploadTask.setStatus(0, -1);
            // No storage check, temporary copy or network reservation is done here; the request is
            // built from the task's uri and target folder.
            request = UpDownloadApi.repositoryUpload(context, uri, mUploadTask.getFileName(), mFile.length(), mUploadTask.getTargetFolder());

            progressFormat = mUploadTask.getTotalSize() > 3145728L ? "%.2f" : "%.1f";

            if (mOkHttpClient == null) {
                mOkHttpClient = makeOkHttpClientBuilder()
                        .addInterceptor(chain -> interceptWithProgress(chain))
                        .build();
            }

            call = mOkHttpClient.newCall(request);
            response = call.execute();

            // The body is read before checking the status so the server's JSON can be mapped to an
            // error code.
            String jsonString = response.body().string();
            if (!response.isSuccessful()) {
                mErrorCode = ErrorCodeMapper.resolveServerErrorCode(response, jsonString);
                throw new IOException("Unexpected code " + response);
            }

            /* 100% 상태를 송출하기 위하여 Progress 이벤트를 강제로 발생 시킨다. */
            if (mRatio < 1) {
                mUploadTask.getEventManager().fireProgressEvent(mUploadTask.getSavePath(), mUploadTask.getSourcePath(), mUploadTask.getFileName(), 1);
            }

            try {
                JSONObject obj = new JSONObject(jsonString);
                JSONObject bodyObj = obj.getJSONObject("body");

                fileId = bodyObj.getString("fileId");
                // the task's cache key becomes the record's fileId at COMPLETE, which the finish message names
                mUploadTask.setCacheKey(fileId);
                // Completion is set only after fileId is read, so a missing body or fileId leaves
                // the task failed, with 933 as the starting code for findErrorCode.
                mIsCompleted = true;

            } catch (JSONException | JsonParseException e) {
                mErrorCode = 933;
                throw new IOException("JSON_PARSE_ERROR");
            }

        } catch (InterruptedIOException | InterruptedException e) {
            mErrorCode = 1006;

        } catch (IOException e) {
            mErrorCode = findErrorCode(mErrorCode, e);
            checkSDCardUnmountError();

        } catch (Exception e) {
            // Exceptions that are not IOExceptions are only logged, and mErrorCode keeps whatever
            // value it already had.
            BaseLog.d("Exception: " + e);

        } finally {
            cancel(call);
            IoUtils.closeQuietly(response);

            final int taskState = mIsCompleted ? 1 : 3;
            final int errorCode = mIsCompleted ? -1 : mErrorCode;
            mUploadTask.setStatus(taskState, errorCode);

            mUploadTask.setThread(null);
            // Clears any pending interrupt so it does not carry over to whatever runs next on this
            // thread.
            Thread.interrupted();
        }
    }
}
