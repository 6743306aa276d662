/*
 * Answers a remote device request with one response message. A DEVICE_INFO_REQUEST gets a
 * DeviceInfo describing SD card write permission and which file categories can be queried. A
 * DEVICE_SUMMARY_REQUEST gets total and used sizes for each reachable storage plus an item count
 * per gather category. `run` records its thread on the request, calls the inherited `prepare`, and
 * checks for interruption before and after the work. Any exception produces a failure response of
 * the same request type, and the finally block always reports progress and clears the thread.
 */
package com.milevo.toast.file.remote.queue;

import android.os.Process;

import com.google.gson.reflect.TypeToken;
import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.common.util.StorageSizes;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.RemoteMessageHelper;
import com.milevo.toast.file.remote.model.DeviceInfo;
import com.milevo.toast.file.remote.model.device.DeviceConfiguration;
import com.milevo.toast.file.remote.model.device.FileInquirySupport;
import com.milevo.toast.file.remote.model.filelist.StorageSummary;
import com.milevo.toast.file.remote.model.root.GatherCount;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.setting.permission.checker.ExternalStorageChecker;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class DeviceInfoTask extends RemoteTask {

    public DeviceInfoTask(RemoteRequest request) {
        super(request);
    }

    /**
     * Categories whose type reports itself unavailable get -1 instead of a count, and the count
     * from MediaUtil is narrowed from long to int.
     */
    private int countGatherItems(GATHER_TYPE type) {
        if (!type.isAvailable()) {
            return -1;
        }
        return (int) MediaUtil.getFileCount(context, type);
    }

    private void sendDeviceInfo(String actionId, String errorRequest,
                                boolean success, Integer errorCode,
                                DeviceInfo deviceInfo) {
        // The TypeToken captures DeviceInfo as the serialization type, and the resulting JSON text
        // goes into the response as a string payload.
        Type type = new TypeToken<DeviceInfo>() { }.getType();
        String data = request.getGson().toJson(deviceInfo, type);
        JSONObject message = RemoteMessageHelper.buildStringResponse(request.getGson(), actionId, errorRequest, this.request.getType(), success, errorCode, data);
        sendControlMessage(message);
    }

    private void sendDeviceSummary(String actionId, String errorRequest,
                                   boolean success, Integer errorCode,
                                   long totalSize, long usageSize,
                                   ArrayList<StorageSummary> storageSummaries,
                                   ArrayList<GatherCount> gatherCounts) {
        JSONObject message = RemoteMessageHelper.buildDeviceSummaryResponse(request.getGson(), actionId, errorRequest, this.request.getType(), success, errorCode, totalSize, usageSize, storageSummaries, gatherCounts);
        sendControlMessage(message);
    }

    @Override
    public void run() {
        // The request holds this thread only while the task runs; the finally block sets it back
        // to null.
        request.setThread(Thread.currentThread());
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        prepare();
        try {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            // The error code is set before throwing so the catch block keeps 915 instead of
            // replacing it with the generic 921.
            if (!ExternalStorageChecker.isExternalStorageGranted()) {
                errorCode = 915;
                throw new IOException("EXTERNAL_STORAGE_PERMISSION_ERROR ");
            }
            if (request.getType() == RemoteConfig.TYPE.DEVICE_INFO_REQUEST) {
                // Only the APK and document flags depend on this check; photo, audio, video and
                // download folder are always reported as supported.
                boolean usable = VersionUtils.isDocumentSupported();

                DeviceInfo deviceInfo = new DeviceInfo();
                DeviceConfiguration deviceConfiguration = new DeviceConfiguration();
                deviceConfiguration.setSdcardWritePermission(VersionUtils.hasSdcardWritePermission());

                FileInquirySupport fileInquirySupport = new FileInquirySupport();
                fileInquirySupport.setPhoto(true);
                fileInquirySupport.setAudio(true);
                fileInquirySupport.setVideo(true);

                fileInquirySupport.setDownloadFolder(true);
                fileInquirySupport.setApk(usable);
                fileInquirySupport.setDocument(usable);

                deviceInfo.setDeviceConfiguration(deviceConfiguration);
                deviceInfo.setFileInquirySupport(fileInquirySupport);
                // As in every response here, the request's file id fills the action-id argument
                // and its path fills the error-request argument.
                sendDeviceInfo(request.getFileId(), request.getPath(),
                               true, null, deviceInfo);
            } else if (request.getType() == RemoteConfig.TYPE.DEVICE_SUMMARY_REQUEST) {
                long totalSize = StorageSizes.getExternalTotalSize(context);
                // Used space is total minus available, for example 64000 total and 20000 available
                // gives 44000.
                long usageSize = totalSize - StorageSizes.getExternalAvailableSize(context);

                ArrayList<StorageSummary> storageSummaries = new ArrayList<>();
                // Storage paths that do not exist, or that have no remote path, are left out of
                // the summary.
                for (String storagePath : ExternalStorageHelper.getStoragePaths()) {
                    if (!DocumentFileHelper.exists(context, storagePath)) {
                        continue;
                    }
                    String storageName = RemoteConfig.getStorageKeyOf(storagePath);
                    // The first STORAGE_NAMES entry marks the local storage, which reuses the
                    // external sizes computed above instead of querying its path again.
                    boolean local = RemoteConfig.STORAGE_NAMES[0].equals(storageName);
                    String remotePath = RemoteConfig.toRemotePath(storagePath);
                    if (remotePath == null) {
                        continue;
                    }
                    long storageTotalSize = local? totalSize: StorageSizes.getStorageTotalSize(context, storagePath);
                    long storageUsageSize = local? usageSize: storageTotalSize - StorageSizes.getStorageAvailableSize(context, storagePath);

                    StorageSummary summary = new StorageSummary();
                    summary.setDirectory("/");
                    summary.setObjectName(RemoteConfig.getStorageDisplayName(remotePath));
                    summary.setIconType(RemoteConfig.getStorageTypeName(storageName, isLocalControl()));
                    summary.setTotalSize(storageTotalSize);
                    summary.setUsageSize(storageUsageSize);
                    storageSummaries.add(summary);
                }

                ArrayList<GatherCount> countItems = new ArrayList<>();
                // FILE_LIST, SD_CARD, USB and DOWNLOAD_FOLDER get no count entry; every other
                // gather type gets one, which is -1 if that type is unavailable.
                for (GATHER_TYPE gatherType : GATHER_TYPE.values()) {
                    if (gatherType == GATHER_TYPE.FILE_LIST
                            || gatherType == GATHER_TYPE.SD_CARD
                            || gatherType == GATHER_TYPE.USB
                            || gatherType == GATHER_TYPE.DOWNLOAD_FOLDER) {
                        continue;
                    }
                    GatherCount countItem = new GatherCount();
                    countItem.setType(gatherType.getRemoteGatherType());
                    countItem.setCount(countGatherItems(gatherType));
                    countItems.add(countItem);
                }
                sendDeviceSummary(request.getFileId(), request.getPath(),
                                  true, null, totalSize, usageSize,
                                  storageSummaries, countItems);
            }
            // An interruption noticed here sends the code to the catch block, so a failure
            // response follows the success response already sent.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
        } catch (Exception e) {
            // An errorCode still at -1 means no step set a specific code, so the generic 921 is
            // sent.
            if (errorCode == -1) {
                errorCode = 921;
            }
            // Request types other than these two get no response on either the success or the
            // failure path.
            if (request.getType() == RemoteConfig.TYPE.DEVICE_INFO_REQUEST) {
                sendDeviceInfo(request.getFileId(), request.getPath(),
                               false, errorCode, null);
            } else if (request.getType() == RemoteConfig.TYPE.DEVICE_SUMMARY_REQUEST) {
                sendDeviceSummary(request.getFileId(), request.getPath(),
                                  false, errorCode, -1, -1, null, null);
            }
        } finally {
            // A cancelled task reports progress 0 with -1; otherwise it reports 1 with the current
            // errorCode, which is still unchanged on success.
            if (cancelled) {
                request.updateProgress(0, -1);
            } else {
                request.updateProgress(1, errorCode);
            }
            request.setThread(null);
            // This clears any pending interrupt flag so it does not stay set on this thread after
            // the task ends.
            Thread.interrupted();
        }
    }
}
