/*
 * Runs a resumable chunked upload on a background thread. If the host has no server file id yet, a
 * start request is sent and the returned "body.fileId" is stored as the host's save path. Chunks
 * are then uploaded from the one after host.getType() up to getChunkCount() - 1, and each finished
 * chunk id is written back into the host. Because the save path and last chunk id live on the
 * host, a later run continues where this one stopped. The result goes out through
 * host.updateStatus: 0 before the chunks, then 1 on success or 3 with the error code.
 */
package com.milevo.toast.file.updownload.upload.task;

import android.os.Process;

import com.google.gson.JsonParseException;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.network.error.ErrorCodeMapper;
import com.milevo.toast.file.updownload.progress.UpDownloadApi;
import com.milevo.toast.file.updownload.remoteupload2.DocumentFileTask;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChunkUploadTask extends DocumentFileTask {

    public ChunkUploadTask(DocumentFileTask.TaskHost host) {
        super(host);
    }

    @Override
    public void run() {
        host.setThread(Thread.currentThread());
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        recyle();
        // Resume right after the last chunk that was already uploaded.
        int currentChunkId = host.getType() + 1;

        // Declared outside the try so that finally can cancel and close whatever the last request
        // left open.
        Call call = null;
        Response response = null;
        InputStream inputStream = null;

        try {
            // An interrupt that arrived before work began takes the same path as a user stop (code
            // 1006), and the check also clears the flag.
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

            // A null save path means no server-side upload exists yet, so a resumed run that
            // already has a file id skips straight to the chunks.
            if (host.getSavePath() == null) {
                Request buildRequest = UpDownloadApi.repositoryStartMassiveUpload(
                    host.getGson(),
                    host.getBucket(),
                    host.getOwnerId(),
                    host.getTotalSize(),
                    host.getChunkCount());

                // Created lazily and kept in the field, so later runs of this task reuse the same
                // client.
                if (mOkHttpClientForJson == null) {
                    mOkHttpClientForJson = makeOkHttpClient();
                }
                call = mOkHttpClientForJson.newCall(buildRequest);
                response = call.execute();

                // The body is read before the status check so the error mapper also gets the
                // response text.
                String responseBody = response.body().string();

                if (!response.isSuccessful()) {
                    int responseCode = response.code();
                    if (responseCode == Integer.parseInt("400") ||
                        responseCode == Integer.parseInt("500")) {

                        host.setSavePath(null);
                    }
                    errorCode = ErrorCodeMapper.resolveServerErrorCode(response, responseBody);
                    throw new IOException("Unexpected code " + response);
                }

                try {
                    JSONObject json = new JSONObject(responseBody);
                    JSONObject main = json.getJSONObject("body");

                    // Expects {"body":{"fileId":...}}; a missing key or malformed JSON throws and
                    // maps to code 933.
                    String fileId = main.getString("fileId");

                    host.setSavePath(fileId);

                    cancel(call);
                    IoUtils.closeQuietly(response);
                } catch (JSONException|JsonParseException e) {
                    errorCode = 933;
                    throw new IOException("JSON_PARSE_ERROR");
                }
            }

            host.updateStatus(0, -1);

            // Example: with 5 chunks and type 1, chunks 2, 3 and 4 are sent; with type -1, chunks
            // 0 to 4 are sent; with type 4, the loop body never runs and the task succeeds at
            // once.
            for (int chunkId = currentChunkId;
                 chunkId < host.getChunkCount();
                 ++chunkId) {

                // Open the InputStream to get the file's contents.
                inputStream = context.getContentResolver().openInputStream(fileUri);

                // Each pass opens a fresh stream over the whole document and passes its full
                // length along with the chunk id and chunk byte size.
                Request request = UpDownloadApi.repositoryMassiveUpload(
                    inputStream,
                    documentFile.length(),
                    host.getOwnerId(),
                    host.getSavePath(),
                    chunkId,
                    host.getChunkByteSize());

                if (mOkHttpClient == null) {
                    mOkHttpClient = makeOkHttpClientBuilder().build();
                }
                call = mOkHttpClient.newCall(request);
                response = call.execute();
                String responseBody = response.body().string();
                if (!response.isSuccessful()) {
                    int responseCode = response.code();
                    if (responseCode == Integer.parseInt("400") ||
                        responseCode == Integer.parseInt("500")) {

                        // Clearing both the file id and the progress makes the next run start a
                        // new upload from chunk 0.
                        host.setSavePath(null);
                        host.setType(-1);
                    }
                    errorCode = ErrorCodeMapper.resolveServerErrorCode(response, responseBody);
                    throw new IOException("Unexpected code " + response);
                }

                // Written only after a successful response, so a failure leaves type at the
                // previous chunk and a retry resends this one.
                host.setType(chunkId);

                cancel(call);
                IoUtils.closeQuietly(response);

                host.getManager().
                    fireCompletedChunk(
                        -1,
                        host.getTag(),
                        host.getFileName(),
                        host.getRepositoryId(),
                        host.getBucket(),
                        chunkId,
                        -1L
                );
            }

            // Reached only after every remaining chunk succeeded, which makes finally report
            // status 1.
            this.running = true;

        } catch (InterruptedIOException|InterruptedException e) {
            // The user stopped it.
            errorCode = 1006;
        } catch (IOException e) {
            errorCode = findErrorCode(errorCode, e);
            checkSDCardUnmountError();
        } catch (Exception e) {
            // Other exceptions are only logged; errorCode keeps any value set earlier and status 3
            // is reported.
            BaseLog.d("Exception: " + e);
        } finally {
            cancel(call);
            IoUtils.closeQuietly(response);
            IoUtils.closeQuietly(inputStream);

            host.updateStatus(this.running ? 1 : 3, this.running ? -1 : errorCode);
            host.setThread(null);

            // Clears any interrupt raised during the run so it does not carry over to later work
            // on this thread.
            Thread.interrupted();
        }
    }
}
