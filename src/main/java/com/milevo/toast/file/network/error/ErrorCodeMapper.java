/*
 * Maps server result codes, detail codes and local exceptions to the app's integer error codes.
 * getErrorCode is the core table: it switches on the result-code string, refines by detail code,
 * then lets ErrorClassifier's trashed (916) and filename-size (905) matchers override the result.
 * getCodeFromMessage unpacks a Message into it. resolveServerErrorCode and
 * resolveServerErrorDetail parse an OkHttp body's header, fall back to the HTTP status, and log
 * with the request-ID header. The detail variants further split 916 into 908 (trashed) or 907.
 * Other helpers classify exceptions and Volley errors, rank codes by priority and negate codes for
 * reporting.
 */
package com.milevo.toast.file.network.error;

import com.android.volley.VolleyError;
import com.milevo.toast.file.application.receiver.NetworkChangeReceiver;
import com.milevo.toast.file.common.util.DeviceLog;
import com.milevo.toast.file.model.Header;
import com.milevo.toast.file.model.Message;
import com.milevo.toast.file.network.NetworkResponseError;

import java.util.List;

import okhttp3.Response;

public class ErrorCodeMapper {
    /**
     * Ordered from highest to lowest priority; indexOfPriorityCode returns the position of the
     * first entry present in a list, so earlier entries win.
     */
    public static int[] priorityErrorCodes = new int[]{
            917,
            1009,
            965,
            966,
            900,
            1001,
            914,
            957,
            958,
            938,
            916,
            963,
            934,
            935,
            936,
            944,
            945,
            913,
            922,
            921,
    };

    public static int getCodeFromMessage(String resultCode, Message msg) {
        // A null Message leaves both detail values null, so only the result code decides the
        // mapping.
        String detailCode = null;
        String code = null;
        if (msg != null) {
            detailCode = msg.getCode();
            code = msg.getMsg();
        }

        return getErrorCode(resultCode, detailCode, code);
    }

    public static int getErrorCode(String resultCode,
            String detailCode,
            String detailMsg) {
        int result;

        // resultCode must not be null, since switching on a null String throws
        // NullPointerException.
        switch (resultCode) {
            case "0":
                result = 900;
                break;

            case "400":
                // Exact SHARE codes are tested before the contains("SHARE") catch-all:
                // "SHARE-0009" gives 2013, while "SHARE-0001" gives 2010.
                if (detailCode != null){
                    if(detailCode.equals("NOT_ALLOWED_SHARE")) {
                        result = 955;
                        break;
                    }
                    else if(detailCode.equals("SHARE-0009")){
                        result = 2013;
                        break;
                    }
                    else if(detailCode.equals("SHARE-0005")){
                        result = 2014;
                        break;
                    }
                    else if(detailCode.contains("SHARE")){
                        result = 2010;
                        break;
                    }
                }
                // A 400 with no matching detail code, or none at all, maps to 944.
                result = 944;
                break;
            case "415":
                result = 943;
                break;
            case "409":
                result = 904;
                break;
            case "500":
                result = 945;
                break;
            case "404":
                // Example: "404" with "SHARE-0000" gives 2012; "404" with an unlisted or null
                // detail gives 916.
                if (detailCode != null) {
                    if(detailCode.equals("META_DRIVE_DATA_NOT_FOUND")) {
                        result = 947;
                        break;
                    }
                    else if(detailCode.equals("SHARE-0000")) {
                        result = 2012;
                        break;
                    }
                    else if(detailCode.equals("SHARE_USER_NOT_FOUND")) {
                        result = 954;
                        break;
                    }
                }
                result = 916;
                break;
            case "507":
                result = 906;
                break;
            case "423":
                result = 946;
                break;
            case "503":
                if (detailCode != null) {
                    if(detailCode.equals("MAINTENANCE")) {
                        result = 953;
                        break;
                    }
                }
                // any other 503 is handled like a 401
            case "401":
                // Reached for 401 and for any 503 other than MAINTENANCE. Each branch sets result
                // without breaking, so control meets the single break below; e.g. "SECURITY-0009"
                // gives 2008, "SECURITY-0008" gives 2011, and a detail lacking "SECURITY" gives
                // 940.
                if (detailCode != null && detailCode.contains("SECURITY")) {
                    if(detailCode.equals("SECURITY-0001")) {
                        result = 2001;
                    }
                    else if(detailCode.equals("SECURITY-0002")) {
                        result = 2002;
                    }
                    else if(detailCode.equals("SECURITY-0003")) {
                        result = 2003;
                    }
                    else if(detailCode.equals("SECURITY-0004")) {
                        result = 2004;
                    }
                    else if(detailCode.equals("SECURITY-0005")) {
                        result = 2005;
                    }
                    else if(detailCode.equals("SECURITY-0006")) {
                        result = 2006;
                    }
                    else if(detailCode.equals("SECURITY-0007")) {
                        result = 2007;
                    }
                    else if(detailCode.equals("SECURITY-0009")) {
                        result = 2008;
                    }
                    else if(detailCode.equals("SECURITY-000A")) {
                        result = 2009;
                    } else {
                        result = 2011;
                    }
                } else{
                    result = 940;
                }
                break;
            case "403":
                if(detailCode != null) {
                    if (detailCode.equals("USER_NOT_FOUND")) {
                        result = 942;
                        break;
                    } else if (detailCode.equals("SUSPICION_MALWARE")) {
                        result = 951;
                        break;
                    } else if (detailCode.equals("DEVICE_NOT_ACCESS")) {
                        result = 949;
                        break;
                    } else if (detailCode.equals("REQUEST_RATE_LIMIT_EXCEEDED")) {
                        result = 948;
                        break;
                    } else if (detailCode.equals("BLOCKED_BY_POLICY")) {
                        result = 956;
                        break;
                    } else if (detailCode.equals("SHARE-00E")) {
                        result = 970;
                        break;
                    }
                    else if (detailCode.equals("SHARE-0010")) {
                        result = 2015;
                        break;
                    }
                }
                // A 403 with an unlisted or null detail code maps to 941.
                result = 941;
                break;
            default:
                // Any unlisted result code, including the "1000" fallback from ErrorClassifier,
                // maps to 922.
                result = 922;
        }

        // Applied after the switch, so they override it: ("400", "OBJECT_TRASHED") first maps to
        // 944, then becomes 916; ("400", "FILENAME", "SIZE") becomes 905. The trash test runs
        // first.
        if (ErrorClassifier.matchesTrashed(resultCode, detailCode)) {
            result = 916;
        } else if (ErrorClassifier.matchesFileNameSize(resultCode, detailCode, detailMsg)){
            result = 905;
        }

        return result;
    }

    public static int resolveServerErrorCode(Response response, String result) {
        // parseHeader yields null for a null or non-JSON body, which selects the HTTP-status path
        // below.
        Header header = ErrorClassifier.parseHeader(result);
        int errorCode = 922;
        if (header != null) {
            errorCode = getCodeFromMessage(header.getResultCode(), header.getDetailMessage());
        } else {
            // The raw HTTP status becomes the code unmapped, so a 500 without a parsable header
            // returns 500, not 945, and is logged as a warning.
            int responseCode = response.code();
            if (responseCode > 0) {
                errorCode = responseCode;
            }
        }

        // 945 (server 500) and 922 (unmapped result) are logged as errors; every other code is
        // logged as a warning.
        if(errorCode == 945 || errorCode == 922){
            DeviceLog.logError("Server backend Error> requestHeaderId: " + getRequestId(response) + ", result: " + result + ", response: " + response);
        }else {
            DeviceLog.logWarning("ServerError> requestHeaderId: " + getRequestId(response) + ", result: " + result + ", response: " + response);
        }
        return errorCode;
    }

    public static int getDetailedCodeFromMessage(String resultCode, Message msg) {
        int errorCode = getCodeFromMessage(resultCode, msg);
        // 916 comes from a 404 default or the trash override; re-testing the trash match separates
        // them: ("400", "OBJECT_TRASHED") gives 908, a 404 gives 907.
        if (errorCode == 916) {
            String detailMessageCode = msg != null ? msg.getCode() : null;
            if (ErrorClassifier.matchesTrashed(resultCode, detailMessageCode)) {
                errorCode = 908;
            } else {
                errorCode = 907;
            }
        }
        return errorCode;
    }

    /**
     * Same flow as resolveServerErrorCode, with the 916 split into 908 or 907 applied only when
     * the header parsed.
     */
    public static int resolveServerErrorDetail(Response response, String result) {
        Header header = ErrorClassifier.parseHeader(result);
        int errorCode = 922;
        if (header != null) {
            String resultCode = header.getResultCode();
            Message msg = header.getDetailMessage();

            errorCode = getCodeFromMessage(resultCode, msg);
            if (errorCode == 916) {
                String detailMessageCode = msg != null ? msg.getCode() : null;
                if (ErrorClassifier.matchesTrashed(resultCode, detailMessageCode)) {
                    errorCode = 908;
                } else {
                    errorCode = 907;
                }
            }
        } else {
            int responseCode = response.code();
            if (responseCode > 0) {
                errorCode = responseCode;
            }
        }

        if(errorCode == 945 || errorCode == 922){
            DeviceLog.logError("Server backend Error> requestHeaderId: " + getRequestId(response) + ", result: " + result + ", response: " + response);
        }else {
            DeviceLog.logWarning("ServerError> requestHeaderId: " + getRequestId(response) + ", result: " + result + ", response: " + response);
        }
        return errorCode;
    }

    private static String getRequestId(Response response) {
        String headerKey = "X-TOASTDrive-Request-ID";
        // Yields null when the response is null or lacks the header; the value only feeds log
        // text.
        return response != null ? response.header(headerKey) : null;
    }

    public static int indexOfPriorityCode(List<Integer> refCodes) {
        // Default is the last index, the slot of 921, so an empty or unmatched list ranks lowest.
        // Example: [913, 900] scans priority order and returns 4 (900), not 17 (913).
        int answer = priorityErrorCodes.length - 1;
        int size = priorityErrorCodes.length;
        for (int i = 0; i < size; i++) {
            if (refCodes.contains(priorityErrorCodes[i])) {
                answer = i;
                break;
            }
        }

        return answer;
    }

    public static int getExceptionCode(Exception e) {
        String message = e.getMessage();
        // A blocked network takes precedence, so any exception gives 900 then, whatever its
        // message.
        if (NetworkChangeReceiver.isNetworkBlocked()) {
            return 900;
        }
        if (message != null) {
            // Matching is by substring on the message text. Timeout words are tested before the
            // SSL names, so an SSL message containing "timed out" gives 903.
            boolean contains = message.contains("SocketTimeoutException")
                    || message.contains("timeout")
                    || message.contains("timed out");

            if (contains) {
                return 903;
            } else if(message.contains("SSLException")) {
                return 918;
            } else if(message.contains("SSLHandshakeException")) {
                return 919;
            } else if(message.contains("unexpected end of stream")) {
                return 920;
            }
        }

        // Any exception not matched above, including one with a null message, is logged and mapped
        // to 921.
        DeviceLog.logError("NO_RESPONSE_ERROR: " + message);
        return 921;
    }

    public static int getVolleyErrorCode(VolleyError e) {
        int code;
        NetworkResponseError error = ErrorClassifier.toNetworkResponseError(e);

        // Only 403 and 404 get specific codes; every other result, even a parsed "500", falls to
        // the connectivity check: 913 when connected, 900 otherwise.
        if(error.getErrorCode().equals("403")) {
            code = 914;
        } else if(error.getErrorCode().equals("404")) {
            code = 1003;
        } else {
            if(NetworkChangeReceiver.isConnected()) {
                code = 913;
            } else {
                code = 900;
            }
        }

        return code;
    }

    public static boolean isExtendedCode(int code) {
        return code >= 40;
    }

    public static int normalizeCode(Integer code) {
        // Null becomes 921, four codes are remapped, then the value is negated: 900 gives 1001 and
        // returns -1001; 922 returns -922.
        int newCode = code == null ? 921 : code;
        if (newCode == 900) {
            newCode = 1001;
        } else if(newCode == 901) {
            newCode = 1000;
        } else if(newCode == 915) {
            newCode = 1007;
        } else if(newCode == 917) {
            newCode = 1009;
        }

        return -newCode;
    }
}
