/*
 * Routes upload status work for two upload kinds: device uploads go to a DeviceUploadSync and
 * remote drive uploads go to an UploadStatusNotifier, with the branch chosen by
 * StatusConfig.UPLOAD_TYPE, compared either as the enum or as its ordinal. Both collaborators are
 * built in the constructor and share one controller, the executor that posts to the given handler,
 * and a delayed executor on a private low-priority worker thread. The class also keeps
 * DeviceEntity rows in Realm in step with the connected device list, and clears a device's uploads
 * after its row is removed. It can also query pending UploadRecord2 rows per device and fetch a
 * repository id over HTTP.
 */
package com.milevo.toast.file.updownload.upload.batch;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.common.util.RealmUtils;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload.FileDeviceUploadRepositoryDownloadFileInfo;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload.FileDeviceUploadRepositoryDownloadStartFileInfo;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload.FileDeviceUploadRepositoryDownloadStatusFileInfo;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadRequestFileInfo;
import com.milevo.toast.file.remote.model.updownload.driveupload.FileUploadRequestFileInfo;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.model.DeviceEntity;
import com.milevo.toast.file.updownload.model.UploadRecord2;
import com.milevo.toast.file.updownload.progress.UpDownloadApi;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageResponseManager;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadRequestManager;
import com.milevo.toast.file.updownload.upload.UploadController;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class UploadStatusManager {

    /**
     * Posts each task to the handler passed to the constructor, so the async methods below run
     * later on that handler's looper thread, not on the worker thread.
     */
    private final Executor executor;

    private final DeviceUploadSync deviceUploader;

    private final UploadStatusNotifier remoteDriveUploader;

    /**
     * Built lazily on the first requestRepositoryId call and reused for later calls.
     */
    private OkHttpClient httpClient;

    public UploadStatusManager(UploadController controller, Handler uiHandler) {
        this.executor = uiHandler::post;

        // Started here and used only through the delayed executor that both collaborators receive.
        HandlerThread worker = new HandlerThread(
                "StatusRemoteRequestUploadWorkerThread",
                Process.THREAD_PRIORITY_LOWEST
        );
        worker.start();
        Handler workerHandler = new Handler(worker.getLooper());
        // Runs each task on the worker thread after a short delay
        Executor debouncedExecutor = command -> workerHandler.postDelayed(command, 300L);

        this.deviceUploader = new DeviceUploadSync(controller, executor, debouncedExecutor);
        this.remoteDriveUploader = new UploadStatusNotifier(controller, executor, debouncedExecutor);
    }

    public void updateRealmUploads(
            Realm realm,
            RealmResults<UploadRecord2> pendingUploads,
            int finishedCount
    ) throws Throwable {
        // The device path runs first; if it throws, the remote drive path is skipped and the
        // Throwable reaches the caller.
        deviceUploader.failUploads(realm, pendingUploads, finishedCount);
        remoteDriveUploader.failPendingUploads(realm, pendingUploads, finishedCount);
    }

    /**
     * Deletes the first DeviceEntity whose deviceId matches, in its own transaction, and logs any
     * failure instead of throwing it.
     */
    private void removeDevice(final String deviceId) {
        Realm realm = Realm.getDefaultInstance();
        try {
            DeviceEntity deviceUpload = realm.where(DeviceEntity.class)
                    .equalTo("deviceId", deviceId)
                    .findFirst();

            if (deviceUpload != null && deviceUpload.isValid()) {
                realm.beginTransaction();
                deviceUpload.deleteFromRealm();
                realm.commitTransaction();
            }
        } catch (Throwable e) {
            BaseLog.d("Realm.Transaction.OnError(Upload)-removeDevice: " + e);
        } finally {
            // Runs on every path, so a failed delete does not leave a write transaction open on
            // this instance before it is closed.
            RealmUtils.cancelTransactionQuietly(realm);
            realm.close();
            // Runs even when no row matched or the delete failed, so that device's uploads are
            // always cleared.
            clearDeviceUploads(deviceId);
        }
    }

    // Deletes stored devices that are no longer in the current device list
    private void removeStaleDevices() {
        // Declared outside the try so the finally block can clear uploads for every id picked for
        // removal. Example: stored A, B and C with A and C connected deletes B and then calls
        // clearDeviceUploads("B").
        List<String> removedDeviceIds = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<DeviceEntity> deviceUploads = realm.where(DeviceEntity.class).findAll();
            List<String> driveIds = DriveDeviceState.getInstance().getConnectedDeviceIds();
            // Keys are copied out of the live results before any deletes, so the loop never walks
            // results that its own deletes change.
            List<String> deviceIds = new ArrayList<>();
            for (DeviceEntity deviceUpload : deviceUploads) {
                deviceIds.add(deviceUpload.getKey());
            }

            // All deletes share one transaction. If one throws, the commit is skipped, but ids
            // already added to removedDeviceIds still get their uploads cleared in finally.
            realm.beginTransaction();
            for (String deviceId : deviceIds) {
                if (!driveIds.contains(deviceId)) {
                    removedDeviceIds.add(deviceId);
                    DeviceEntity deviceUpload = realm.where(DeviceEntity.class)
                            .equalTo("deviceId", deviceId)
                            .findFirst();
                    if (RealmUtils.isValidObject(deviceUpload)) {
                        deviceUpload.deleteFromRealm();
                    }
                }
            }
            realm.commitTransaction();
        } catch (Throwable e) {
            BaseLog.d("Realm.Transaction.OnError(Upload)-updateDevice: " + e);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
            realm.close();
            for (String deviceId : removedDeviceIds) {
                clearDeviceUploads(deviceId);
            }
        }
    }

    /**
     * Writes without beginning a transaction, so the caller must already have one open on this
     * realm, as Realm requires for createObject. A matching row is left as is, so repeated calls
     * create at most one row per id.
     */
    public void ensureDevice(String deviceId, Realm realm) {
        DeviceEntity uploadDevice = realm.where(DeviceEntity.class)
                .equalTo("deviceId", deviceId)
                .findFirst();
        if (uploadDevice == null) {
            realm.createObject(DeviceEntity.class).setKey(deviceId);
        }
    }

    public void cancelUploadTask(UploadRecord2 uploadRecord) {
        int uploadType = uploadRecord.getType();
        // A device upload is cancelled by a remote message to that device. A remote drive upload
        // instead goes through resumeUpload. Any other type does nothing.
        if (uploadType == StatusConfig.UPLOAD_TYPE.DEVICE_UPLOAD.ordinal()) {
            RemoteMessageUpDownloadRequestManager.getInstance().cancelDeviceUpload(
                    uploadRecord.getDeviceId(),
                    uploadRecord.getFileId(),
                    uploadRecord.getParentId(),
                    uploadRecord.getFileName(),
                    RemoteConfig.CANCEL_TARGET_TYPE.download.name());
        } else if (uploadType == StatusConfig.UPLOAD_TYPE.REMOTE_DRIVE_UPLOAD.ordinal()) {
            resumeUpload(uploadRecord, uploadType);
        }
    }

    public void clearDeviceUploads(String deviceId) {
        deviceUploader.cancelDeviceUpload(deviceId);
    }

    /**
     * This method and the next two forward to the device collaborator only, and pass their
     * arguments through unchanged.
     */
    public void sendDownloadFileInfos(
            String deviceId,
            String path,
            List<FileDeviceUploadRepositoryDownloadFileInfo> files
    ) {
        deviceUploader.changeProgressStatus(deviceId, path, files);
    }

    public void sendDownloadStatusInfos(
            String deviceId,
            String path,
            List<FileDeviceUploadRepositoryDownloadStatusFileInfo> files
    ) {
        deviceUploader.changeRemoteStatus(deviceId, path, files);
    }

    public void sendDownloadStartInfos(
            String deviceId,
            String path,
            List<FileDeviceUploadRepositoryDownloadStartFileInfo> files
    ) {
        deviceUploader.changeStartStatus(deviceId, path, files);
    }

    /**
     * Blocks on call.execute(), so it must run off the Android main thread. It returns null on a
     * non-success status, an empty body, a missing "body.repositoryId" field or any exception,
     * which is swallowed.
     */
    public String requestRepositoryId() {
        Request request = UpDownloadApi.makeRepository();

        if (null == httpClient) {
            httpClient = new OkHttpClient.Builder().build();
        }

        Call call = httpClient.newCall(request);

        Response response = null;
        String repositoryId = null;
        try {
            response = call.execute();
            if (response.isSuccessful()) {

                ResponseBody body = response.body();
                if (body != null) {
                    String bodyString = body.string();

                    JSONObject obj = new JSONObject(bodyString);

                    JSONObject chunk = obj.getJSONObject("body");
                    repositoryId = chunk.getString("repositoryId");

                }
            }
        } catch (Exception e) {
        } finally {
            // The response is closed whether or not parsing worked.
            IoUtils.closeQuietly(response);
        }

        return repositoryId;
    }

    /**
     * Maps each device id to the distinct file ids of its records of the given type whose status
     * is WAIT, PROGRESS or COMPLETE_STAND_BY. If no realm instance is returned, it yields an empty
     * map.
     */
    public HashMap<String, List<String>> getDeviceFileIdsByStatus(int uploadType) {
        HashMap<String, List<String>> map = new HashMap<>();
        Realm realm = RealmUtils.getDefaultInstance();
        if (realm != null) {
            RealmResults<UploadRecord2> records = realm.where(UploadRecord2.class)
                    .equalTo("type", uploadType)
                    .findAll()
                    .where()
                    .equalTo("status", StatusConfig.STATUS.WAIT.ordinal())
                    .or()
                    .equalTo("status", StatusConfig.STATUS.PROGRESS.ordinal())
                    .or()
                    .equalTo("status", StatusConfig.STATUS.COMPLETE_STAND_BY.ordinal())
                    .findAll();

            for (UploadRecord2 record: records) {
                if (record.isValid()) {
                    // Each device is queried once, on its first matching record. Example: records
                    // for file ids f1, f1 and f2 on device D give D -> [f1, f2].
                    if (!map.containsKey(record.getDeviceId())) {
                        RealmResults<UploadRecord2> fileRecords = realm.where(
                                UploadRecord2.class
                        ).equalTo("deviceId", record.getDeviceId()).equalTo("type", uploadType).findAll().where().equalTo("status", StatusConfig.STATUS.WAIT.ordinal()).or().equalTo("status", StatusConfig.STATUS.PROGRESS.ordinal()).or().equalTo("status", StatusConfig.STATUS.COMPLETE_STAND_BY.ordinal()).findAll();
                        List<String> fileIds = new ArrayList<>();
                        for (UploadRecord2 fileRecord: fileRecords) {
                            if (!fileIds.contains(fileRecord.getFileId())) {
                                fileIds.add(fileRecord.getFileId());
                            }
                        }
                        map.put(record.getDeviceId(), fileIds);
                    }
                }
            }
            // Closed only after the loop, because the live results above are read through this
            // instance.
            realm.close();
        }

        return map;
    }

    /**
     * Queues chunk progress on the response manager under the queue that matches the type. An
     * unknown type is dropped.
     */
    public void reportRemoteUploadResult(
            int uploadType,
            String deviceId,
            String messageId,
            String directory,
            String fileName,
            int chunkIndex,
            long fileIndex
    ) {
        if (uploadType == StatusConfig.UPLOAD_TYPE.REMOTE_DRIVE_UPLOAD.ordinal()) {
            RemoteMessageResponseManager.getInstance().queueDriveUploadProgress(
                    deviceId, messageId, directory, fileName, chunkIndex, fileIndex
            );
        } else if (uploadType == StatusConfig.UPLOAD_TYPE.DEVICE_UPLOAD.ordinal()) {
            RemoteMessageResponseManager.getInstance().queueDeviceUploadProgress(
                    deviceId, messageId, directory, fileName, chunkIndex, fileIndex
            );
        }
    }

    public void startUpload(
            StatusConfig.UPLOAD_TYPE uploadType,
            String remoteDeviceId,
            String remotePath,
            String localPath,
            List<FileUploadRequestFileInfo> driveListFileInfos,
            List<FileDeviceUploadRepositoryUploadRequestFileInfo> deviceListFileInfos
    ) {
        // Only the file list that matches the type is read, and the other list is ignored.
        if (uploadType == StatusConfig.UPLOAD_TYPE.DEVICE_UPLOAD) {

            deviceUploader.requestUpload(remoteDeviceId, remotePath, deviceListFileInfos, localPath);

        } else if (uploadType == StatusConfig.UPLOAD_TYPE.REMOTE_DRIVE_UPLOAD) {

            remoteDriveUploader.onDriveUploadRequest(remoteDeviceId, remotePath, driveListFileInfos, localPath);

        }
    }

    public void deleteUpload(
            StatusConfig.UPLOAD_TYPE uploadType,
            String remoteDeviceId,
            String remotePath,
            String localPath
    ) {
        // The device path goes to sendUploadStatus and the drive path to onUploadStatus. Any other
        // type does nothing.
        if (uploadType == StatusConfig.UPLOAD_TYPE.DEVICE_UPLOAD) {
            deviceUploader.sendUploadStatus(remoteDeviceId, remotePath, localPath);
        } else if (uploadType == StatusConfig.UPLOAD_TYPE.REMOTE_DRIVE_UPLOAD) {
            remoteDriveUploader.onUploadStatus(remoteDeviceId, remotePath, localPath);
        }
    }

    public void updateUploadProgress(
            String deviceId,
            String remotePath,
            boolean isRepositoryUpload,
            long current,
            int total
    ) {
        // Has no drive counterpart, and passes every value unchanged to the device collaborator.
        deviceUploader.retryUpload(deviceId, remotePath, isRepositoryUpload, current, total);
    }

    public void updateUploadStatus(int callBackId, int uploadStatus) {
        deviceUploader.notifyStateChange(callBackId, uploadStatus);
    }

    public void removeDeviceAsync(final String deviceId) {
        // Runs later on the handler's thread, where removeDevice opens and closes its own Realm
        // instance.
        executor.execute(() -> removeDevice(deviceId));
    }

    public void addFileIds(
            final String deviceId,
            final List<String> filePaths,
            final String option
    ) {
        deviceUploader.startUploadPaths(deviceId, filePaths, option);
    }

    public void addUploadFiles(final String deviceId, final List<Uri> uris, final String option) {
        deviceUploader.startUploadUris(deviceId, uris, option);
    }

    public void restoreUploads(
            HashMap<String, List<String>> devices,
            HashMap<String, List<String>> driveFileIds
    ) {
        // Both maps have the same shape that getDeviceFileIdsByStatus returns: device id to a list
        // of file ids.
        deviceUploader.cancelDownloadsForDevices(devices);
        remoteDriveUploader.onFinishedUploads(driveFileIds);
    }

    public void resumeUpload(UploadRecord2 record, int uploadType) {
        // Takes the type as an ordinal, as stored on UploadRecord2, unlike startUpload and
        // deleteUpload, which take the enum.
        if (uploadType == StatusConfig.UPLOAD_TYPE.DEVICE_UPLOAD.ordinal()) {
            deviceUploader.notifyStatusChange(record);
        } else if (uploadType == StatusConfig.UPLOAD_TYPE.REMOTE_DRIVE_UPLOAD.ordinal()) {
            remoteDriveUploader.sendStatusOf(record);
        }
    }

    public void removeStaleDevicesAsync() {
        executor.execute(this::removeStaleDevices);
    }

    /**
     * Begins its own transaction, so the caller's realm must not already be in a write
     * transaction.
     */
    public void resetDeviceStatus(String deviceId, Realm realm) {
        DeviceEntity deviceUpload = realm.where(DeviceEntity.class).equalTo("deviceId", deviceId).findFirst();
        if (deviceUpload != null && deviceUpload.isValid()) {
            realm.beginTransaction();
            // The current time in milliseconds is stored as the total bytes, readiness is cleared
            // and bytes read is set to -1.
            deviceUpload.setTotalBytes(System.currentTimeMillis());
            deviceUpload.setReady(false);
            deviceUpload.setBytesRead(-1);
            realm.commitTransaction();
        }
    }
}
