/*
 * Answers a remote request for a file's thumbnail on a background thread. run resolves the host's
 * file to a local path and checks permission, existence and media type. It then reuses the host's
 * cached thumbnail data when still valid; otherwise it asks the server whether a thumbnail exists
 * and, if not, builds one with ThumbnailMaker and uploads it. The outcome goes back as a remote
 * message, either thumbnail data or an error code, and the host's handleState receives the final
 * state. TaskHost supplies the request fields and receives the updated thumbnail data and the
 * worker thread.
 */
package com.milevo.toast.file.remote.delivery;

import android.content.Context;
import android.graphics.Point;

import androidx.documentfile.provider.DocumentFile;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.BitmapUtils;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.network.error.ErrorCodeMapper;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.Headers;
import com.milevo.toast.file.remote.model.thumbnail.Thumbnail;
import com.milevo.toast.file.remote.model.thumbnail.ThumbnailResponse;
import com.milevo.toast.file.remote.model.thumbnail.ThumbnailSearch;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.milevo.toast.file.updownload.UpDownloadTask;
import com.milevo.toast.file.updownload.progress.UpDownloadApi;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadConfig;
import com.milevo.toast.file.view.setting.permission.PermissionConfig;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThumbnailTask extends UpDownloadTask {

    /**
     * run reads the cached thumbnail fields from the host to decide whether to skip the server,
     * and writes them back after a success.
     */
    interface TaskHost {
        String getFileKey();
        void setViewFrameWidth(int value);
        void setViewFrameHeight(int value);
        String getThumbnailPath();
        void setDeleteTimestamp(long deleteTimestamp);
        int getViewFrameHeight();
        void setThumbnailPath(String thumbnailPath);
        long getLastModified();
        String getOwnerId();
        String getMessageId();
        String getFileName();
        Gson getGson();
        void handleState(int state, int errorCode);
        void setCurrentThread(Thread worker);
        int getViewFrameWidth();
        int getOrientation();
        void setOrientation(int value);
        long getDeleteTimestamp();
        void setLastModified(long value);
    }
    private Context context;
    private final TaskHost host;

    /**
     * -1 means no step has assigned a code yet; the catch block in run turns that into 921.
     * succeeded becomes true only after the host has received the new thumbnail data.
     */
    protected int errorCode;
    protected boolean succeeded = false;

    ThumbnailTask(TaskHost host) {
        this.host = host;
        this.context = AppApplication.appContext;
    }

    /**
     * Sends a successful reply addressed to the original owner and message, with URL,
     * deleteTimestamp, frame size and orientation as the JSON body; a failed send is only logged.
     */
    private void sendThumbnailResponse(String ownerId, String messageId, String thumbnailPath, Long deleteTimestamp, int width, int height, int orientation) {
        ThumbnailResponse response = new ThumbnailResponse();
        response.setThumbnailUrl(thumbnailPath);
        response.setDeleteTimestamp(deleteTimestamp);
        response.setViewFrameWidth(width);
        response.setViewFrameHeight(height);
        response.setOrientation(orientation);

        String toJson = host.getGson().toJson(response, new TypeToken<ThumbnailResponse>(){}.getType());

        Headers headers = RemoteMessageUpDownloadConfig.createHeaders(
                    RemoteConfig.TYPE.THUMBNAIL_RESPONSE.name(),
                    RemoteMessageUpDownloadConfig.createMessageId(),
                    ownerId,
                    messageId,
                    true,
                    null
                );

        String headersToJson = host.getGson().toJson(headers, new TypeToken<Headers>(){}.getType());
        ApiRequests.sendRemoteMessage(headersToJson, toJson,
            result -> {
            },
            error -> {
                BaseLog.d("!responseThumbnail error: " + ErrorClassifier.getErrorBody(error));
            });
    }

    /**
     * Sends a failure reply that carries the error code in its headers and has no body; a failed
     * send is only logged.
     */
    private void sendThumbnailError(String ownerId, String messageId, int errorCode) {
        Headers headers = RemoteMessageUpDownloadConfig.createHeaders(
                RemoteConfig.TYPE.THUMBNAIL_RESPONSE.name(),
                RemoteMessageUpDownloadConfig.createMessageId(),
                ownerId,
                messageId,
                false,
                errorCode
            );

        String headersToJson = host.getGson().toJson(headers, new TypeToken<Headers>(){}.getType());
        ApiRequests.sendRemoteMessage(headersToJson, null,
            response -> {
            },
            error -> {
                BaseLog.d("!responseThumbnailError error: " + ErrorClassifier.getErrorBody(error));
            });
    }

    /**
     * Returns the host object, not a key string.
     */
    public TaskHost getFileKey() {
        return this.host;
    }

    /**
     * Resets the per-run result state; run calls it first so a reused task carries no earlier
     * error code or success flag.
     */
    protected void getViewFrameHeight() {
        errorCode = -1;
        succeeded = false;
    }

    @Override
    public void run() {
        // Registers the worker thread with the host for the length of the run; the finally block
        // sets it back to null.
        this.host.setCurrentThread(Thread.currentThread());
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        getViewFrameHeight();
        Call call = null;

        Response response = null;
        String thumbnailPath = null;
        long deleteTimestamp = -1L;
        String tempLocalPath = null;

        try {
            // Interrupt checks here and after sending the response raise InterruptedException,
            // which the catch block reports like any other failure.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            // Check permission
            if (!PermissionConfig.isExternalStorageGranted()) {
                errorCode = 915;
                throw new IOException("EXTERNAL_STORAGE_PERMISSION_ERROR ");
            }

            // The server key joins file name and file key; the local path for that key is what
            // gets checked and thumbnailed, while the path for the plain file name is only checked
            // for null.
            String key = UpDownloadConfig.joinPath(host.getFileName(), host.getFileKey());
            String localPath = RemoteConfig.toLocalPath(key);
            String localPathSource = RemoteConfig.toLocalPath(host.getFileName());

            if (localPath == null || localPathSource == null) {
                errorCode = 916;
                throw new IOException("NOT_EXIST_FILE_ERROR");
            }

            // Check file exists using DocumentFile
            DocumentFile fileDocument = DocumentFileHelper.getDocumentFile(context, localPath);
            if (!fileDocument.exists()) {
                errorCode = 916;
                throw new IOException("NOT_EXIST_FILE_ERROR");
            }

            // Check file content type is image or video
            boolean isImageOrVideo = MediaUtil.isMediaFile(localPath);
            if (!isImageOrVideo) {
                errorCode = 932;
                throw new IOException("NOT_EXIST_ORIGINAL_THUMBNAIL_ERROR");
            }

            // lastModified serves both as the cache check against the host and as the version sent
            // with the search and upload requests.
            long lastModified = fileDocument.lastModified();

            int width = -1;
            int height = -1;

            int orientation = -1;

            boolean hasThumbnail = false;
            // Cached data is reused only when a path exists, its deleteTimestamp is not before the
            // session start time and the file is unchanged. Example: deleteTimestamp 5000 with
            // start time 4000 and equal lastModified reuses it; a start time of 6000, or any
            // change in lastModified, triggers a new search.
            if (host.getThumbnailPath() != null && (host.getDeleteTimestamp() >= AppSession.getStartTimeMillis() && lastModified == host.getLastModified())) {
                hasThumbnail = true;
                thumbnailPath = host.getThumbnailPath();
                deleteTimestamp = host.getDeleteTimestamp();
                width = host.getViewFrameWidth();
                height = host.getViewFrameHeight();
                orientation = host.getOrientation();
            }

            if (hasThumbnail == false) {
                // 썸네일 요청 보냅니다.
                Request request_2 = UpDownloadApi.thumbnailSearch(AppSession.getCurrentDeviceId(), key, lastModified);
                // The client is created lazily and kept in the inherited field for later runs.
                if (mOkHttpClientForJson == null) {
                    mOkHttpClientForJson = makeOkHttpClient();
                }
                call = mOkHttpClientForJson.newCall(request_2);
                response = call.execute();
                // The body is read before the status check so the error mapper can inspect it.
                String bodyStr = response.body().string();
                if (!response.isSuccessful()) {
                    errorCode = ErrorCodeMapper.resolveServerErrorCode(response, bodyStr);
                    throw new IOException("Unexpected code " + response);
                }

                try {
                    // read header
                    JSONObject tmpObj = new JSONObject(bodyStr);
                    // The server time from the header replaces the session start time, which the
                    // cache check compares deleteTimestamp against on later runs.
                    AppSession.setStartTimeMillis(tmpObj.getJSONObject("header").getLong("serverTime"));
                    // body result
                    JSONObject jsonObject = tmpObj.getJSONObject("body");
                    JSONArray arrayResult = jsonObject.getJSONArray("result");

                    Type type = new TypeToken<List<ThumbnailSearch>>() {
                    }.getType();
                    // parse to models of ThumbnailSearch
                    List<ThumbnailSearch> thumbnailSearches = host.getGson()
                            .fromJson(arrayResult.toString(), type);
                    // Only the first result counts; status 200 means the server already holds a
                    // thumbnail, while any other status or an empty list leads to making and
                    // uploading one.
                    if (thumbnailSearches.size() > 0) {
                        int status = thumbnailSearches.get(0).getStatus().intValue();
                        if (status == 200) {
                            hasThumbnail = true;
                            Thumbnail thumbnail = thumbnailSearches.get(0).getThumbnail();
                            thumbnailPath = thumbnail.getThumbnailUrl();
                            deleteTimestamp = thumbnail.getDeleteTimestamp();
                            width = thumbnail.getViewFrameWidth();
                            height = thumbnail.getViewFrameHeight();
                            orientation = thumbnail.getOrientation();
                        }
                    }
                } catch (JSONException | JsonParseException je) {
                    // A missing field or malformed JSON in the search reply becomes error 933.
                    errorCode = 933;
                    throw new IOException("JSON_PARSE_ERROR");
                }

                // fall back to the size and orientation of the local image
                if (width == -1) {
                    // Example: if getImageSize returns (0, 0), width and height both become -1, so
                    // the upload reports an unknown size instead of zero.
                    Point vsize = BitmapUtils.getImageSize(localPath);
                    width = vsize.x;
                    if (width <= 0) {
                        width = -1;
                    }
                    height = vsize.y;
                    if (height <= 0) {
                        height = -1;
                    }

                    orientation = BitmapUtils.getExifOrientationFromPath(localPath);
                }
                if (hasThumbnail == false) {
                    // Built from the local file with ThumbnailMaker's 300-pixel limit; a null path
                    // means no bitmap was made or written, and becomes error 931.
                    tempLocalPath = ThumbnailMaker.fetchThumbnailImageFile(AppApplication.appContext, localPath);
                    if (tempLocalPath == null) {
                        errorCode = 931;
                        throw new IOException("NOT_EXIST_THUMBNAIL_MAKE_FAIL_ERROR");
                    }

                    // request thumbnail upload
                    Request requestUpload = UpDownloadApi.thumbnailUpload(AppSession.getCurrentDeviceId(), tempLocalPath, key, lastModified, width, height, orientation);
                    // The upload uses its own lazily created client, separate from the one used
                    // for the search request.
                    if (mOkHttpClient == null) {
                        mOkHttpClient = makeOkHttpClient();
                    }
                    call = mOkHttpClient.newCall(requestUpload);
                    response = call.execute();
                    String uploadBodyStr = response.body().string();
                    if (!response.isSuccessful()) {
                        errorCode = ErrorCodeMapper.resolveServerErrorCode(response, uploadBodyStr);
                        throw new IOException("Unexpected code " + response);
                    }
                    // Convert JSON response in field "thumbnail"
                    try {
                        // Only URL and deleteTimestamp are taken from the upload reply; size and
                        // orientation keep the locally computed values that were sent with the
                        // upload.
                        JSONObject jsonObject = new JSONObject(uploadBodyStr);
                        JSONObject jsonObjectSub = jsonObject.getJSONObject("body");
                        JSONObject thumbnailObject = jsonObjectSub.getJSONObject("thumbnail");

                        Type typeThumb = new TypeToken<Thumbnail>() {}.getType();
                        Thumbnail thumbnail = host.getGson().fromJson(thumbnailObject.toString(), typeThumb);
                        thumbnailPath = thumbnail.getThumbnailUrl();
                        deleteTimestamp = thumbnail.getDeleteTimestamp();
                    } catch (JSONException | JsonParseException je) {
                        errorCode = 933;
                        throw new IOException("JSON_PARSE_ERROR");
                    }
                }
            }

            // 썸네일 정보를 보냅니다.
            if (thumbnailPath == null) {
                // A null URL sets no code here, so it ends as the default 921 in the catch block.
                throw new IOException("thumbnail == null");
            } else {
                // The host's cache fields are updated before the reply is sent, so a later run
                // with the same lastModified can skip the server.
                host.setThumbnailPath(thumbnailPath);
                host.setDeleteTimestamp(deleteTimestamp);
                host.setLastModified(lastModified);
                host.setViewFrameWidth(width);
                host.setViewFrameHeight(height);
                host.setOrientation(orientation);

                // succeeded is set before the send; since send errors arrive in a callback that
                // only logs, the finally block still reports success.
                succeeded = true;
                sendThumbnailResponse(host.getOwnerId(), host.getMessageId(), thumbnailPath, deleteTimestamp, width, height, orientation);

                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
            }

        } catch (Exception ex) {

            // -1 here means the failure came from a step that set no code, such as an interrupt, a
            // network exception or a null URL.
            if (errorCode == -1) { // setting error
                errorCode = 921;
            }

            sendThumbnailError(host.getOwnerId(), host.getMessageId(), errorCode);

        } finally {
            // Runs on every path, so the call and response are released even after an exception.
            cancel(call);
            IoUtils.closeQuietly(response);

            // The temporary JPEG exists only when a thumbnail was made here; it is deleted whether
            // or not the upload worked.
            if (tempLocalPath != null) {
                PathUtils.deleteFile(tempLocalPath);
            }

            // The host gets state 2 with -1 on success, otherwise state 3 with the same error code
            // that was sent to the remote side.
            if (succeeded) {
                host.handleState(2, -1);
            } else {
                host.handleState(3, errorCode);
            }
            host.setCurrentThread(null);
            // Clears any interrupt flag still set on this thread before the run returns.
            Thread.interrupted();
        }
    }
}
