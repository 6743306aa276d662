/*
 * Handles remote rename and make-folder requests. After the permission and writability checks on
 * the target folder, a rename validates the new name and applies either strict checks or the name
 * from fetchResponse. It then renames the item in place, updates its media entries and reports the
 * new FileInfo. Make-folder splits the destination into segments and creates each one inside the
 * previous one, building a chain of nested folders in one request. Every failure goes through the
 * single catch, which sends a failed response of the matching type.
 */
package com.milevo.toast.file.remote.task2;

import android.os.Process;

import androidx.documentfile.provider.DocumentFile;

import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.DocumentFileManager;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.RemoteMessageHelper;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.queue.RemoteTask;
import com.milevo.toast.file.view.setting.permission.checker.ExternalStorageChecker;

import java.io.IOException;
import java.util.ArrayList;

public class RenameOrMakeDirRunnable extends BaseFileRunnable {

    public RenameOrMakeDirRunnable(RemoteTask.RemoteRequest request) {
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

            if (!ExternalStorageChecker.isExternalStorageGranted()) {
                // Unlike the copy task, a missing permission ends the run at once by throwing.
                errorCode = 915;

                throw new IOException("EXTERNAL_STORAGE_PERMISSION_ERROR");
            }

            String folderPath = RemoteConfig.toLocalPath(request.getFolderId());
            DocumentFile folder = DocumentFileHelper.getDocumentFile(context, folderPath);
            ExternalStorageType storageType = ExternalStorageHelper.getStorageType(folderPath);

            // Runs before either branch, so both work from the same folder and storage type.
            checkWritable(storageType, folder);
            if (request.getType() == RemoteConfig.TYPE.RENAME_REQUEST) {
                String objectName = request.getName();
                // dstPath is the existing item named by the request destination; objectName is the
                // new name it will receive.
                String dstPath = PathUtils.combine(folderPath, request.getDestination());
                DocumentFile dstFile = DocumentFileHelper.getDocumentFile(context, dstPath);

                if (!dstFile.exists()) {
                    errorCode = 916;

                    throw new IOException("NOT_EXIST_FILE_ERROR");
                }

                // 파일 이름 검사
                validateFileName(objectName, dstFile.isDirectory());

                // Strict mode rejects long or already-used names outright. Otherwise the name
                // returned by fetchResponse is used instead.
                if (!request.isOnlyFile()) {
                    // 255바이트 초과 여부 검사
                    if (objectName.getBytes().length > 255) {
                        // Length is counted in bytes of the default charset, which is UTF-8 on
                        // Android. So 86 Hangul syllables (258 bytes) already go over the limit.
                        errorCode = 905;

                        throw new IOException("EXCEED_FILE_NAME_ERROR");
                    }

                    // 동일한 파일 이름 여부 검사
                    String srcPath = PathUtils.combine(folderPath, objectName);
                    // Any existing entry with the new name in the same folder stops the rename
                    // with 904.
                    if (PathUtils.exists(srcPath)) {
                        errorCode = 904;

                        throw new IOException("OVERLAY_OBJECT_NAME");
                    }
                } else {
                    objectName = fetchResponse(folderPath, objectName);
                }

                boolean success = DocumentFileManager.rename(context, dstPath, objectName);

                // srcPath is the renamed item's new location. It is read after the rename, so the
                // FileInfo describes the renamed item.
                String srcPath = PathUtils.combine(folderPath, objectName);
                DocumentFile srcFile = DocumentFileHelper.getDocumentFile(context, srcPath);

                if (success) {
                    // TODO 반환값 object path 넣어야할까? folderPath 넣지 말고
                    FileInfo fileInfo = FileInfo.create(srcFile, folderPath);
                    // Treated as a move from the old path to the new one: media entries for the
                    // old path are removed and the new path is scanned. With isMove true, the
                    // cache flag is not set here.
                    copyOrMoveAndWait(true, dstPath, srcPath);
                    sendRenameResult(request.getFileId(),
                        request.getPath(),
                        true,
                        null,
                        request.getFolderId(),
                        request.getDestination(),
                        fileInfo);
                } else {
                    // 실패 시
                    fail(storageType, srcFile.canWrite());
                }
            } else if (request.getType() == RemoteConfig.TYPE.MAKE_DIR_REQUEST) {
                ArrayList<FileInfo> fileInfoList = new ArrayList<>();
                // Example: a destination of "a/b" creates folderPath/a, then folderPath/a/b. Each
                // segment is validated and checked on its own.
                String[] dirNames = request.getDestination().split("/");

                for (String dirName : dirNames) {
                    // 파일 이름 검사
                    validateFileName(dirName, true);

                    if (!request.isOnlyFile()) {
                        // 255바이트 초과 여부 검사
                        if (dirName.getBytes().length > 255) {
                            errorCode = 905;

                            throw new IOException("EXCEED_FILE_NAME_ERROR");
                        }

                        // 동일한 파일 이름 여부 검사
                        String srcPath = PathUtils.combine(folderPath, dirName);
                        if (PathUtils.exists(srcPath)) {
                            errorCode = 904;

                            throw new IOException("OVERLAY_OBJECT_NAME");
                        }
                    } else {
                        dirName = fetchResponse(folderPath, dirName);
                    }

                    boolean success = DocumentFileManager.makeFolder(context, folderPath, dirName);

                    String srcPath = PathUtils.combine(folderPath, dirName);
                    DocumentFile srcFile = DocumentFileHelper.getDocumentFile(context, srcPath);

                    if (success) {
                        // FileInfo is built against the parent as it is now, before folderPath
                        // moves down into the new folder.
                        FileInfo fileInfo = FileInfo.create(srcFile, folderPath);

                        // 생성된 파일목록에 추가
                        fileInfoList.add(fileInfo);

                        // 성공 시 폴더 및 폴더속성 변경
                        folderPath = srcPath;
                        // folder is refreshed, so a failure on the next segment checks writability
                        // of the folder just created.
                        folder = DocumentFileHelper.getDocumentFile(context, folderPath);
                    } else {
                        // 실패 시
                        fail(storageType, folder.canWrite());
                    }
                }

                // The success response lists every folder created, from outermost to innermost.
                sendMakeDirResult(request.getFileId(),
                    request.getPath(),
                    true,
                    null,
                    fileInfoList,
                    request.isShowToast());
            }

            // Setting cancelled here makes finally report progress 0 with error -1 for a finished
            // request. Exceptions skip this line, so failures report progress 1 with errorCode.
            cancelled = true;

            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
        } catch (Exception e) {
            if (errorCode == -1) {
                // Failures that set no specific code are reported as 921.
                errorCode = 921;
            }

            if (request.getType() == RemoteConfig.TYPE.RENAME_REQUEST) {
                sendRenameResult(request.getFileId(),
                    request.getPath(),
                    false,
                    errorCode,
                    null,
                    null,
                    null);
            } else if (request.getType() == RemoteConfig.TYPE.MAKE_DIR_REQUEST) {
                // Failed make-folder responses always pass true for isRoot and no folder list.
                sendMakeDirResult(request.getFileId(),
                    request.getPath(),
                    false,
                    errorCode,
                    null,
                    true);
            }
        } finally {
            request.updateProgress(!cancelled ? 1 : 0,
                    cancelled ? -1 : errorCode);
            request.setThread(null);
            Thread.interrupted();
        }
    }

    private void sendRenameResult(String fileId, String path, boolean isSuccessful,
                                  Integer errorCode, String currentPath, String newFileName,
                                  FileInfo fileInfo) {
        sendControlMessage(
            RemoteMessageHelper.buildRenameResponse(request.getGson(),
                fileId,
                path,
                request.getType(),
                isSuccessful,
                errorCode,
                currentPath,
                newFileName,
                fileInfo));
    }

    private void sendMakeDirResult(String fileId, String path, boolean isSuccessful,
                                   Integer errorCode, ArrayList<FileInfo> fileInfoList,
                                   boolean isRoot) {
        sendControlMessage(
            RemoteMessageHelper.buildMakeFolderResponse(request.getGson(),
                fileId,
                path,
                request.getType(),
                isSuccessful,
                errorCode,
                fileInfoList,
                isRoot));
    }
}
