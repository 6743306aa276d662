/*
 * Serves a page of MediaStore file rows for a gather request, such as documents, APKs, recent
 * files or a media category, as FileInfo entries. `run` validates permission, storage and document
 * support, then builds the query from the request type, document filter and sort order.
 * `findResumePosition` turns the request's offset and next-page token into a starting cursor row.
 * The paging loop collects up to the request limit and removes stale MediaStore entries for files
 * that no longer exist. The data path of the next unread row becomes the token for the following
 * page. A failure sends an error response, and the cursor is closed in the finally block.
 */
package com.milevo.toast.file.remote.queue;

import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;

import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.SortConfig;
import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.MediaStoreHelper;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.common.util.UrlCodecUtils;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.RemoteMessageHelper;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.milevo.toast.file.view.setting.permission.checker.ExternalStorageChecker;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class FileGatherTask extends RemoteTask {

    public FileGatherTask(RemoteRequest request) {
        super(request);
    }

    // Returns the cursor row of the next page token, searching near the stored offset if the row has moved.
    private int findResumePosition(Cursor cursor, int count) {
        // Without a token, or with a negative offset, the offset is returned unchanged; a negative
        // value then makes the caller fail with 929.
        int position = request.getOffset();
        if ((request.getNextPageToken() == null) || (position < 0)) {
            return position;
        }
        String currentPath = null;
        if (cursor.moveToPosition(position)) {
            currentPath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
        }
        // If the row at the offset no longer holds the token path, the search walks forward from
        // up to 1000 rows before the offset. It returns -1 if the cursor ends or the window end is
        // reached. For example, with offset 50 and the token now at row 52, the scan starts at row
        // 0 and returns 52.
        if ((currentPath == null) || !currentPath.equals(request.getNextPageToken())) {
            int startIndex = Math.max(0, position - 1000);
            int endIndex = Math.min(count, position + 1000);
            int positionIndex = -1;
            cursor.moveToPosition(startIndex);
            while (!request.getNextPageToken().equals(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)))) {
                if (!cursor.moveToNext()) {
                    return positionIndex;
                }
                if (startIndex >= endIndex) {
                    return positionIndex;
                }
                startIndex++;
            }
            position = startIndex;
        }
        return position;
    }

    private void sendFileInfos(String actionId, String errorRequest,
                               boolean success, Integer errorCode,
                               int count, String nextPageToken, ArrayList<FileInfo> fileInfos) {
        JSONObject message = RemoteMessageHelper.buildFileListResponse(request.getGson(), actionId, errorRequest, this.request.getType(), success, errorCode, count, nextPageToken, null, fileInfos, null);
        sendControlMessage(message);
    }

    @Override
    public void run() {
        Cursor cursor = null;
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
            if (Environment.getExternalStorageDirectory() == null) {
                errorCode = 916;
                throw new IOException("NOT_EXIST_FILE_ERROR");
            }
            // APK requests also count as document-only, so `apkOnly` narrows the document
            // selection rather than replacing it.
            boolean documentOnly = request.getType() == RemoteConfig.TYPE.DOCUMENT_GATHER_REQUEST || request.getType() == RemoteConfig.TYPE.APK_GATHER_REQUEST;
            boolean apkOnly = request.getType() == RemoteConfig.TYPE.APK_GATHER_REQUEST;
            boolean recentOnly = request.getType() == RemoteConfig.TYPE.RECENT_GATHER_REQUEST;
            // Recent, document and APK gathering all need document support; without it the request
            // fails with 930.
            if (recentOnly || documentOnly) {
                if (!VersionUtils.isDocumentSupported()) {
                    errorCode = 930;
                    throw new IOException("NOT_SUPPORT_DOCUMENT_GATHER_ERROR");
                }
            }
            String order = UrlCodecUtils.urlDecode(request.getOrder());
            // The total comes from MediaUtil rather than from the cursor, and it is both the bound
            // for paging and the count reported to the caller.
            int count = (int) MediaUtil.getFileCount(context, RemoteConfig.toGatherType(request.getType()));
            // The content URI is picked by the media type's ordinal, so MEDIA_CONTENT_URIS must
            // follow the enum's order.
            Uri contentUri = MediaStoreHelper.MEDIA_CONTENT_URIS[RemoteConfig.toMediaType(request.getType()).ordinal()];
            MediaUtil.DOCUMENT_TYPE documentType = MediaUtil.DOCUMENT_TYPE.ALL;
            // `onlyFileName` must name a DOCUMENT_TYPE constant; `valueOf` throws on any other
            // name, which ends in the catch block with code 921.
            if (request.getOnlyFileName() != null) {
                documentType = MediaUtil.DOCUMENT_TYPE.valueOf(request.getOnlyFileName());
            }
            String selection = MediaUtil.buildSelection(apkOnly, recentOnly, documentOnly, documentType);
            String[] selectionArgs = MediaUtil.buildSelectionArgs(apkOnly, recentOnly, documentOnly, documentType);
            // Recent requests always sort newest first and ignore the requested order.
            String orderByColumn = recentOnly? "date_modified DESC": SortConfig.getLocalFileOrderColumn(order);
            ArrayList<FileInfo> fileInfos = new ArrayList<>();

            cursor = context.getContentResolver().query(contentUri, null, selection, selectionArgs, orderByColumn);
            // An empty or null cursor is a successful empty page only when the expected count is
            // 0; otherwise it fails with 916.
            if (cursor == null || !cursor.moveToFirst()) {
                if (count == 0) {
                    sendFileInfos(request.getFileId(), request.getPath(), true, null, count, null, fileInfos);
                } else {
                    errorCode = 916;
                    throw new IOException("NOT_EXIST_FILE_ERROR");
                }
            } else {
                int startIndex = findResumePosition(cursor, count);
                if (startIndex < 0 || startIndex >= count) {
                    errorCode = 929;
                    throw new IOException("NOT_EXIST_NEXT_PAGE_FILE_ERROR");
                }
                if (!cursor.moveToPosition(startIndex)) {
                    errorCode = 929;
                    throw new IOException("NOT_EXIST_NEXT_PAGE_FILE_ERROR");
                }
                // `fileIndex` counts only the entries sent, while `startIndex` advances for every
                // row visited, including skipped ones, so after the loop it points one past the
                // last row read.
                int fileIndex = 0;
                do {
                    String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    startIndex++;
                    // In a do-while loop, `continue` still evaluates the loop condition, so
                    // skipped rows still advance the cursor.
                    if (filePath == null) {
                        continue;
                    }
                    // Rows whose file is gone are deleted from MediaStore and skipped, and they do
                    // not count toward the limit.
                    if (!DocumentFileHelper.exists(context, filePath)) {
                        MediaStoreHelper.deleteMediaContent(context, filePath);
                        continue;
                    }
                    String remotePath = RemoteConfig.toRemotePath(filePath);
                    if (remotePath != null) {
                        long objectSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                        // DATE_MODIFIED is in seconds, so it is scaled to milliseconds; for
                        // example, 5 becomes 5000.
                        long modifiedDate = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)) * 1000;
                        FileInfo info = new FileInfo();
                        String extension = FileTypeConfig.Type.getObjectTypeFromExt(PathUtils.getFileExtension(filePath), false).toLowerCase();
                        info.setObjectName(UpDownloadConfig.getFileName(filePath));
                        info.setDirectory(UpDownloadConfig.getParentPath(remotePath));
                        info.setObjectSize(objectSize);
                        info.setFolder(Boolean.FALSE);
                        // The row supplies only a modification time here, so the same value fills
                        // both timestamps.
                        info.setCreatedTimestamp(modifiedDate);
                        info.setModifiedTimestamp(modifiedDate);
                        info.setIconType(extension);
                        info.setStorageType(RemoteConfig.getStorageKeyOf(filePath));
                        info.setCursorPosition(cursor.getPosition());
                        fileInfos.add(info);
                        fileIndex++;
                    }
                } while (cursor.moveToNext() && (startIndex < count) && (fileIndex < request.getLimit()));
                String nextPageToken = null;
                // The token is the data path of the first unread row and stays null once `count`
                // is reached; the next request matches it in `findResumePosition`.
                if (startIndex < count && cursor.moveToPosition(startIndex)) {
                    nextPageToken = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                }
                sendFileInfos(request.getFileId(), request.getPath(), true, null, count, nextPageToken, fileInfos);
            }
            // An interruption noticed after sending routes through the catch block, which sends a
            // second, failed response.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
        } catch (Exception e) {
            // A still-unset errorCode of -1 becomes 921 in the failure response.
            if (errorCode == -1) {
                errorCode = 921;
            }
            sendFileInfos(request.getFileId(), request.getPath(), false, errorCode, -1, null, null);
        } finally {
            // The cursor is closed here whether the query succeeded, returned null, or threw.
            IoUtils.closeQuietly(cursor);
            if (cancelled) {
                request.updateProgress(0, -1);
            } else {
                request.updateProgress(1, errorCode);
            }
            request.setThread(null);
            Thread.interrupted();
        }
    }
}
