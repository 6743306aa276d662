/*
 * Uploads one file in chunks through a server session that can be resumed. run() opens a session
 * when the task has none, posts each chunk after the last one recorded, ends the session to get a
 * job id, then polls until a completion message for that job arrives. The message comes through
 * EventBus on a background thread in onMessageEvent, which stores the result on the task and sets
 * mIsCompleted, the flag run() waits on. The task's retry count holds the index of the last
 * completed chunk, and resetUploadState clears it together with the session and job ids.
 */
package com.milevo.toast.file.updownload.upload.chunked;

import android.os.Process;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.util.FormatUtils;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.model.asyncjob.Job;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.network.error.ErrorCodeMapper;
import com.milevo.toast.file.rtcs.RtcsClient;
import com.milevo.toast.file.rtcs.RtcsEvent;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.progress.ProgressListener;
import com.milevo.toast.file.updownload.progress.ProgressRequestBody;
import com.milevo.toast.file.updownload.progress.UpDownloadApi;
import com.milevo.toast.file.updownload.upload.BaseUploadRunnable;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.lang.reflect.Type;
import java.net.URLDecoder;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ChunkedUploadRunnable extends BaseUploadRunnable {
    /**
     * Byte offset of the chunk being sent, set before each chunk request; the progress listener
     * adds it to its own byte count so the ratio covers the whole file rather than one chunk.
     */
    private long mChunkOffset;
    /**
     * Set by run()'s catch blocks or by onMessageEvent; both finally blocks read it to choose the
     * reset and the final status.
     */
    private boolean mFailed;

    private final ProgressListener mProgressListener = new ProgressListener() {
        @Override
        public void onProgress(long byteWritten, long byteTotal, long totalRead) {
            // Example: chunk size 10 MB, chunk index 2 (offset 20 MB), 5 MB written of a 40 MB
            // file gives (5 + 20) / 40 = 0.625, passed to formatCappedRatio with the pattern
            // "%.2f".
            float newProgressRatio = FormatUtils.formatCappedRatio("%.2f", (float) (byteWritten + mChunkOffset) / mUploadTask.getTotalSize());
            // Events go out only when more than 200 ms have passed since the last one; skipped
            // values also leave mRatio unchanged.
            boolean fire = System.currentTimeMillis() - mLastFireTimestamp > 200L;
            if (fire) {
                mLastFireTimestamp = System.currentTimeMillis();
                mRatio = newProgressRatio;
                mUploadTask.getEventManager().fireProgressEvent(mUploadTask.getDriveId(), mUploadTask.getSourcePath(), mUploadTask.getFileName(), newProgressRatio);
            }
        }
    };

    public ChunkedUploadRunnable(UploadTaskMethods taskMethods) {
        super(taskMethods);
    }

    /**
     * Runs on an EventBus background thread while run() polls, so mFailed, mErrorCode and
     * mIsCompleted are shared between the two threads.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(final RtcsEvent event) {
        final RtcsEvent.TYPE eventType = event.type;
        final String message = event.message;
        if (eventType == RtcsEvent.TYPE.COMPLETE_MESSAGE) {
            boolean ownJob = false;
            try {
                // The payload is URL-encoded JSON carrying a "job" object and a "result" object.
                final String remote = URLDecoder.decode(message, "utf-8");
                final JSONObject jsonObject = new JSONObject(remote);
                final JSONObject remoteJob = jsonObject.getJSONObject("job");
                final Type jobType = new TypeToken<Job>(){}.getType();
                final Job job = mUploadTask.getGson().fromJson(remoteJob.toString(), jobType);

                // A message for another job leaves ownJob false, so it ends the wait only if it
                // fails to parse and sets mFailed.
                if (job.getId().equals(mUploadTask.getParentId())) {
                    final JSONObject remoteResult = jsonObject.getJSONObject("result");
                    final String resultCode = remoteResult.getString("resultCode");
                    // Only the string "0" counts as success; any other code goes to
                    // ErrorCodeMapper.
                    final boolean isSuccess = resultCode.equals("0");

                    if (!isSuccess) {
                        // 실패
                        mErrorCode = ErrorCodeMapper.getDetailedCodeFromMessage(resultCode, null);
                    } else {
                        // 성공
                        final JSONObject remoteMetaData = remoteResult.getJSONObject("metaData");
                        final Type metaObjectType = new TypeToken<MetaObject>(){}.getType();
                        final MetaObject metaObject = mUploadTask.getGson().fromJson(remoteMetaData.toString(), metaObjectType);

                        // Cache Key 설정
                        mUploadTask.setCacheKey(metaObject.getObjectName());
                        // Socket ID 설정
                        mUploadTask.setSocketId(metaObject.getObjectId());
                    }
                    // Clears mFailed again after a success.
                    mFailed = !isSuccess;
                    ownJob = true;
                }
            } catch (Exception e) {
                BaseLog.d("MassiveUpload-COMPLETE_MESSAGE: " + e);
                mFailed = true;
            } finally {
                // A failure resets the session so the next run starts over, with 910 used when no
                // specific code was set.
                if (mFailed) {
                    resetUploadState();
                    if (mErrorCode == -1) mErrorCode = 910;
                }
                // The polling loop in run() exits once this flag is true.
                if (ownJob || mFailed) mIsCompleted = true;
            }
        }
    }

    @Override
    protected void recyle() {
        super.recyle();

        mChunkOffset = 0L;
        mFailed = false;
        mErrorCode = -1;
    }

    @Override
    public void run() {
        mUploadTask.setThread(Thread.currentThread());
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        Call call = null;
        Response response = null;
        InputStream inputStream = null;

        recyle();
        // The retry count holds the last completed chunk index, or -1 after a reset: 3 resumes at
        // chunk 4, and -1 starts at chunk 0.
        int index = mUploadTask.getRetryCount() + 1;

        try {
            // Thread.interrupted() also clears the flag before the exception is thrown.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            findFile();
            checkDriveLeftStorage();

            mUploadTask.setStatus(0, -1);

            // A stored session id is reused, so a rerun skips this request and resumes chunk
            // posting.
            if (mUploadTask.getSessionId() == null) {
                // Content URIs send no last-modified time; plain files send their timestamp in ISO
                // format with zone.
                String lastModifiedDateStr = mUploadTask.isContentUri() ? null : DateTimeFormats.formatIsoDateTimeWithZone(
                        mFile.lastModified());
                boolean overwrite = AppPreferences.isRenameDuplicateFile();
                // 대용량 업로드 세션 생성 요청
                final Request request = UpDownloadApi.startMassiveUpload(mUploadTask.getGson(), mUploadTask.getFileName(),
                        mUploadingFileSize, lastModifiedDateStr, mUploadTask.getUploadName(), overwrite,
                        mUploadTask.getUploadUrl());
                if (mOkHttpClientForJson == null) {
                    mOkHttpClientForJson = makeOkHttpClient();
                }
                call = mOkHttpClientForJson.newCall(request);
                response = call.execute();

                // The body is read before the status check so the error mapper can use it.
                String bodyString = response.body().string();

                if (!response.isSuccessful()) {
                    mErrorCode = ErrorCodeMapper.resolveServerErrorDetail(response, bodyString);
                    cancel(call);
                    IoUtils.closeQuietly(response);
                    throw new IOException("Unexpected code " + response);
                }

                // A missing or malformed body.sessionId maps to 933; the finally block closes the
                // response on both paths.
                try {
                    final JSONObject base = new JSONObject(bodyString);
                    final JSONObject body = base.getJSONObject("body");
                    final String sessionId = body.getString("sessionId");
                    mUploadTask.setSessionId(sessionId);
                } catch (JSONException | JsonParseException e) {
                    mErrorCode = 933;
                    throw new IOException("JSON_PARSE_ERROR");
                } finally {
                    cancel(call);
                    IoUtils.closeQuietly(response);
                }
            }

            do {
                // With a chunk count of 4 the loop sends indices 0 to 3 and stops at 4; a resume
                // index already at or past the count goes straight to the end request.
                if (index >= mUploadTask.getChunkCount()) {
                    break;
                }
                mChunkOffset = index * mUploadTask.getChunkSize();

                final MediaType mediaType;
                if (!mUploadTask.isContentUri()) {
                    mediaType = UpDownloadApi.mediaTypeFromPath(mFilePath);
                } else {
                    mediaType = UpDownloadApi.mediaTypeFromUri(uri);
                }

                // A new stream is opened for every chunk and passed with the total size, index and
                // chunk size to build that chunk's request.
                inputStream = context.getContentResolver().openInputStream(uri);
                // 청크 업로드 요청
                final Request request = UpDownloadApi.uploadMassiveChunk(inputStream, mediaType, mUploadingFileSize, mUploadTask.getSessionId(), index, mUploadTask.getChunkSize(), mUploadTask.getUploadUrl());

                // Built once and reused; only this client carries the progress interceptor, so
                // session and end requests report no progress.
                if (mOkHttpClient == null) {
                    final OkHttpClient.Builder clientBuilder = makeOkHttpClientBuilder();

                    final Interceptor interceptor = chain -> interceptWithProgress(chain);
                    clientBuilder.addNetworkInterceptor(interceptor);

                    mOkHttpClient = clientBuilder.build();
                }

                call = mOkHttpClient.newCall(request);
                response = call.execute();

                String bodyString = response.body().string();

                if (!response.isSuccessful()) {
                    final int code = response.code();

                    // A 400 or 500 discards the session and index so the next run starts fresh;
                    // other failures keep them for a resume.
                    if (code == Integer.parseInt("400") || code == Integer.parseInt("500")) {
                        resetUploadState();
                    }

                    mErrorCode = ErrorCodeMapper.resolveServerErrorDetail(response, bodyString);
                    cancel(call);
                    IoUtils.closeQuietly(response);
                    throw new IOException("Unexpected code " + response);
                }

                // Recorded only after a successful response, so a failed chunk is sent again on
                // the next run.
                mUploadTask.setRetryCount(index); // 완료된 청크 인덱스 기록
                cancel(call);
                IoUtils.closeQuietly(response);

                // Remote tasks also get an event for each completed chunk.
                if (mUploadTask.isRemote()) {
                    mUploadTask.getEventManager().fireCompletedChunk(mUploadTask.getType(), mUploadTask.getSessionId(), mUploadTask.getDriveId(), mUploadTask.getSourcePath(), mUploadTask.getFileName(), index, -1L);
                }
                index++;
            } while (true);

            // 청크 종료 요청
            final Request request = UpDownloadApi.endMassiveUpload(mUploadTask.getGson(), mUploadTask.getSessionId(), mUploadTask.getUploadUrl());
            if (mOkHttpClientForJson == null) {
                mOkHttpClientForJson = makeOkHttpClient();
            }
            call = mOkHttpClientForJson.newCall(request);
            response = call.execute();

            String bodyString = response.body().string();

            if (!response.isSuccessful()) {
                final int code = response.code();

                if (code == Integer.parseInt("400") || code == Integer.parseInt("500")) {
                    resetUploadState();
                }
                mErrorCode = ErrorCodeMapper.resolveServerErrorDetail(response, bodyString);
                throw new IOException("Unexpected code " + response);
            }

            // The jobId becomes the parent id that onMessageEvent compares against incoming jobs.
            try {
                final JSONObject base = new JSONObject(bodyString);
                final JSONObject body = base.getJSONObject("body");
                final String jobId = body.getString("jobId");
                mUploadTask.setParentId(jobId);
            } catch (JSONException | JsonParseException e) {
                mErrorCode = 933;
                throw new IOException("JSON_PARSE_ERROR");
            }

            mUploadTask.setStatus(4, -1);

            // The completion result only arrives as a socket message, so without a connection the
            // wait could not end; this fails with 909.
            if (!RtcsClient.getInstance().isSocketConnected()) {
                // 소켓 연결에 실패하였을 때
                mErrorCode = 909;
                throw new IOException("RTCS_CONNECTION_ERROR");
            }
            // Registered only after the parent id is set, so incoming messages can be matched to
            // this job.
            EventBus.getDefault().register(this);

            // Polls every 500 ms; an interrupt ends the wait through the exception below.
            while (!mIsCompleted) {
                // 메세지 도착시까지 대기
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                Thread.sleep(500L);
            }
        } catch (InterruptedIOException | InterruptedException ie) {
            // 쓰레드가 중단되었을 때
            mErrorCode = 1006;
            // Interrupted I/O and interrupted sleeps both map to 1006.
            mFailed = true;
        } catch (Exception e) {
            mFailed = true;
            // findErrorCode receives any code already set along with the exception.
            mErrorCode = findErrorCode(mErrorCode, e);
            checkSDCardUnmountError();
        } finally {
            cancel(call);
            IoUtils.closeQuietly(response);
            IoUtils.closeQuietly(inputStream);
            // Releases this file's reservation by adding its size as a negative amount.
            StatusConfig.addReservedNetwork(-mUploadingFileSize);

            // Early failures never registered, so unregistering is guarded.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }

            if (mFailed) {
                // A task that is not chunkable and has no job id also loses its session and chunk
                // index; a chunkable task keeps them for a resume.
                if (!mUploadTask.isChunkable() && mUploadTask.getParentId() == null) {
                    mUploadTask.setRetryCount(-1);
                    mUploadTask.setSessionId(null);
                }
                // 5 once the end request has produced a job id, otherwise 3.
                mUploadTask.setStatus(mUploadTask.getParentId() == null ? 3 : 5, mErrorCode);
                mUploadTask.setThread(null);
                // Clears any pending interrupt so it does not carry over to later work on this
                // thread.
                Thread.interrupted();
            } else {
                mUploadTask.setStatus(1, -1);
                mUploadTask.setThread(null);
                Thread.interrupted();
            }
        }
    }

    /**
     * Requests without a body pass through unchanged; others get a progress-reporting body under
     * the same method.
     */
    private Response interceptWithProgress(final Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if (request.body() == null) {
            return chain.proceed(request);
        }

        final ProgressRequestBody body = new ProgressRequestBody(request.body(), mProgressListener);
        request = request.newBuilder().method(request.method(), body).build();

        return chain.proceed(request);
    }

    /**
     * With the retry count at -1, the next run computes index 0 and, with no session id, opens a
     * new session.
     */
    private void resetUploadState() {
        mUploadTask.setParentId(null);
        mUploadTask.setSessionId(null);
        mUploadTask.setRetryCount(-1);
    }
}
