/*
 * Handles a remote delete request one item at a time. Each path is looked up and deleted when it
 * exists and the request comes from the local device or names a viewable type. After a successful
 * delete, the path's media entries are dropped and the report cache is flagged for refresh. Every
 * item yields a success or error entry, one delete response carries them all, and a storage
 * permission notification follows if any failure needed it. The error code here is a local
 * variable, so the task's errorCode field is not touched.
 */
package com.milevo.toast.file.remote.task2;

import android.os.Process;

import androidx.documentfile.provider.DocumentFile;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.file.FileOperations;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.push.notification.NotificationHelper;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.RemoteMessageHelper;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.file.FileInfoForAction;
import com.milevo.toast.file.view.MessageHelper;
import com.milevo.toast.file.view.remote.device.DeviceTypeConfig;
import com.milevo.toast.file.view.setting.permission.checker.ExternalStorageChecker;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.ArrayList;
import java.util.List;

public class DeleteRunnable extends BaseFileRunnable {

    public DeleteRunnable(RemoteRequest request) {
        super(request);
    }

    @Override
    public void run() {
        request.setThread(Thread.currentThread());
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        prepare();

        try {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }


            List<FileInfo> fileInfoList = request.getFileList();
            List<FileInfoForAction> fileInfoForActionList = new ArrayList<>();
            boolean isLocalType = DriveDeviceState.getInstance().isLocalDevice(request.getFileId());
            int errorCode = -1;
            ExternalStorageType itemStorage = ExternalStorageType.UNKNOWN;

            // 저장소 접근 체크
            if (!ExternalStorageChecker.isExternalStorageGranted()) {
                // This does not stop the loop. errorCode is never reset per item, so a failing
                // item reports the most recent code set, which may be this one.
                errorCode = 915;
            }

            boolean isDeleteSuccess = false;
            boolean showSdCardPermissionNotification = false;

            for (FileInfo item : fileInfoList) {
                // Reset for each item, so a previous success is not reported for this one.
                isDeleteSuccess = false;
                String path = RemoteConfig.getLocalPath(item);
                String fileName = PathUtils.getFileName(path);

                itemStorage = ExternalStorageHelper.getStorageType(path);
                DocumentFile dstFile = DocumentFileHelper.getDocumentFile(context, path);

                if (!dstFile.exists()) {
                    errorCode = 916;
                } else if (isLocalType || FileTypeConfig.isViewableExt(fileName, dstFile.isDirectory())) {
                    // Non-local requests may only delete entries FileTypeConfig accepts as
                    // viewable, given the name and directory flag. Any other entry fails with 934.
                    isDeleteSuccess = FileOperations.deleteTree(context, dstFile, path, request.isShowToast());

                    if (isDeleteSuccess) {
                        // Runs only after a successful delete, to drop media entries under the
                        // path and flag the report cache.
                        deleteAndRefresh(path);
                    } else {
                        // 삭제 실패 에러코드 저장
                        errorCode = findErrorCode(itemStorage, dstFile.canWrite());
                        if (errorCode == 960
                            || errorCode == 969) {
                            // These two codes mark an access failure. The notification is raised
                            // once, after the response, not once per item.
                            showSdCardPermissionNotification = true;
                        }
                    }
                } else {
                    errorCode = 934;
                }

                FileInfoForAction fileInfoForAction = new FileInfoForAction();

                fileInfoForAction.setDirectory(item.getDirectory());
                fileInfoForAction.setObjectName(item.getObjectName());
                fileInfoForAction.setIsSuccessful(isDeleteSuccess);
                if (!isDeleteSuccess) {
                    fileInfoForAction.setErrorCode(errorCode);
                }

                fileInfoForActionList.add(fileInfoForAction);
            }

            String deviceOsType = DriveDeviceState.getInstance().getDeviceOsType(request.getFileId());

            // 로컬 기기가 아니고 Windows 기기도 아닌 경우 토스트 메시지 노출
            if (!isLocalType && !DeviceTypeConfig.isWindowsOsType(deviceOsType)) {
                // The toast is shown on this device when a non-local, non-Windows device asked for
                // the delete.
                MessageHelper.showToastRes(R.string.delete_local_file_from_remote);
            }

            // The toast flag is sent back only for local devices; for others the field is null.
            Boolean showToast = isLocalType ?
                Boolean.valueOf(request.isShowToast()) : null;

            // The response always reports the request as successful; the per-item entries carry
            // the failures.
            sendDeleteResult(request.getFileId(), request.getPath(), fileInfoForActionList, showToast);

            // storage permission 관련 오류 발생 시 noti 보여주기 (마지막 항목의 저장소 기준)
            if (showSdCardPermissionNotification) {
                NotificationHelper.getInstance(context).showSdCardPermissionNotification(context, itemStorage);
            }

            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
        } catch (Exception e) {
            // Any exception, including an interrupt, is only logged; no delete response is sent
            // from this path.
            BaseLog.d("DeleteFileRunnable> Exception: " + e);
        } finally {
            request.updateProgress(!cancelled ? 1 : 0, -1);
            request.setThread(null);
            // Clears the interrupt flag so it does not carry over to later work on this thread.
            Thread.interrupted();
        }
    }

    private void sendDeleteResult(String fileId, String path, List<FileInfoForAction> fileInfoLists,
                                        Boolean showToast) {
        sendControlMessage(
            RemoteMessageHelper.buildDeleteResponse(request.getGson(),
                fileId,
                path,
                request.getType(),
                true,
                null,
                fileInfoLists,
                showToast));
    }

}
