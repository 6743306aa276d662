/*
 * Turns Volley failures into NetworkResponseError values and answers yes/no questions about them.
 * toNetworkResponseError decodes the response body in the charset named by its headers, reads the
 * JSON "header" object, and copies its result code and detail message. With no response it falls
 * back to result code "1000", or to "0" for timeout, no-connection and network errors. Some
 * predicates compare those string codes directly. Others pass them through
 * ErrorCodeMapper.getErrorCode, which calls back into matchesTrashed and matchesFileNameSize here.
 * Every method is static and no state is kept between calls.
 */
package com.milevo.toast.file.network.error;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.model.Header;
import com.milevo.toast.file.model.Message;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.JsonUtil;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorClassifier {
    public static boolean isDriveError(NetworkResponseError responseError) {
        return responseError.getErrorCode().equals("500") && responseError.getDetailMessageCode() != null && responseError.getDetailMessageCode().equals("DRIVE-0001");
    }

    public static boolean isNotMaintenanceError(VolleyError error) {
        NetworkResponseError responseError = toNetworkResponseError(error);
        // getErrorCode yields 953 only for result "503" with detail code "MAINTENANCE", so every
        // other error, including the "1000" no-response fallback (mapped to 922), makes this true.
        return ErrorCodeMapper.getErrorCode(responseError.getErrorCode(), responseError.getDetailMessageCode(), responseError.getDetailMessageMsg()) != 953;
    }

    public static Header parseHeaderFromError(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        // Without a body there is no header to read, so null is returned instead of an exception.
        if (response == null || response.data == null) {
            return null;
        }

        try {
            String utf8String = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            JSONObject jsonObject = new JSONObject(utf8String);
            // getJSONObject throws JSONException when the "header" key is absent, which lands in
            // the catch below and ends in null.
            return JsonUtil.fromJsonObject(jsonObject.getJSONObject("header"), Header.class);
        } catch (UnsupportedEncodingException e) {
            BaseLog.d("UnsupportedEncodingException: " + e);
        } catch (JSONException e) {
            BaseLog.d("JSONException: " + e);
        }
        return null;
    }

    /**
     * Returns null for a null string, text that is not JSON, or JSON without a "header" object.
     */
    public static Header parseHeader(String result) {
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                return JsonUtil.fromJsonObject(jsonObject.getJSONObject("header"), Header.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Message parseDetailMessage(String result) {
        Header header = parseHeader(result);
        return (header == null) ? null : header.getDetailMessage();
    }

    public static String getErrorBody(VolleyError error) {
        try {
            NetworkResponse response = error.networkResponse;
            if (response != null && response.data != null) {
                // The raw body is preferred; the error's own message is the fallback when there is
                // no body or decoding fails.
                return new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return error.getMessage();
    }

    public static NetworkResponseError toNetworkResponseError(final VolleyError error) {
        // Defaults used whenever the body cannot be read: result code "1000" with the generic
        // no-response text.
        String errorMessage = AppApplication.appContext.getString(R.string.no_response_error);
        String resultCode = "1000";
        String detailCode = null;
        String detailMsg = null;
        Message message = null;

        NetworkResponse response = (error != null) ? error.networkResponse : null;

        if (response != null) {
            try {
                String utf8String = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                JSONObject jsonObject = new JSONObject(utf8String);

                // Fields are filled in order, so a JSONException here keeps result code "1000" and
                // the default message.
                Header header = JsonUtil.fromJsonObject(jsonObject.getJSONObject("header"), Header.class);
                resultCode = header.getResultCode();
                message = header.getDetailMessage();
                if (message != null) {
                    detailCode = message.getCode();
                    detailMsg = message.getMsg();
                }
                errorMessage = ErrorMessageHelper.getErrorMessageFromResponse(resultCode, message);
            } catch (UnsupportedEncodingException e) {
                BaseLog.d("UnsupportedEncodingException: " + e);
            } catch (JSONException e) {
                BaseLog.d("JSONException: " + e);
            }
        } else {
            // Reached only when there is no response at all; a response whose body fails to parse
            // keeps "1000" instead.
            if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
                resultCode = "0";
                errorMessage = AppApplication.appContext.getString(R.string.network_error);
            }
        }

        return new NetworkResponseError(errorMessage, resultCode, detailCode, detailMsg, message);
    }

    public static boolean isNotFoundError(NetworkResponseError responseError) {
        // Either a plain 404 or a 400 whose detail code mentions trash counts as not found.
        return responseError.getErrorCode().equals("404") ||
                isTrashedError(responseError);
    }

    public static boolean isVolleyNotFound(Throwable throwable) {
        if(throwable instanceof VolleyError) {
            // Non-Volley throwables are never treated as not found.
            NetworkResponseError responseError = toNetworkResponseError((VolleyError)throwable);
            return isNotFoundError(responseError);
        } else {
            return false;
        }
    }

    public static boolean isFileNameSizeError(NetworkResponseError responseError) {
        return matchesFileNameSize(responseError.getErrorCode(),
                responseError.getDetailMessageCode(),
                responseError.getDetailMessageMsg());
    }

    public static boolean matchesFileNameSize(String errorCode, String detailCode, String detailMsg) {
        // Example: ("400", "FILENAME", "SIZE") gives true; "SIZE" is the receiver so a null
        // detailMsg gives false.
        return  errorCode.equals("400")
                && detailCode != null
                && detailCode.equals("FILENAME")
                && "SIZE".equals(detailMsg);
    }

    public static boolean isMaintenanceError(VolleyError error) {
        NetworkResponseError responseError = toNetworkResponseError(error);
        return ErrorCodeMapper.getErrorCode(responseError.getErrorCode(), responseError.getDetailMessageCode(), responseError.getDetailMessageMsg()) == 953;
    }

    public static boolean isTrashedError(NetworkResponseError responseError) {
        return matchesTrashed(responseError.getErrorCode(), responseError.getDetailMessageCode());
    }

    public static boolean matchesTrashed(String errorCode, String detailMessageCode) {
        // Case-insensitive substring test, e.g. "OBJECT_TRASHED" lowercases to "object_trashed",
        // which contains "trash".
        return errorCode.equals("400")
                && detailMessageCode != null
                && detailMessageCode.toLowerCase().contains("trash");
    }

    /**
     * 908 is the code getDetailedCodeFromMessage and resolveServerErrorDetail assign to trashed
     * items.
     */
    public static boolean isTrashCode(int code) {
        return code == 908;
    }
}
