/*
 * Uploads one file for an upload task through the meta data API on the calling thread, reporting
 * progress and the final state back to the task. run() checks the file and storage, may make a
 * temporary copy, builds the request, and sends it through a lazily built OkHttp client. That
 * client's interceptor wraps the body so progressListener can fire throttled progress events. A
 * successful response is parsed into a MetaObject whose name and id are stored on the task, and
 * every exit ends in the finally block, which releases resources and sets state 1 on completion or
 * 3 with an error code.
 */
package com.milevo.toast.file.updownload.upload.chunked;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.FormatUtils;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.network.error.ErrorCodeMapper;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.UriPathResolver;
import com.milevo.toast.file.updownload.progress.ProgressListener;
import com.milevo.toast.file.updownload.progress.ProgressRequestBody;
import com.milevo.toast.file.updownload.progress.UpDownloadApi;
import com.milevo.toast.file.updownload.upload.BaseUploadRunnable;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 메타 데이터 API 를 통해 파일 업로드 시 동작하는 Runnable.
 */
public class MetaUploadWorker extends BaseUploadRunnable {

    /**
     * Number format for progress ratios, chosen in run() before the request is sent and read by
     * the listener on each progress callback.
     */
    private String progressFormat;

    /**
     * Events are throttled to one per 200 ms, and mRatio only records ratios that were actually
     * fired, so it can stay below 1 after the last callback.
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
    public MetaUploadWorker(UploadTaskMethods task) {
        super(task);
    }

    /**
     * OkHttpClient 에서 업로드 할 때 상태 (진행율)을 이벤트로 전달하기 위해 OkHttp Interceptor.
     */
    private Response interceptWithProgress(Interceptor.Chain chain) throws IOException {
        // Requests without a body pass through unchanged; others are rebuilt with the same method
        // and the original body wrapped in a ProgressRequestBody that reports to progressListener.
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

        final long startTime = System.currentTimeMillis();

        String path = null;
        Response response = null;

        int priorState = 0;
        int errorCode = -1;
        try {
            // An interrupt raised before any work starts takes the same catch as one during the
            // upload and ends with error 1006.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            findFile();
            checkDriveLeftStorage();
            mUploadTask.setStatus(0, -1);

            if (!AppPreferences.isImageOriginalUpload()) {
                path = mUploadTask.isContentUri() ? UriPathResolver.createTempFileFromUri(uri, mUploadTask.getFileName())
                        : UriPathResolver.createTempFileFromPath(mFilePath);
            }

            // A non-null path means a temporary file was created from the uri or mFilePath; that
            // file is uploaded instead of the uri-based request and is deleted in finally.
            final boolean isOriginFile = path != null;
            // Override is requested if the task is a remote one or the rename-duplicate
            // preference is on.
            boolean isOverride = mUploadTask.isRemote() || AppPreferences.isRenameDuplicateFile();

            if (isOriginFile) {
                request = UpDownloadApi.uploadFile(path, mUploadTask.getUploadName(), isOverride, mUploadTask.getUploadUrl());
            } else {
                request = UpDownloadApi.upload(context, uri, mUploadTask.getFileName(),
                        mFile.length(), mFile.lastModified(), mUploadTask.getUploadName(), isOverride, mUploadTask.getUploadUrl());
            }

            // Totals above 3145728 bytes get two decimals, so a 10 MB file reports a ratio like
            // 0.37 where a 1 MB file reports 0.4.
            progressFormat = mUploadTask.getTotalSize() > 3145728L ? "%.2f" : "%.1f";

            // The client is built once per worker and reused on later runs, with its interceptor
            // sending every request through interceptWithProgress.
            if (mOkHttpClient == null) {
                mOkHttpClient = makeOkHttpClientBuilder()
                        .addInterceptor(chain -> interceptWithProgress(chain))
                        .build();
            }

            call = mOkHttpClient.newCall(request);
            response = call.execute();

            // The body is read before the status check so a failing response's JSON can go to the
            // error mapper; the IOException thrown next reaches the generic catch and
            // findErrorCode.
            final String jsonString = response.body() != null ? response.body().string() : null;
            if (!response.isSuccessful()) {
                mErrorCode = ErrorCodeMapper.resolveServerErrorDetail(response, jsonString);
                throw new IOException("Unexpected code " + response);
            }

            /* 100% 상태를 송출하기 위하여 Progress 이벤트를 강제로 발생 시킨다. */
            if (mRatio < 1) {
                mUploadTask.getEventManager().fireProgressEvent(mUploadTask.getSavePath(), mUploadTask.getSourcePath(), mUploadTask.getFileName(), 1);
            }

            // This is set before parsing and cleared again if the response body cannot be parsed.
            mIsCompleted = true;
            try {
                JSONObject bodyObject = new JSONObject(jsonString).getJSONObject("body");
                Type type = new TypeToken<MetaObject>() {
                }.getType();

                MetaObject object = (MetaObject) mUploadTask.getGson().fromJson(bodyObject.toString(), type);
                mUploadTask.setTargetName(object.getObjectName());
                mUploadTask.setCacheKey(object.getObjectId());
                final long processTime = System.currentTimeMillis() - startTime;

                // 목표: 최소 3초의 텀을 보장한다.
                long delay = (processTime < 3000) ? (3000 - (int) processTime) : 0;
                // With the lower bound the wait is 3000 minus the elapsed time but never under one
                // second: 1200 ms elapsed gives 1800, 2500 gives 1000, 5000 gives 1000.
                delay = Math.max(delay, 1000);

                // Remote uploads skip the wait. An interrupt during the sleep is caught as
                // InterruptedException and sets 1006.
                Thread.sleep(mUploadTask.isRemote() ? 0 : delay);

            } catch (JSONException | JsonParseException e) {
                // Completion is revoked so the finally block reports state 3; the 933 set here is
                // then passed to findErrorCode by the generic catch.
                mIsCompleted = false;
                mErrorCode = 933;
                throw new IOException("JSON_PARSE_ERROR");
            }

        } catch (InterruptedIOException | InterruptedException e) {
            mErrorCode = 1006;

        } catch (Exception e) {
            mErrorCode = findErrorCode(mErrorCode, e);
            checkSDCardUnmountError();

        } finally {
            // The call is cancelled, the response closed and the mUploadingFileSize network
            // reservation returned on every exit, including failures before the request was built.
            cancel(call);
            IoUtils.closeQuietly(response);
            StatusConfig.addReservedNetwork(-mUploadingFileSize);
            PathUtils.deleteFile(path);

            // Because mIsCompleted is set before the sleep, an interrupt during the sleep still
            // ends in state 1 with error -1 and the 1006 is not reported.
            priorState = mIsCompleted ? 1 : 3;
            errorCode = mIsCompleted ? -1 : mErrorCode;
            mUploadTask.setStatus(priorState, errorCode);
            mUploadTask.setThread(null);
        }
    }
}
