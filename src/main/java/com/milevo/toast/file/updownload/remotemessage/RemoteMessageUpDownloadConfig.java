/*
 * Helpers for the remote upload/download message protocol. A TYPE enum and a parallel array of its
 * names list the message kinds. Two methods map StatusConfig.STATUS to and from lowercase wire
 * strings. Builders create message ids, Headers, the JSON envelope and ResultInfo objects. The
 * header builders and createMessageId all take the sender from AppSession's current device id, and
 * the header builders fix the version at 4.
 */
package com.milevo.toast.file.updownload.remotemessage;

import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.remote.model.ErrorDetail;
import com.milevo.toast.file.remote.model.Headers;
import com.milevo.toast.file.remote.model.ResultInfo;
import com.milevo.toast.file.updownload.StatusConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteMessageUpDownloadConfig {

    public enum TYPE {
        FILE_UPLOAD_REQUEST,
        FILE_UPLOAD_READY,
        FILE_UPLOAD_START,
        FILE_UPLOAD,
        FILE_UPLOAD_FINISH,
        FILE_UPLOAD_STATUS_REQUEST,
        FILE_UPLOAD_STATUS_RESPONSE,
        CANCEL_REQUEST,
        CANCEL_RESPONSE,
        FILE_UPLOAD_REPOSITORY_REQUEST,
        FILE_UPLOAD_REPOSITORY_READY,
        FILE_UPLOAD_REPOSITORY_START,
        FILE_UPLOAD_REPOSITORY,
        FILE_UPLOAD_REPOSITORY_FINISH,
        FILE_UPLOAD_REPOSITORY_STATUS_REQUEST,
        FILE_UPLOAD_REPOSITORY_STATUS_RESPONSE,

        FILE_DEVICE_UPLOAD_REPOSITORY_REQUEST,
        FILE_DEVICE_UPLOAD_REPOSITORY_READY,
        FILE_DEVICE_UPLOAD_REPOSITORY_START,
        FILE_DEVICE_UPLOAD_REPOSITORY,
        FILE_DEVICE_UPLOAD_REPOSITORY_FINISH,
        FILE_DEVICE_UPLOAD_REPOSITORY_STATUS_REQUEST,
        FILE_DEVICE_UPLOAD_REPOSITORY_STATUS_RESPONSE,
        FILE_DEVICE_DOWNLOAD_REPOSITORY_START,
        FILE_DEVICE_DOWNLOAD_REPOSITORY,
        FILE_DEVICE_DOWNLOAD_REPOSITORY_FINISH,
        FILE_DEVICE_DOWNLOAD_REPOSITORY_STATUS_REQUEST,
        FILE_DEVICE_DOWNLOAD_REPOSITORY_STATUS_RESPONSE,
    }

    /**
     * Lists the same names in the same order as TYPE, so messageTypeNames[t.ordinal()] equals
     * t.name(); adding or reordering a constant in only one of the two breaks that match.
     */
    public static final String[] messageTypeNames = {
            "FILE_UPLOAD_REQUEST",
            "FILE_UPLOAD_READY",
            "FILE_UPLOAD_START",
            "FILE_UPLOAD",
            "FILE_UPLOAD_FINISH",
            "FILE_UPLOAD_STATUS_REQUEST",
            "FILE_UPLOAD_STATUS_RESPONSE",
            "CANCEL_REQUEST",
            "CANCEL_RESPONSE",
            "FILE_UPLOAD_REPOSITORY_REQUEST",
            "FILE_UPLOAD_REPOSITORY_READY",
            "FILE_UPLOAD_REPOSITORY_START",
            "FILE_UPLOAD_REPOSITORY",
            "FILE_UPLOAD_REPOSITORY_FINISH",
            "FILE_UPLOAD_REPOSITORY_STATUS_REQUEST",
            "FILE_UPLOAD_REPOSITORY_STATUS_RESPONSE",
            "FILE_DEVICE_UPLOAD_REPOSITORY_REQUEST",
            "FILE_DEVICE_UPLOAD_REPOSITORY_READY",
            "FILE_DEVICE_UPLOAD_REPOSITORY_START",
            "FILE_DEVICE_UPLOAD_REPOSITORY",
            "FILE_DEVICE_UPLOAD_REPOSITORY_FINISH",
            "FILE_DEVICE_UPLOAD_REPOSITORY_STATUS_REQUEST",
            "FILE_DEVICE_UPLOAD_REPOSITORY_STATUS_RESPONSE",
            "FILE_DEVICE_DOWNLOAD_REPOSITORY_START",
            "FILE_DEVICE_DOWNLOAD_REPOSITORY",
            "FILE_DEVICE_DOWNLOAD_REPOSITORY_FINISH",
            "FILE_DEVICE_DOWNLOAD_REPOSITORY_STATUS_REQUEST",
            "FILE_DEVICE_DOWNLOAD_REPOSITORY_STATUS_RESPONSE",
    };

    /**
     * The mapping loses detail: COMPLETE_STAND_BY goes out as "progress" and
     * COMPLETE_STAND_BY_FAIL as "fail", so stringToStatus brings them back as PROGRESS and FAIL.
     * NONE and any unlisted status become "empty". The status must not be null, since switching on
     * a null enum throws NullPointerException.
     */
    public static String statusToString(StatusConfig.STATUS status) {
        switch (status) {
            case WAIT:
                return "wait";
            case COMPLETE_STAND_BY:
            case PROGRESS:
                return "progress";
            case COMPLETE:
                return "complete";
            case COMPLETE_STAND_BY_FAIL:
            case FAIL:
                return "fail";
            case CANCEL:
                return "cancel";
            case NONE:
            default:
                return "empty";
        }
    }

    /**
     * Null, "empty" and any unknown string all give NONE. Matching is exact and case-sensitive, so
     * "Fail" also yields NONE.
     */
    public static StatusConfig.STATUS stringToStatus(String status) {
        if (status == null) return StatusConfig.STATUS.NONE;

        switch (status) {
            case "wait":
                return StatusConfig.STATUS.WAIT;
            case "progress":
                return StatusConfig.STATUS.PROGRESS;
            case "complete":
                return StatusConfig.STATUS.COMPLETE;
            case "fail":
                return StatusConfig.STATUS.FAIL;
            case "cancel":
                return StatusConfig.STATUS.CANCEL;
            case "empty":
                return StatusConfig.STATUS.NONE;
            default:
                return StatusConfig.STATUS.NONE;
        }
    }

    /**
     * Built from the current device id followed by the current epoch milliseconds, so two calls on
     * one device within the same millisecond give the same id.
     */
    public static String createMessageId() {
        return StringUtils.concat(AppSession.getCurrentDeviceId(), String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Equivalent to createHeaders with isSuccessful true, except that no error code is set.
     */
    public static Headers createSuccessHeaders(String messageType, String messageId, String to, String relateId) {
        Headers headers = new Headers();
        headers.setMessageType(messageType);
        headers.setMessageId(messageId);
        headers.setTo(to);
        headers.setFrom(AppSession.getCurrentDeviceId());
        headers.setRelateTo(relateId);
        headers.setIsSuccessful(true);
        headers.setVersion(4);
        return headers;
    }

    /**
     * errorCode is boxed, so callers may pass null for success headers.
     */
    public static Headers createHeaders(String messageType, String messageId, String to, String relateId, boolean isSuccessful, Integer errorCode) {
        Headers headers = new Headers();
        headers.setMessageType(messageType);
        headers.setMessageId(messageId);
        headers.setTo(to);
        headers.setFrom(AppSession.getCurrentDeviceId());
        headers.setRelateTo(relateId);
        headers.setIsSuccessful(isSuccessful);
        headers.setErrorCode(errorCode);
        headers.setVersion(4);
        return headers;
    }

    /**
     * headers must be a JSON object string. The "payload" key is omitted when payload is null. If
     * either string fails to parse, the exception is printed and the object built so far is
     * returned: valid headers with a malformed payload give an object holding only "headers".
     */
    public static JSONObject createJsonMessage(String headers, String payload) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("headers", new JSONObject(headers));
            if (payload != null) {
                jo.put("payload", new JSONObject(payload));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * Always attaches an ErrorDetail, even when isSuccessful is true, so a success result still
     * carries the given code and message.
     */
    public static ResultInfo createResultInfo(boolean isSuccessful, int errorCode, String errorMessage) {
        ResultInfo emptyResultInfo = new ResultInfo();
        emptyResultInfo.setIsSuccessful(isSuccessful);

        ErrorDetail errorDetail = new ErrorDetail();
        errorDetail.setCode(errorCode);
        errorDetail.setMessage(errorMessage);

        emptyResultInfo.setErrorDetail(errorDetail);
        return emptyResultInfo;
    }

}
