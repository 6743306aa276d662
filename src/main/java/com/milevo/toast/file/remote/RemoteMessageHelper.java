/*
 * Builds the JSON messages for a remote file-management exchange: each builder fills a request or
 * response model, turns it into JSON with the caller's Gson through toJson, and creates headers
 * through RemoteMessageUpDownloadConfig. It then joins the header JSON and body JSON with
 * createJsonMessage. Most request builders mint a new message id and use success headers, while
 * the file-list and gather-list builders take the caller's xmsgId. Response builders mint their
 * own id, pass the incoming xmsgId, success flag and error code into the headers, and build a body
 * only when successful is true, so a failure carries headers and a null body. Serialization errors
 * are logged and turn into null rather than an exception.
 */
package com.milevo.toast.file.remote;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.SortConfig;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.Headers;
import com.milevo.toast.file.remote.model.file.CopyOrMoveFileCompleteResponse;
import com.milevo.toast.file.remote.model.file.CopyOrMoveFileRequest;
import com.milevo.toast.file.remote.model.file.CopyOrMoveFileRunningResponse;
import com.milevo.toast.file.remote.model.file.FileDeleteRequest;
import com.milevo.toast.file.remote.model.file.FileDeleteResponse;
import com.milevo.toast.file.remote.model.file.FileInfoForAction;
import com.milevo.toast.file.remote.model.file.MakeFolderRequest;
import com.milevo.toast.file.remote.model.file.MakeFolderResponse;
import com.milevo.toast.file.remote.model.file.RenameRequest;
import com.milevo.toast.file.remote.model.file.RenameResponse;
import com.milevo.toast.file.remote.model.filelist.DeviceSummaryResponse;
import com.milevo.toast.file.remote.model.filelist.FileListRequest;
import com.milevo.toast.file.remote.model.filelist.FileListResponse;
import com.milevo.toast.file.remote.model.filelist.StorageSummary;
import com.milevo.toast.file.remote.model.gather.GatherListRequest;
import com.milevo.toast.file.remote.model.root.GatherCount;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadConfig;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RemoteMessageHelper {

    /**
     * Describes a plain file, so the folder flag is always false. The created and modified
     * timestamps both take the one timestamp given. The icon type comes from the name's extension
     * and the storage type from the directory.
     */
    public static FileInfo createFileInfo(final String directory, final String objectName, final long objectSize, final long timestamp) {
        final String extension = PathUtils.getExtension(objectName);
        // The type name looked up from the extension is lowercased before it is stored as the icon
        // type.
        final String iconType = FileTypeConfig.Type.getObjectTypeFromExt(extension, false).toLowerCase();

        final FileInfo fileInfo = new FileInfo();

        fileInfo.setDirectory(directory);
        fileInfo.setObjectName(objectName);
        fileInfo.setObjectSize(objectSize);
        fileInfo.setFolder(false);
        fileInfo.setIconType(iconType);
        fileInfo.setCreatedTimestamp(timestamp);
        fileInfo.setModifiedTimestamp(timestamp);
        // Storage is resolved from the directory alone, so two files in the same directory always
        // get the same storage key.
        fileInfo.setStorageType(RemoteConfig.getStorageKeyFromPath(directory));
        return fileInfo;
    }

      /**
       * Per-file result record for copy, move and delete replies; successful and errorCode are
       * boxed and are stored as given, null included.
       */
      public static FileInfoForAction createFileInfoForAction(final String directory, final String objectName,
        final Boolean successful, final Integer errorCode) {

        FileInfoForAction fileInfo = new FileInfoForAction();

        fileInfo.setDirectory(directory);
        fileInfo.setObjectName(objectName);
        fileInfo.setIsSuccessful(successful);
        fileInfo.setErrorCode(errorCode);
        return fileInfo;
    }

    /**
     * Generic request builder: typeOfT tells Gson the body's declared type, and the headers are
     * success headers with the last argument left null.
     */
    public static <T> JSONObject buildRequest(Gson gson, final String deviceId, final RemoteConfig.TYPE type,
        @Nullable final T request,
        final Class<T> typeOfT) {

        // The same fresh id goes into the headers, so each call yields a distinct message.
        final String xmsgId = RemoteMessageUpDownloadConfig.createMessageId();
        final String body = toJson(gson, deviceId, request, typeOfT);
        final Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(type.name(), xmsgId, deviceId, null);
        final String jsonHeaders = toJson(gson, deviceId, headers, Headers.class);

        return RemoteMessageUpDownloadConfig.createJsonMessage(jsonHeaders, body);
    }

    /**
     * Copy and move share one body shape (destination plus file list); only the header type tells
     * them apart.
     */
    public static JSONObject buildCopyOrMoveRequest(Gson gson, final String deviceId, final RemoteConfig.TYPE type,
                                                    final String destination, final List<FileInfo> fileList) {
        final CopyOrMoveFileRequest request = new CopyOrMoveFileRequest();
        request.setDestination(destination);
        request.setFileList(fileList);

        final String xmsgId = RemoteMessageUpDownloadConfig.createMessageId();
        final String body = toJson(gson, deviceId, request, CopyOrMoveFileRequest.class);
        final Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(type.name(), xmsgId, deviceId, null);
        final String jsonHeaders = toJson(gson, deviceId, headers, Headers.class);

        return RemoteMessageUpDownloadConfig.createJsonMessage(jsonHeaders, body);
    }

    /**
     * The header type is fixed to DELETE_FILE_REQUEST; onlyFile is a boxed Boolean and is placed
     * in the body as given.
     */
    public static JSONObject buildDeleteRequest(Gson gson, final String deviceId,
                                                final List<FileInfo> fileList, final Boolean onlyFile) {
        final FileDeleteRequest request = new FileDeleteRequest();
        request.setFileList(fileList);
        request.setOnlyFile(onlyFile);

        final String xmsgId = RemoteMessageUpDownloadConfig.createMessageId();
        final String body = toJson(gson, deviceId, request, FileDeleteRequest.class);
        final Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(RemoteConfig.TYPE.DELETE_FILE_REQUEST.name(), xmsgId, deviceId, null);
        final String jsonHeaders = toJson(gson, deviceId, headers, Headers.class);

        return RemoteMessageUpDownloadConfig.createJsonMessage(jsonHeaders, body);
    }

    /**
     * Header-only message: createJsonMessage gets a null body.
     */
    public static JSONObject buildEmptyRequest(Gson gson, final String deviceId, final RemoteConfig.TYPE type) {
        final String xmsgId = RemoteMessageUpDownloadConfig.createMessageId();
        final Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(type.name(), xmsgId, deviceId, null);
        final String jsonHeaders = toJson(gson, deviceId, headers, Headers.class);

        return RemoteMessageUpDownloadConfig.createJsonMessage(jsonHeaders, null);
    }

    /**
     * Unlike most request builders this one does not mint an id; it puts the caller's xmsgId into
     * the headers. Paging uses offset and segment, which is sent as the next-page token.
     */
    public static JSONObject buildFileListRequest(Gson gson, final RemoteConfig.TYPE type, final String deviceId, final String xmsgId,
        final String folderId, final int offset, final String segment, final boolean onlyFolder) {

        final String order = SortConfig.getEncodedRemoteFileOrder();
        // A null folderId asks for the root, "/".
        final String _folderId = folderId == null ? "/" : folderId;

        final FileListRequest request = new FileListRequest();
        request.setDirectory(_folderId);
        request.setOffset(offset);
        // Page size is fixed at 100 entries per request, whatever the caller wants.
        request.setLimit(100);
        request.setOrder(order);
        request.setNextPageToken(segment);
        request.setOnlyFolder(onlyFolder);

        final String body = toJson(gson, deviceId, request, FileListRequest.class);
        final Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(type.name(), xmsgId, deviceId, null);
        final String jsonHeaders = toJson(gson, deviceId, headers, Headers.class);

        return RemoteMessageUpDownloadConfig.createJsonMessage(jsonHeaders, body);
    }

    /**
     * Same paging scheme as buildFileListRequest, with no directory; documentType narrows the
     * gather when given.
     */
    public static JSONObject buildGatherListRequest(Gson gson, final RemoteConfig.TYPE type, final String deviceId, final String xmsgId, final int offset, final String segment,
                                                    @Nullable final MediaUtil.DOCUMENT_TYPE documentType) {

        // Only IMAGE_GATHER_REQUEST uses the image gather order; every other type uses the remote
        // file order.
        final String order = type == RemoteConfig.TYPE.IMAGE_GATHER_REQUEST ? SortConfig.getEncodedImageGatherFileOrder() :
                SortConfig.getEncodedRemoteFileOrder();

        final GatherListRequest request = new GatherListRequest();
        request.setOffset(offset);
        request.setLimit(100);
        request.setOrder(order);
        request.setNextPageToken(segment);

        // With a null documentType the field is not set at all, so the body holds whatever default
        // the model has.
        if (documentType != null) {
            request.setDocumentType(documentType.name());
        }

        final String body = toJson(gson, deviceId, request, GatherListRequest.class);
        final Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(type.name(), xmsgId, deviceId, null);
        final String jsonHeaders = toJson(gson, deviceId, headers, Headers.class);

        return RemoteMessageUpDownloadConfig.createJsonMessage(jsonHeaders, body);
    }

    /**
     * The header type is fixed to MAKE_DIR_REQUEST; showToast travels in the body, and
     * buildMakeFolderResponse carries a showToast flag back.
     */
    public static JSONObject buildMakeFolderRequest(Gson gson, final String deviceId,
                                                final String directory, final String objectName, final boolean showToast) {
        final MakeFolderRequest request = new MakeFolderRequest();
        request.setDirectory(directory);
        request.setObjectName(objectName);
        request.setShowToast(showToast);

        final String xmsgId = RemoteMessageUpDownloadConfig.createMessageId();
        final String body = toJson(gson, deviceId, request, MakeFolderRequest.class);
        final Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(RemoteConfig.TYPE.MAKE_DIR_REQUEST.name(), xmsgId, deviceId, null);
        final String jsonHeaders = toJson(gson, deviceId, headers, Headers.class);

        return RemoteMessageUpDownloadConfig.createJsonMessage(jsonHeaders, body);
    }

    /**
     * The header type is fixed to RENAME_REQUEST; directory and objectName identify the item and
     * name is sent alongside them.
     */
    public static JSONObject buildRenameRequest(Gson gson, final String deviceId,
                                                final String directory, final String objectName, final String name) {
        final RenameRequest request = new RenameRequest();
        request.setDirectory(directory);
        request.setObjectName(objectName);
        request.setName(name);

        final String xmsgId = RemoteMessageUpDownloadConfig.createMessageId();
        final String body = toJson(gson, deviceId, request, RenameRequest.class);
        final Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(RemoteConfig.TYPE.RENAME_REQUEST.name(), xmsgId, deviceId, null);
        final String jsonHeaders = toJson(gson, deviceId, headers, Headers.class);

        return RemoteMessageUpDownloadConfig.createJsonMessage(jsonHeaders, body);
    }



    /**
     * Although named a request, this uses createHeaders with successful, errorCode and the
     * incoming xmsgId, like the response builders, and a new id of its own. The type is used as
     * given, not mapped through nextType. A null response skips serialization and sends headers
     * only.
     */
    public static <T> JSONObject buildFileRequest(Gson gson, final String deviceId, final String xmsgId, final RemoteConfig.TYPE type,
        final boolean successful, final Integer errorCode, @Nullable final T response, final Class<T> typeOfT) {

        final String body = response != null ? toJson(gson, deviceId, response, typeOfT) : null;
        final Headers headers = RemoteMessageUpDownloadConfig.createHeaders(type.name(), RemoteMessageUpDownloadConfig.createMessageId(), deviceId, xmsgId, successful, errorCode);
        final String jsonHeaders = toJson(gson, deviceId, headers, Headers.class);

        return RemoteMessageUpDownloadConfig.createJsonMessage(jsonHeaders, body);
    }

    /**
     * Shared tail of the delete, device-summary, file-list, make-folder and rename responses.
     * responseJson is already serialized and is placed in the message unchanged, and null gives a
     * header-only reply.
     */
    public static JSONObject buildStringResponse(Gson gson, final String deviceId, final String xmsgId,
        final RemoteConfig.TYPE request, final boolean successful,
                                                 final Integer errorCode, final String responseJson) {

        // The reply type is derived from the request type, so callers pass the request type, not
        // the response type.
        final RemoteConfig.TYPE type = RemoteConfig.nextType(request);

        final Headers headers = RemoteMessageUpDownloadConfig.createHeaders(type.name(), RemoteMessageUpDownloadConfig.createMessageId(), deviceId, xmsgId, successful, errorCode);
        final String json = toJson(gson, deviceId, headers, Headers.class);
        return RemoteMessageUpDownloadConfig.createJsonMessage(json, responseJson);
    }

    /**
     * Copy and move have two reply kinds, running and complete, so the type is chosen here
     * directly rather than through nextType.
     */
    public static JSONObject buildCopyOrMoveCompleteResponse(Gson gson, final String deviceId, final String xmsgId,
                                                     final RemoteConfig.TYPE request, final boolean successful,
                                                     final Integer errorCode, final String destination,
                                                     final List<FileInfoForAction> fileList) {

        String responseJson = null;
        if (successful) {
            final CopyOrMoveFileCompleteResponse response = new CopyOrMoveFileCompleteResponse();
            response.setDestination(destination);
            response.setFileList(fileList);
            responseJson = toJson(gson, deviceId, response, CopyOrMoveFileCompleteResponse.class);
        }

        // Only COPY_FILE_REQUEST gives the copy reply; MOVE_FILE_REQUEST, and any other value,
        // gives MOVE_FILE_COMPLETE_RESPONSE.
        final RemoteConfig.TYPE type = request == RemoteConfig.TYPE.COPY_FILE_REQUEST ?
            RemoteConfig.TYPE.COPY_FILE_COMPLETE_RESPONSE : RemoteConfig.TYPE.MOVE_FILE_COMPLETE_RESPONSE;

        final Headers headers = RemoteMessageUpDownloadConfig.createHeaders(type.name(), RemoteMessageUpDownloadConfig.createMessageId(),
            deviceId, xmsgId, successful, errorCode);
        final String json = toJson(gson, deviceId, headers, Headers.class);
        return RemoteMessageUpDownloadConfig.createJsonMessage(json, responseJson);
    }

    /**
     * Intermediate reply for one item during a copy or move; the body holds the item's directory,
     * name and its resulting FileInfo.
     */
    public static JSONObject buildCopyOrMoveRunningResponse(Gson gson, final String deviceId, final String xmsgId,
                                                     final RemoteConfig.TYPE request, final boolean successful,
                                                     final Integer errorCode, final String directory,
                                                     final String objectName, final FileInfo fileInfo) {

        String responseJson = null;
        if (successful) {
            final CopyOrMoveFileRunningResponse response = new CopyOrMoveFileRunningResponse();
            response.setDirectory(directory);
            response.setObjectName(objectName);
            response.setFileInfo(fileInfo);
            responseJson = toJson(gson, deviceId, response, CopyOrMoveFileRunningResponse.class);
        }

        // Same rule as the complete reply: only COPY_FILE_REQUEST maps to the copy type, and all
        // else maps to the move type.
        final RemoteConfig.TYPE type = request == RemoteConfig.TYPE.COPY_FILE_REQUEST ?
            RemoteConfig.TYPE.COPY_FILE_RUNNING_RESPONSE : RemoteConfig.TYPE.MOVE_FILE_RUNNING_RESPONSE;

        final Headers headers = RemoteMessageUpDownloadConfig.createHeaders(type.name(), RemoteMessageUpDownloadConfig.createMessageId(),
            deviceId, xmsgId, successful, errorCode);
        final String json = toJson(gson, deviceId, headers, Headers.class);
        return RemoteMessageUpDownloadConfig.createJsonMessage(json, responseJson);
    }

    /**
     * onlyFile is echoed back in the body next to the per-file results, but only when successful
     * is true.
     */
    public static JSONObject buildDeleteResponse(Gson gson, final String deviceId, final String xmsgId,
        final RemoteConfig.TYPE request, final boolean successful,
                                                 final Integer errorCode, final List<FileInfoForAction> fileList,
                                                 final Boolean onlyFile) {

        String responseJson = null;
        if (successful) {
            final FileDeleteResponse response = new FileDeleteResponse();
            response.setFileList(fileList);
            response.setOnlyFile(onlyFile);
            responseJson = toJson(gson, deviceId, response, FileDeleteResponse.class);
        }

        return buildStringResponse(gson, deviceId, xmsgId, request, successful, errorCode, responseJson);
    }


    /**
     * On success the body holds total and used size plus per-storage summaries and gather counts;
     * on failure none of these values are sent.
     */
    public static JSONObject buildDeviceSummaryResponse(Gson gson, final String deviceId, final String xmsgId,
        final RemoteConfig.TYPE request, final boolean successful,
        final Integer errorCode, final long totalSize, final long usageSize,
        final ArrayList<StorageSummary> storageSummaries,
        final ArrayList<GatherCount> gatherCounts) {

        String responseJson = null;
        if (successful) {
            final DeviceSummaryResponse response = new DeviceSummaryResponse();
            response.setTotalSize(totalSize);
            response.setUsageSize(usageSize);
            response.setStorageSummarys(storageSummaries);
            response.setGatherCounts(gatherCounts);
            responseJson = toJson(gson, deviceId, response, DeviceSummaryResponse.class);
        }

        return buildStringResponse(gson, deviceId, xmsgId, request, successful, errorCode, responseJson);
    }

    /**
     * segment goes out as the next-page token for the caller's following request, and folderId
     * goes out as the listed directory.
     */
    public static JSONObject buildFileListResponse(Gson gson, final String deviceId, final String xmsgId,
        final RemoteConfig.TYPE request, final boolean successful,
        final Integer errorCode, final int totalCount, final String segment,
        final Boolean isRoot, final ArrayList<FileInfo> fileList, final String folderId) {

        String responseJson = null;
        if (successful) {
            final FileListResponse response = new FileListResponse();
            response.setTotalCount(totalCount);
            response.setNextPageToken(segment);
            response.setIsRoot(isRoot);
            response.setFileInfos(fileList);
            response.setDirectory(folderId);
            responseJson = toJson(gson, deviceId, response, FileListResponse.class);
        }

        return buildStringResponse(gson, deviceId, xmsgId, request, successful, errorCode, responseJson);
    }

    public static JSONObject buildMakeFolderResponse(Gson gson, final String deviceId, final String xmsgId,
                                                 final RemoteConfig.TYPE request, final boolean successful,
                                                 final Integer errorCode, final ArrayList<FileInfo> fileList,
                                                 final boolean showToast) {

        String responseJson = null;
        if (successful) {
            final MakeFolderResponse response = new MakeFolderResponse();
            response.setFileInfos(fileList);
            response.setShowToast(showToast);
            responseJson = toJson(gson, deviceId, response, MakeFolderResponse.class);
        }

        return buildStringResponse(gson, deviceId, xmsgId, request, successful, errorCode, responseJson);
    }

    public static JSONObject buildRenameResponse(Gson gson, final String deviceId, final String xmsgId,
        final RemoteConfig.TYPE request, final boolean successful,
        final Integer errorCode, final String directory,
        final String objectName, final FileInfo fileInfo) {

        String responseJson = null;
        if (successful) {
            final RenameResponse response = new RenameResponse();
            response.setDirectory(directory);
            response.setObjectName(objectName);
            response.setFileInfo(fileInfo);
            responseJson = toJson(gson, deviceId, response, RenameResponse.class);
        }

        return buildStringResponse(gson, deviceId, xmsgId, request, successful, errorCode, responseJson);
    }

    /**
     * TypeToken turns the Class into a Type for Gson. Any exception is caught and logged with the
     * device id and class, and null is returned. The builders pass that null on as the body or
     * header JSON.
     */
    private static <T> String toJson(Gson gson, final String deviceId, final T o, final Class<T> typeOfT) {
        String message;
        try {
            final Type type = TypeToken.get(typeOfT).getType();
            message = gson.toJson(o, type);
        } catch(Exception e) {
            message = null;

            BaseLog.e("RemoteMessageHelper.toJson> ex> deviceId: " + deviceId + ", clazz: " + typeOfT + ", e: " + e);
            BaseLog.e("RemoteMessageHelper.toJson> ex> obj: " + o.toString());
        }

        return message;
    }
}
