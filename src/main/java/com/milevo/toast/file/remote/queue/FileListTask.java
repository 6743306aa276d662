/*
 * Lists one page of a directory for a file-list or download-folder request. The top level of a
 * FILE_LIST_REQUEST returns one entry per storage root. Any other folder is mapped from its remote
 * path to a local directory, loaded through FileInfoLoader and sorted by the requested order.
 * `findResumeIndex` then turns the offset and next-page token into a start index in the sorted
 * list. Up to `limit` entries are sent, and the name of the first unsent entry becomes the next
 * token. Failures send an error response, and the finally block reports progress and releases the
 * thread.
 */
package com.milevo.toast.file.remote.queue;

import android.os.Environment;
import android.os.Process;

import androidx.documentfile.provider.DocumentFile;

import com.milevo.toast.file.application.SortConfig;
import com.milevo.toast.file.application.config.FileInfoLoader;
import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.util.UrlCodecUtils;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.RemoteMessageHelper;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.view.setting.permission.checker.ExternalStorageChecker;
import com.milevo.toast.file.view.setting.permission.checker.UsbWriteChecker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FileListTask extends RemoteTask {

    public FileListTask(RemoteRequest request) {
        super(request);
    }

    // Returns the list index of the next page token, searching near the stored offset if the entry has moved.
    private int findResumeIndex(List<FileInfo> fileInfos, int count) {
        // With no token, the offset is returned as given; the caller rejects it if it is negative.
        int index = request.getOffset();
        if (request.getNextPageToken() == null) {
            return index;
        }
        // If the offset is out of range or its entry's name differs from the token, names are
        // scanned in [offset-1000, offset+1000), clamped to [0, count). The first match is
        // returned, or -1 if none matches. For example, offset 5 with the entry now at index 3
        // scans from 0 and returns 3.
        if (index < 0 || index >= count || !request.getNextPageToken().equals(fileInfos.get(index).getObjectName())) {
            int startIndex = Math.max(0, index - 1000);
            int endIndex = Math.min(count, index + 1000);
            index = -1;
            for (int i = startIndex; i < endIndex; i++) {
                if (request.getNextPageToken().equals(fileInfos.get(i).getObjectName())) {
                    return i;
                }
            }
        }
        return index;
    }

    private void sendFileList(String actionId, String errorRequest,
                              boolean success, Integer errorCode,
                              int count, String nextPageToken, boolean root,
                              ArrayList<FileInfo> fileInfos, String directory) {
        JSONObject message = RemoteMessageHelper.buildFileListResponse(request.getGson(), actionId, errorRequest, this.request.getType(), success, errorCode, count, nextPageToken, root, fileInfos, directory);
        sendControlMessage(message);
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
                errorCode = 915;
                throw new IOException("EXTERNAL_STORAGE_PERMISSION_ERROR ");
            }
            // Download-folder requests are rooted at the public Downloads directory; all others
            // are rooted at the external storage directory.
            File rootFile = request.getType() == RemoteConfig.TYPE.DOWNLOAD_FOLDER_FILE_LIST_REQUEST?Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS): Environment.getExternalStorageDirectory();
            if (rootFile == null) {
                errorCode = 916;
                throw new IOException("NOT_EXIST_FILE_ERROR");
            }
            String remoteRootPath = RemoteConfig.toRemotePath(rootFile.getAbsolutePath());
            if (remoteRootPath == null) {
                errorCode = 916;
                throw new IOException("NOT_EXIST_FILE_ERROR");
            }
            // A missing folder id means the remote root "/".
            String folderId = request.getFolderId() != null?request.getFolderId():
                    "/";

            String selectFolderPath;
            String directory = selectFolderPath = folderId;
            boolean topFolder = selectFolderPath.equals("/");
            // For download requests, "/" is replaced by the Downloads remote path, and a folder id
            // equal to that path also counts as the top folder.
            if (request.getType() == RemoteConfig.TYPE.DOWNLOAD_FOLDER_FILE_LIST_REQUEST) {
                if (topFolder) {
                    directory = remoteRootPath;
                }
                topFolder = directory.equals(remoteRootPath);
            }

            // Only a FILE_LIST_REQUEST at "/" lists storages; a download request at its top folder
            // falls through to a normal directory listing.
            if (topFolder && request.getType() == RemoteConfig.TYPE.FILE_LIST_REQUEST) {
                List<String> externalStoragePaths = ExternalStorageHelper.getStoragePaths();
                ArrayList<FileInfo> fileInfos = new ArrayList<>();
                for (String externalStoragePath : externalStoragePaths) {
                    DocumentFile documentFile = DocumentFileHelper.getDocumentFile(context, externalStoragePath);
                    // USB storage without access permission is still listed even when its document
                    // does not exist.
                    boolean disableUsb = ExternalStorageHelper.getStorageType(externalStoragePath) == ExternalStorageType.USB && !UsbWriteChecker.isUsbAccessAllowed();
                    if (documentFile.exists() || disableUsb) {
                        // Only the storage named by the first STORAGE_NAMES entry carries a real
                        // last-modified time; the others get -1.
                        long documentLastModified = RemoteConfig.getStorageKeyOf(externalStoragePath).equals(RemoteConfig.STORAGE_NAMES[0]) ? documentFile.lastModified(): -1;
                        fileInfos.add(FileInfo.createForStorage(externalStoragePath, isLocalControl(), documentLastModified));
                    }
                }
                // The count sent is the number of storage paths, not the number of entries added,
                // and a storage listing has no next-page token.
                sendFileList(request.getFileId(), request.getPath(), true, null, externalStoragePaths.size(), null, true, fileInfos, "/");
            } else {
                String localPath = RemoteConfig.toLocalPath(directory);
                if (localPath == null) {
                    errorCode = 916;
                    throw new IOException("NOT_EXIST_FILE_ERROR");
                }
                File dir = new File(localPath);
                // The directory is accepted if either the plain File or the DocumentFile check
                // finds it.
                if (dir.exists() || DocumentFileHelper.exists(context, dir)) {
                    List<FileInfo> files = FileInfoLoader.listFileInfos(context, dir, request.isOnlyFolder());
                    int count = files.size();
                    // Sorting happens before the resume lookup, so offsets and tokens refer to
                    // positions in the sorted order.
                    SortConfig.sortFilesByOrderName(files, UrlCodecUtils.urlDecode(request.getOrder()));
                    int index = findResumeIndex(files, count);
                    // An empty directory passes with index 0, because the upper-bound check
                    // applies only when count is above 0, and it sends an empty page. A negative
                    // index fails with 929.
                    if (index < 0 || count > 0 && index >= count) {
                        errorCode = 929;
                        throw new IOException("NOT_EXIST_NEXT_PAGE_FILE_ERROR");
                    }
                    ArrayList<FileInfo> fileInfos = new ArrayList<>();
                    int infoCount = 0;
                    while (index < count && infoCount < request.getLimit()) {
                        fileInfos.add(files.get(index));
                        index++;
                        infoCount++;
                    }
                    // The token is the name of the first unsent entry, and it stays null when the
                    // page reaches the end of the list.
                    String nextPageToken = null;
                    if (index < count) {
                        nextPageToken = files.get(index).getObjectName();
                    }
                    sendFileList(request.getFileId(), request.getPath(), true, null, count, nextPageToken, topFolder, fileInfos, directory);
                } else {
                    errorCode = 916;
                    throw new IOException("NOT_EXIST_FILE_ERROR");
                }
            }
            cancelled = true;
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
        } catch (Exception exception) {
            // An errorCode still at -1 is replaced by the generic 921 before the failure response.
            if (errorCode == -1) {
                errorCode = 921;
            }
            sendFileList(request.getFileId(), request.getPath(), false, errorCode, -1, null, false, null, null);
        } finally {
            // Progress is reported as 0 with -1 when `cancelled` is set, otherwise as 1 with the
            // current errorCode.
            request.updateProgress(cancelled ? 0: 1, cancelled ? -1: errorCode);
            request.setThread(null);
            // This clears any leftover interrupt flag so it does not remain set on this thread
            // after the task.
            Thread.interrupted();
        }
    }
}
