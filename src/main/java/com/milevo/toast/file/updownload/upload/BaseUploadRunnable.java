/*
 * Base for upload workers: it holds per-file state that subclasses share and runs the checks done
 * before sending. findFile resolves the path, Uri and DocumentFile from the task and rejects
 * missing files, unavailable storage and folders. checkDriveLeftStorage asks the server for drive
 * quota unless an upload URL is already set. checkSDCardUnmountError turns a generic error into
 * the unmount code. Every check sets mErrorCode before it throws IOException, so callers read the
 * code after catching; recyle clears the state so the worker can be reused.
 */
package com.milevo.toast.file.updownload.upload;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.file.FileUriResolver;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.model.service.DriveInfo;
import com.milevo.toast.file.network.error.ErrorCodeMapper;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.milevo.toast.file.updownload.UpDownloadTask;
import com.milevo.toast.file.updownload.progress.UpDownloadApi;
import com.milevo.toast.file.view.setting.permission.checker.ExternalStorageChecker;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseUploadRunnable extends UpDownloadTask {
    /**
     * These codes are passed as uploadStatus to UploadTaskMethods.setStatus. UploadTask maps them
     * to its own numbers: 0→1, 1→2, 2→3, 3→6, 4→4, 5→5.
     */
    public static final int HTTP_STATE_STARTED = 0;
    public static final int HTTP_STATE_COMPLETED = 1;
    public static final int HTTP_STATE_CANCELED = 2;
    public static final int HTTP_STATE_FAILED = 3;
    public static final int HTTP_STATE_COMPLETE_STAND_BY = 4;
    public static final int HTTP_STATE_COMPLETE_STAND_BY_FAIL = 5;

    protected final UploadTaskMethods mUploadTask;
    protected long mLastFireTimestamp;
    protected long mUploadingFileSize;
    /**
     * -1 means no ratio has been computed yet; recyle restores it.
     */
    protected float mRatio = -1;
    protected DocumentFile mFile;
    protected String mFilePath;
    protected boolean mIsCompleted = false;
    /**
     * Holds the code set by the last failed check. Its initial value is 0, and it becomes -1 only
     * once recyle runs.
     */
    protected int mErrorCode;
    protected Context context;
    protected Uri uri;

    /**
     * Stores the task whose getters drive every check, and takes the application context used for
     * file and Uri lookups.
     */
    public BaseUploadRunnable(UploadTaskMethods downloadTask) {
        this.mUploadTask = downloadTask;
        context = AppApplication.appContext;
    }

    /**
     * Clears all per-file state, including the resolved file and Uri, so that the next findFile
     * starts fresh.
     */
    protected void recyle() {
        mLastFireTimestamp = -1;
        mRatio = -1;
        mIsCompleted = false;
        mUploadingFileSize = 0L;
        mErrorCode = -1;
        mFilePath = null;
        mFile = null;
        uri = null;
    }

    protected void findFile() throws IOException {
        // Permission is checked first, so a missing grant reports 915 rather than a not-found
        // code.
        if(!ExternalStorageChecker.isExternalStorageGranted()) {
            mErrorCode = 915;
            throw new IOException("EXTERNAL_STORAGE_PERMISSION_ERROR ");
        }

        // For a remote task the joined source path is mapped through RemoteConfig.toLocalPath;
        // otherwise the joined path is used as is. mFilePath is set even for content Uris, where
        // uri comes straight from the source path.
        mFilePath = mUploadTask.isRemote() ? RemoteConfig.toLocalPath(UpDownloadConfig.joinPath(mUploadTask.getSourcePath(), mUploadTask.getFileName())) : UpDownloadConfig.joinPath(mUploadTask.getSourcePath(), mUploadTask.getFileName());
        uri = mUploadTask.isContentUri() ? Uri.parse(mUploadTask.getSourcePath()) : FileUriResolver.getFileUri(context, mFilePath);
        mFile = mUploadTask.isContentUri() ? DocumentFileHelper.getSingleDocumentFile(context, uri) : DocumentFileHelper.getDocumentFile(context, mFilePath);
        // For content Uris, existence is asked of the provider through existsUri. For file paths,
        // a null DocumentFile counts as missing.
        boolean existFile = mUploadTask.isContentUri() ? DocumentFileHelper.existsUri(context, uri) : (mFile != null && mFile.exists());
        if(!existFile) {
            // A missing file on available storage gives 916. When mFilePath is null or its storage
            // is unavailable, the code is 957, the unmount code.
            if(mFilePath != null && !ExternalStorageHelper.isStorageUnavailable(mFilePath)) {
                mErrorCode = 916;
                throw new IOException("NOT_EXIST_FILE_ERROR");
            }

            mErrorCode = 957;
            throw new IOException("SD_CARD_UNMOUNT");
        }

        // file check
        if (mFile != null && mFile.isDirectory()) {
            mErrorCode = 937;
            throw new IOException("NOT_SUPPORT_FOLDER_ERROR");
        }
    }

    protected void checkDriveLeftStorage() throws IOException {

        // A non-null upload URL skips the quota check, which also leaves mUploadingFileSize
        // unchanged.
        if(mUploadTask.getUploadUrl() != null) return;

        Response response = null;
        Call call = null;
        try{
            // Thrown inside the try, so the finally block still runs, with a null response and
            // call.
            if(mUploadTask.getDriveId() == null) {
                mErrorCode = 939;
                throw new IOException("NULL_DRIVE_ID_ERROR");
            }

            Request request = UpDownloadApi.requestServiceAbout(mUploadTask.getDriveId());
            // The client is created on first use with makeOkHttpClient(5) and reused by later
            // checks on this worker.
            if(this.mOkHttpClientForJson == null) {
                this.mOkHttpClientForJson = makeOkHttpClient(5);
            }

            call = mOkHttpClientForJson.newCall(request);
            response = call.execute();
            // The body is read before the success check, so the failure branch can pass it to
            // ErrorCodeMapper.
            String bodyString = response.body().string();

            if(response.isSuccessful()) {
                try {
                    JSONObject jObj = new JSONObject(bodyString);
                    JSONObject jBodyObj = jObj.getJSONObject("body");
                    Type type = new TypeToken<DriveInfo>() {}.getType();
                    DriveInfo driveInfo = mUploadTask.getGson().fromJson(jBodyObj.toString(), type);

                    // A missing "body" key also raises JSONException and ends up as 933. For a
                    // limited drive, reserveNetwork is given the total size and the remaining
                    // space: limit 10,000 with usage 9,000 passes 1,000.
                    long limit = driveInfo.getStorage().getLimit();
                    long used = driveInfo.getStorage().getUsage();

                    // limit 이 -1 이면 용량 제한 없음
                    boolean storageAvailable = limit == -1L || StatusConfig.reserveNetwork(mUploadTask.getTotalSize(), limit - used);
                    if(!storageAvailable) {
                        mErrorCode = 906;
                        throw new IOException("DRIVE_STORAGE_LACK_ERROR");
                    }
                    // The total size is recorded only after the quota has accepted it.
                    mUploadingFileSize = mUploadTask.getTotalSize();
                } catch (JSONException e) {
                    mErrorCode = 933;
                    throw new IOException("JSON_PARSE_ERROR");
                }
            } else {
                // A non-success response sets mErrorCode but does not throw, so callers must check
                // mErrorCode after a normal return.
                mErrorCode = ErrorCodeMapper.resolveServerErrorCode(response, bodyString);
            }
        } finally {
            // Runs on every path, including the throws above, so the response is closed and the
            // call cancelled.
            IoUtils.closeQuietly(response);
            cancel(call);
        }
    }


    protected void checkSDCardUnmountError() {
        // Code 921 becomes 957 only for file paths (not content Uris) whose storage is
        // unavailable.
        if(mErrorCode == 921 && !mUploadTask.isContentUri() && ExternalStorageHelper.isStorageUnavailable(mFilePath)) {
            mErrorCode = 957;
        }
    }

    public UploadTaskMethods getTaskRunnableUploadMethods() {
        return this.mUploadTask;
    }

    /**
     * The contract that UploadTask implements. Workers read their configuration from it and report
     * their status back through setStatus.
     */
    public interface UploadTaskMethods {
        void setSessionId(String sessionId);
        String getSessionId();
        String getParentId();
        void setParentId(String parentId);
        void setCacheKey(String key);
        boolean isRemote();
        String getDriveId();
        String getFileName();
        String getTargetName();
        String getTargetFolder();
        int getType();// 로컬저장드라이브업로드, 디바이스업로드 등 구분
        String getSavePath();
        String getSourcePath();
        void setStatus(int uploadStatus, int errorCode);// 6가지 상태
        void setThread(Thread uploadThread);

        String getSocketId();// 소켓스토리지 업로드에 필요
        void setSocketId(String socketId);
        boolean isAborted();
        String getCacheKey();
        IUploadEventManager getEventManager();

        Gson getGson();// json 처리를 위함

        boolean isContentUri();// content:// 인지 / file:/ 인지 구별

        int getChunkCount();
        long getTotalSize();
        long getChunkSize();
        String getAuthToken();
        long getLimitSize();

        String getUploadUrl();
        String getUploadName();
        int getRetryCount();

        void setTargetName(String lastSavedName);
        void setRetryCount(int lastSavedRetryCount);

        boolean isChunkable();
    }

}
