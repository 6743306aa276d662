/*
 * Runs a remote copy or move request. It first checks storage access for the target folder and for
 * the source storage, and folds any problem into one errorCode for the whole task. Items are
 * attempted only while that code is -1. Each item is checked for existence, folder support on
 * non-local devices, same-folder moves, circular targets and free space. It is then copied or
 * moved under a free name and confirmed on disk. Each success is reported at once and waits for
 * media scanning, and every item also gets an entry in the final list response.
 */
package com.milevo.toast.file.remote.task2;

import android.os.Process;

import androidx.documentfile.provider.DocumentFile;

import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.file.FileOperations;
import com.milevo.toast.file.common.file.FileUriResolver;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.StorageSizes;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.push.notification.NotificationHelper;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.RemoteMessageHelper;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.file.FileInfoForAction;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.view.setting.permission.checker.ExternalStorageChecker;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CopyOrMoveRunnable extends BaseFileRunnable {

    public CopyOrMoveRunnable(RemoteRequest request) {
        super(request);
    }

    @Override
    public void run() {
        request.setThread(Thread.currentThread());
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Resets the pending-scan count before any scan is queued.
        prepare();

        try {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            if (!ExternalStorageChecker.isExternalStorageGranted()) {
                // The code is recorded, not thrown. The loop below then reports it for every item
                // instead of working on them.
                errorCode = 915;
            }

            List<FileInfo> fileInfoList = request.getFileList();
            String targetPath = RemoteConfig.toLocalPath(request.getFolderId());

            // 대상 폴더 유효성 검사 (삭제 등으로 유실된 경우)
            if (!DocumentFileHelper.exists(context, targetPath)) {
                errorCode = 916;

                throw new IOException("NOT_EXIST_FILE_ERROR");
            }

            ExternalStorageType targetStorage = ExternalStorageHelper.getStorageType(targetPath);
            boolean isTargetRemovableStorage = ExternalStorageHelper.isRemovableStorage(targetPath);
            // Only the first item's storage type is used in the source-storage checks below, so
            // the whole list is treated as coming from one storage.
            ExternalStorageType request_targetStorage = ExternalStorageType.getStorageTypeByRemoteType(fileInfoList.get(0).getStorageType());
            boolean isTargetInternalStorage = fileInfoList.size() > 0 && RemoteConfig.isExternalStorageInfo(fileInfoList.get(0));
            // Remembers which storage failed the access check, so the notification after the loop
            // can name it.
            ExternalStorageType errStorageType = ExternalStorageType.UNKNOWN;

            // 대상 폴더 체크가 외부 저장소인 경우
            if (isTargetRemovableStorage) {
                if (!VersionUtils.isStorageAccessSupported()) {
                    // Each check picks one of a pair of codes, depending on whether the storage is
                    // SD_CARD or any other type. Later checks overwrite earlier ones, so errorCode
                    // holds the last failure found.
                    errorCode = targetStorage == ExternalStorageType.SD_CARD ? 959 : 968;
                } else {
                    // 외부 저장소 접근 체크
                    if (!ExternalStorageHelper.hasStorageType(targetStorage)) {
                        errorCode = targetStorage == ExternalStorageType.SD_CARD ? 957 : 967;
                    } else {
                        // 퍼미션 획득 유무 체크
                        if (!FileUriResolver.isStorageAccessible(context, targetStorage)) {
                            errStorageType = targetStorage;

                            errorCode = targetStorage == ExternalStorageType.SD_CARD ? 960 : 969;
                        }
                    }
                }
            }

            // 원본 파일이 외부 저장소에 있는 경우
            if (isTargetInternalStorage) {
                // 외부 저장소 접근 체크
                if (!ExternalStorageHelper.hasStorageType(request_targetStorage)) {
                    errorCode = request_targetStorage == ExternalStorageType.SD_CARD ? 957 : 967;
                } else {
                    // 복사는 따로 퍼미션 체크 하지 않음
                    // 퍼미션 획득 유무 체크
                    if (!isTargetRemovableStorage && request.getType() == RemoteConfig.TYPE.MOVE_FILE_REQUEST ){
                        // This block runs only for a move whose target is not removable storage.
                        if (!VersionUtils.isStorageAccessSupported()) {
                            errorCode = request_targetStorage == ExternalStorageType.SD_CARD ? 959 : 968;
                        } else {
                            // 접근 가능 유무 체크
                            if (!FileUriResolver.isStorageAccessible(context, request_targetStorage)) {
                                errStorageType = request_targetStorage;

                                errorCode = request_targetStorage == ExternalStorageType.SD_CARD ? 960 : 969;
                            }
                        }
                    }
                }
            }

            // adjustErrorCode may rewrite the combined code. The result decides whether any item
            // is attempted.
            errorCode = adjustErrorCode(errorCode);

            boolean isLocalDeviceType = DriveDeviceState.getInstance().isLocalDevice(request.getFileId());
            List<FileInfoForAction> fileInfoForActionList = new ArrayList<>();
            // The per-item error starts from the task-wide code, so when that code is not -1 every
            // item reports it.
            int error = errorCode;

            for (FileInfo item : fileInfoList) {
                boolean isCanWork = errorCode == -1;

                // A free name is looked up only when the item will be attempted; otherwise the
                // original name is sent back.
                String objectName = isCanWork ? DocumentFileHelper.findAvailableName(context, targetPath, item.getObjectName()) : item.getObjectName();

                if (isCanWork) {
                    String src = RemoteConfig.getLocalPath(item);
                    DocumentFile srcFile = DocumentFileHelper.getDocumentFile(context, src);
                    boolean isDirectory = srcFile.isDirectory();

                    if (!srcFile.exists()) {
                        isCanWork = false;
                        error = 916;
                    } else if (!isLocalDeviceType && isDirectory) {
                        // Folders are only handled when the request comes from the local device.
                        isCanWork = false;
                        error = 937;
                    } else if (StringUtils.equalsNonNull(item.getDirectory(), request.getFolderId()) &&
                        request.getType() == RemoteConfig.TYPE.MOVE_FILE_REQUEST) {
                        // sourceDir == currentPath
                        isCanWork = false;
                        // Moving an item into the folder it already sits in is refused.
                        error = 965;
                    } else if (isDirectory && targetPath != null && (targetPath.equals(src) || targetPath.startsWith(src.endsWith("/") ? src : src + "/"))) {
                        // 순환 참조 체크
                        isCanWork = false;
                        // Example: moving folder /a/b into /a/b/c matches the prefix /a/b/ and is
                        // refused. A target of /a/bc does not match, because a trailing slash is
                        // added to src before the comparison.
                        error = 966;
                    } else if (!StatusConfig.reserveStorage(isDirectory ? StorageSizes.getFolderSize(context, new File(src)) : srcFile.length(), targetStorage)) {
                        isCanWork = false;
                        error = 917;
                    }

                    if (isCanWork) {
                        if (request.getType() == RemoteConfig.TYPE.COPY_FILE_REQUEST) {
                            isCanWork = FileOperations.copyTree(context, src, targetPath, objectName);
                        } else if (request.getType() == RemoteConfig.TYPE.MOVE_FILE_REQUEST) {
                            isCanWork = FileOperations.moveTree(context, isTargetRemovableStorage, isTargetInternalStorage, src, targetPath, objectName);
                        }

                        String dst = PathUtils.combine(targetPath, objectName);

                        // The item counts as done only if the operation reported success and the
                        // new path really exists.
                        if (isCanWork && DocumentFileHelper.exists(context, dst)) {
                            isCanWork = true;
                        } else {
                            isCanWork = false;
                        }

                        if (isCanWork) {
                            // 미디어 스캔이 끝날 때까지 기다린다.
                            copyOrMoveAndWait(request.getType() == RemoteConfig.TYPE.MOVE_FILE_REQUEST, src, dst);
                            // The destination is read again after scanning, so the FileInfo sent
                            // describes what is now on disk.
                            DocumentFile dstFile = DocumentFileHelper.getDocumentFile(context, dst);

                            // A running response goes out for each successful item. It carries the
                            // old directory and name together with the new FileInfo, ahead of the
                            // list response.
                            sendCopyOrMoveResult(request.getFileId(),
                                request.getPath(),
                                item.getDirectory(),
                                item.getObjectName(),
                                FileInfo.create(dstFile, targetPath));
                        } else {
                            if (error == -1) {
                                // A failed operation with no earlier per-item code falls back to
                                // 921.
                                error = 921;
                            }
                        }
                    }
                }

                // Every item gets an entry, whether or not it was attempted; successes carry no
                // error code.
                fileInfoForActionList.add(RemoteMessageHelper.createFileInfoForAction(item.getDirectory(),
                    item.getObjectName(),
                    Boolean.valueOf(isCanWork),
                    isCanWork ? null : Integer.valueOf(error)));

                // 항목마다 500ms 대기
                Thread.sleep(500);
            }

            // storage permission 관련 오류 발생 시 noti 보여주기
            if (errorCode == 960 || errorCode == 969) {
                // Only the task-wide codes trigger this notification; per-item failures never do.
                NotificationHelper.getInstance(context).showSdCardPermissionNotification(context, errStorageType);
            }

            // The list response is sent as successful even when items failed, since the per-item
            // entries carry those failures.
            sendCopyOrMoveListResult(request.getFileId(),
                request.getPath(),
                true,
                null,
                request.getFolderId(),
                fileInfoForActionList);

            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
        } catch (InterruptedException e) {
            // An interrupt ends the task without sending a list response.
            BaseLog.d("InterruptedException> Exception: " + e);
        } catch (Exception e) {
            BaseLog.d("CopyOrMoveFileRunnable> Exception: " + e);

            // Any other exception reports the whole request as failed with 921 and no item list.
            sendCopyOrMoveListResult(request.getFileId(),
                request.getPath(),
                false,
                921,
                null,
                null);
        } finally {
            // Progress is reported as 1 unless the task was cancelled. The Thread.interrupted()
            // call below then clears any interrupt flag, so it does not carry over to later work
            // on this thread.
            request.updateProgress(!cancelled ? 1 : 0, -1);
            request.setThread(null);
            Thread.interrupted();
        }
    }

    private void sendCopyOrMoveResult(String fileId, String path, String directory, String objectName,
                                      FileInfo fileInfo) {
        sendControlMessage(
            RemoteMessageHelper.buildCopyOrMoveRunningResponse(request.getGson(),
                fileId,
                path,
                request.getType(),
                true,
                null,
                directory,
                objectName,
                fileInfo));
    }

    private void sendCopyOrMoveListResult(String fileId, String path, boolean isSuccessful,
                                 Integer errorCode, String currentPath, List<FileInfoForAction> fileInfoLists) {
        sendControlMessage(RemoteMessageHelper.buildCopyOrMoveCompleteResponse(request.getGson(),
            fileId,
            path,
            request.getType(),
            isSuccessful,
            errorCode,
            currentPath,
            fileInfoLists));
    }
}
