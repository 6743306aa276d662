/*
 * Uploads a whole document in one request on a background thread. The server's "body.fileId" is
 * stored on the host as the save path. Progress is reported through host.updateStatus: 0 before
 * sending, then 1 on success or 3 with an error code. Unlike the chunked task, a failure leaves
 * the host's save path as it was.
 */
package com.milevo.toast.file.updownload.upload.task;

import android.os.Process;

import com.google.gson.JsonParseException;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.network.error.ErrorCodeMapper;
import com.milevo.toast.file.updownload.progress.ProgressRequestBody;
import com.milevo.toast.file.updownload.progress.UpDownloadApi;
import com.milevo.toast.file.updownload.remoteupload2.DocumentFileTask;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.IOException;
import java.io.InterruptedIOException;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleUploadTask extends DocumentFileTask {

    public SingleUploadTask(DocumentFileTask.TaskHost host) {
        super(host);
    }

    @Override
    public void run() {
        host.setThread(Thread.currentThread());
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        recyle();
        Response response = null;
        Call call = null;
        try {
            // A pending interrupt is treated as a user stop (code 1006), and the check also clears
            // the flag.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            findFile();

            // Fails with code 911 when the host's file size is smaller than the expected total
            // size.
            if (host.getFileSize() < host.getTotalSize()) {
                errorCode = 911;
                throw new IOException("EXCEED_FILE_SIZE_ERROR");
            }

            host.updateStatus(0, -1);

            // Upload
            Request buildRequest = UpDownloadApi.repositoryUpload(
                context,
                fileUri,
                host.getBucket(),
                documentFile.length(),
                host.getOwnerId());

            // Built once per task object; later runs reuse the client along with its interceptor.
            if (mOkHttpClient == null) {
                mOkHttpClient = makeOkHttpClientBuilder().
                    addNetworkInterceptor(
                        new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request originalRequest = chain.request();
                                // Requests without a body, such as bodyless methods, pass through
                                // unchanged.
                                if (originalRequest.body() == null) {
                                    return chain.proceed(originalRequest);
                                }

                                // Rebuilds the request with the same method and the body wrapped
                                // in ProgressRequestBody, so the upload bytes go through the
                                // wrapper.
                                Request progressRequest = originalRequest.newBuilder()
                                    .method(
                                        originalRequest.method(),
                                        new ProgressRequestBody(
                                            originalRequest.body(),
                                            // progress is not reported anywhere
                                            (bytesWritten, contentLength, done) -> {
                                            }))
                                    .build();

                                return chain.proceed(progressRequest);
                            }
                        }).build();
            }
            call = mOkHttpClient.newCall(buildRequest);
            response = call.execute();

            // Read before the status check so the error mapper also gets the response text.
            String responseBody = response.body().string();

            if (!response.isSuccessful()) {
                errorCode = ErrorCodeMapper.resolveServerErrorCode(response, responseBody);
                throw new IOException("Unexpected code " + response);
            }

            try {
                JSONObject jsonObject = new JSONObject(responseBody);
                JSONObject jsonSubObject = jsonObject.getJSONObject("body");

                // A missing "body" or "fileId" key, or a malformed body, throws and maps to code
                // 933 even though the upload itself succeeded.
                String fileId = jsonSubObject.getString("fileId");
                host.setSavePath(fileId);

                // Set only after the file id is saved, so any earlier failure reports status 3.
                this.running = true;

            } catch (JSONException|JsonParseException e) {

                errorCode = 933;
                throw new IOException("JSON_PARSE_ERROR");
            }

        } catch (InterruptedIOException|InterruptedException e) {
            // The user stopped it.
            errorCode = 1006;
        } catch (IOException e) {
            errorCode = findErrorCode(errorCode, e);
            checkSDCardUnmountError();
        } catch (Exception e) {
            // Other exceptions are only logged; errorCode keeps any earlier value.
            BaseLog.d("Exception: " + e);
        } finally {
            cancel(call);
            IoUtils.closeQuietly(response);

            // Status 1 goes with -1 on success; otherwise status 3 carries the last errorCode.
            host.updateStatus(this.running ? 1 : 3, this.running ? -1 : errorCode);
            host.setThread(null);

            // Clears any interrupt raised during the run so it does not carry over to later work
            // on this thread.
            Thread.interrupted();
        }
    }
}
