/*
 * Each public method turns one app action into a single Volley JSON request against a constant
 * from ApiConfig. The path runs endpoint constant, then URL with path values and optional query,
 * then optional JSON body, then ApiJsonRequest, then the VolleyManager queue. Query strings for
 * listings come from ObjectApiQueryBuilder, with sort expressions read from SortConfig at call
 * time. The current device id comes from AppSession and the auto-rename choice from
 * AppPreferences, so those bodies follow whatever state holds when the call is made. A few private
 * or public helpers are shared: buildHashTagBody serves four hash-tag calls, truncateDeviceName
 * serves two device calls, and sendRemoteMessage feeds sendMessage.
 */
package com.milevo.toast.file.network;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.SortConfig;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.common.util.DeviceInfo;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.UrlCodecUtils;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.model.push.Push;
import com.milevo.toast.file.network.share.InviteUser;
import com.milevo.toast.file.network.share.ModifyUser;
import com.milevo.toast.file.network.share.ShareRequestFactory;
import com.milevo.toast.file.push.PushType;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadConfig;
import com.milevo.toast.file.view.drive.gather.DRIVE_GATHER_TYPE;
import com.milevo.toast.file.view.drive.share.root.ShareDirection;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static factory for the app's API calls. Each method builds the URL and, if needed, a JSON body,
 * queues the request on the shared VolleyManager queue and returns it so the caller can
 * cancel it. Methods ending in Sync, and registerPushToken, instead block the calling thread on a
 * RequestFuture. With Volley's default delivery on the main thread, calling them from that thread
 * would wait for a response that can never be delivered. Billing, share, me and push calls pass
 * false for cacheUsable directly. The other calls take the flag from their endpoint constant, so
 * caching is set there. In the seven-argument ApiJsonRequest constructor, the String before the
 * listeners carries a shareToken or an accessKey.
 */
public class ApiRequests {

    /**
     * deviceId is the only input and fills the DEVICE_INFO path; the GET has no body.
     * updateDeviceAccess and renameDevice PUT to this same address, so a change to its URL pattern
     * affects all three.
     */
    public static Request getDeviceInfo(final String deviceId,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.REMOTE_URL.DEVICE_INFO;
        String url = endpoint.getURL(deviceId);
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, endpoint.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    /**
     * Blocks for at most 10 seconds: past that the caller gets TimeoutException. A Volley error
     * arrives wrapped in ExecutionException instead. The BOOKMARK endpoint and objectId path are
     * the same ones addBookmark and deleteBookmark use.
     */
    public static JSONObject getBookmarkSync(String objectId)
            throws InterruptedException, ExecutionException, TimeoutException {
        final ApiEndpoint endpoint = ApiConfig.API_URL.BOOKMARK;
        String url = endpoint.getURL(objectId);
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // The same future serves as listener and error listener, so whichever callback Volley
        // makes first completes the wait.
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.DELETE,
                url, null, endpoint.getCacheUsable(), future, future);
        VolleyManager.getInstance().addRequest(request);
        // The 10-second limit applies only to this wait; the request keeps Volley's default retry
        // policy, which this method does not set.
        return future.get(10, TimeUnit.SECONDS);
    }

    public static Request getDevice(Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.REMOTE_URL.DEVICE;
        String url = endpoint.getURL();
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, endpoint.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    /**
     * shareToken fills the MODIFY_SHARE path. modifyShareShortUrl, modifyLinkShare and
     * modifyUserShare build this same address and differ only in HTTP method, query and body.
     */
    public static Request modifyShare(String shareToken, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        final ApiConfig.SHARE_URL shareApi = ApiConfig.SHARE_URL.MODIFY_SHARE;
        String url = shareApi.getURL(shareToken);
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.DELETE,
                url, null, false, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    /**
     * 사용요금 할인 정보 조회
     *
     * @param listener      성공 리스너
     * @param errorListener 에러 리스너
     * @return 비동기 요청
     */
    public static Request getUsageDiscountInfo(String userId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiConfig.BILL_URL billApi = ApiConfig.BILL_URL.GET_USAGE_DISCOUNT_INFO;
        // userId fills the billing path directly; no query string or body is added.
        String url = billApi.getURL(userId);
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET, url, null, false, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request getServiceAboutByName(String version, String productId,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.API_URL.GET_SERVICE_ABOUT;
        // version is appended with no separator, so the endpoint string must already end where the
        // version belongs. requestServiceAbout builds the identical URL.
        String url = endpoint.getURL() + version;
        JSONObject param = new JSONObject();
        try {
            // Only the product id goes into the body, under the key name. The catch is empty, so
            // on failure an empty object is still posted.
            param.put("name", productId);
        } catch (Exception e) {
        }
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST,
                url, param, endpoint.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request getExpiringContracts(String productGroupsParam,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiConfig.BILL_URL billUrl = ApiConfig.BILL_URL.GET_EXPIRING_CONTRACTS;
        String url = billUrl.getURL();
        if (productGroupsParam != null) {
            // productGroupsParam is appended raw, so a comma-separated list must already be
            // URL-safe. Null drops the whole query, while an empty string leaves
            // "?product_groups=" with no value. getContractList and getContractListSync repeat
            // this exact rule.
            url += "?" + "product_groups" + "=" + productGroupsParam;
        }
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET, url, null, false, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request renameFile(String objectId, String newName, final String shareToken,
            final Response.Listener<JSONObject> listener,
            final Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.API_URL.RENAME_FILE;
        String url = endpoint.getURL(objectId);
        JSONObject param = new JSONObject();
        try {
            param.put("objectName", newName);
        } catch (Exception e) {
        }
        // The query is added to the URL after the body is built. Neither depends on the other, so
        // the order of these two steps is free.
        url += "?" + ObjectApiQueryBuilder.newBuilder()
                .include(ObjectApiQueryBuilder.IncludeKey.SHARE,
                        ObjectApiQueryBuilder.IncludeKey.BOOKMARK,
                        ObjectApiQueryBuilder.IncludeKey.TAG)
                .toQueryString();

        Request<JSONObject> request = new ApiJsonRequest(Request.Method.POST, url, param,
                endpoint.getCacheUsable(), shareToken, listener, errorListener);
        // Volley's DefaultRetryPolicy adds timeout times multiplier to the timeout on each retry.
        // Here that is 300000 ms, DEFAULT_MAX_RETRIES of 1 and a multiplier of 1. The first try
        // may wait five minutes and the one retry ten. A POST that timed out after reaching the
        // server can therefore arrive twice.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 60 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request getLoginHistories(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiConfig.ME_URL meUrl = ApiConfig.ME_URL.LOGIN_HISTORIES;
        String url = meUrl.getURL();
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET, url, null, false, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request requestVideoEncode(String objectId, String shareToken,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.API_URL.REQUEST_VIDEO_ENCODE;
        String url = endpoint.getURL(objectId);
        // objectId fills the path and shareToken goes through the seven-argument constructor. No
        // body is posted.
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST,
                url, null, endpoint.getCacheUsable(), shareToken, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request getOverLimitUsage(Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.API_URL.GET_OVER_LIMIT_USAGE;
        String url = endpoint.getURL();
        // Unlike most API_URL calls, the cache flag is hard-coded false here instead of being read
        // from the endpoint constant.
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, false, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request restoreObjects(List<String> objectIds,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.API_URL.RESTORE;
        String url = endpoint.getURL();
        JSONObject param = new JSONObject();
        try {
            // autoRename mirrors the duplicate-name preference at the moment of the call, and
            // deviceId is the current session device. Restoring the same ids can therefore behave
            // differently after either one changes.
            param.put("autoRename",
                    AppPreferences.isRenameDuplicateFile());
            param.put("deviceId",
                    AppSession.getCurrentDeviceId());
            // objectIds becomes a JSON array in list order. Any exception in this block is
            // swallowed and the request goes out with only the fields already set.
            param.put("objectIds", new JSONArray(objectIds));
        } catch (Exception e) {
        }
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST,
                url, param, endpoint.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static JSONObject getPaymentChangeInfoSync(String productGroup, String productId)
            throws InterruptedException, ExecutionException, TimeoutException {
        // productGroup and productId fill the path in that order. The method then blocks up to 10
        // seconds like the other bounded Sync calls.
        String url = ApiConfig.BILL_URL.PAYMENT_CHANGE_INFO.getURL(productGroup, productId);
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, false, future, future);
        VolleyManager.getInstance().addRequest(request);
        return future.get(10, TimeUnit.SECONDS);
    }

    public static Request restoreAll(String deviceId,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.API_URL.RESTORE_ALL;
        // deviceId fills the RESTORE_ALL path, while the body's deviceId is read from AppSession.
        // The two differ whenever a caller passes an id other than the current device's.
        String url = endpoint.getURL(deviceId);
        JSONObject param = new JSONObject();
        try {
            param.put("autoRename", AppPreferences.isRenameDuplicateFile());
            param.put("deviceId", AppSession.getCurrentDeviceId());
        } catch (Exception e) {
        }
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST,
                url, param, endpoint.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static JSONObject getProductChangeInfoSync(String productGroup)
            throws InterruptedException, ExecutionException, TimeoutException {
        // productGroup alone fills the path. The wait is bounded at 10 seconds and surfaces
        // TimeoutException past that.
        String url = ApiConfig.BILL_URL.PRODUCT_CHANGE_INFO.getURL(productGroup);
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, false, future, future);
        VolleyManager.getInstance().addRequest(request);
        return future.get(10, TimeUnit.SECONDS);
    }

    public static Request searchDevice(String seed,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.REMOTE_URL.DEVICE_SEARCH;
        // seed is concatenated raw after "?seed=", so it must already be URL-safe. A null seed
        // becomes the literal text "null" through string concatenation.
        String url = endpoint.getURL() + "?seed=" + seed;
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, endpoint.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request getPushConfig(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiConfig.PUSH_URL pushUrl = ApiConfig.PUSH_URL.CONFIG;
        // updatePushConfig sends a PUT to this same CONFIG address; here it is read with GET and
        // no body.
        String url = pushUrl.getURL();
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET, url, null, false, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request searchFiles(ObjectApiQueryBuilder.QueryKey keyword, String query,
            String nextPageToken,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiEndpoint api = ApiConfig.API_URL.GET_FILE_SEARCH;
        // The "?" is added here, so toQueryString must produce only the key-value pairs. The
        // search text is URL-encoded before whereLike, up to 100 items are requested per page, and
        // nextPageToken is handed to the builder as given.
        String url = api.getURL() + "?";
        url += ObjectApiQueryBuilder.newBuilder()
                .whereLike(keyword, UrlCodecUtils.urlEncodeQuietly(query))
                .include(ObjectApiQueryBuilder.IncludeKey.BOOKMARK,
                        ObjectApiQueryBuilder.IncludeKey.SHARE,
                        ObjectApiQueryBuilder.IncludeKey.THUMBNAIL,
                        ObjectApiQueryBuilder.IncludeKey.TAG)
                .orderByExpression(SortConfig.getEncodedDefaultOrder())
                .setLimit(100).setNextPageToken(nextPageToken)
                .toQueryString();

        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, api.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request getRefundment(String contractId, String productId,
            Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        final ApiConfig.BILL_URL billUrl = ApiConfig.BILL_URL.GET_REFUNDMENT;
        String url = billUrl.getURL(contractId, productId);
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, false, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    /**
     * Builds the same URL as searchFiles line for line, so a change to one query must be made in
     * both. There is no time limit on the wait: only Volley's retry policy ends it, which is why
     * TimeoutException is not declared.
     */
    public static JSONObject searchFilesSync(ObjectApiQueryBuilder.QueryKey keyword, String query,
            String nextPageToken) throws InterruptedException, ExecutionException {
        final ApiEndpoint api = ApiConfig.API_URL.GET_FILE_SEARCH;
        String url = api.getURL() + "?";
        url += ObjectApiQueryBuilder.newBuilder()
                .whereLike(keyword, UrlCodecUtils.urlEncodeQuietly(query))
                .include(ObjectApiQueryBuilder.IncludeKey.BOOKMARK,
                        ObjectApiQueryBuilder.IncludeKey.SHARE,
                        ObjectApiQueryBuilder.IncludeKey.THUMBNAIL,
                        ObjectApiQueryBuilder.IncludeKey.TAG)
                .orderByExpression(SortConfig.getEncodedDefaultOrder())
                .setLimit(100).setNextPageToken(nextPageToken)
                .toQueryString();

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, api.getCacheUsable(), null, future, future);
        VolleyManager.getInstance().addRequest(request);
        return future.get();
    }

    /**
     * Keeps at most the first 24 characters, counted in UTF-16 units by String.length. A
     * 30-character name becomes its first 24; a name of 24 or fewer comes back unchanged. A null
     * name throws NullPointerException at length().
     */
    public static String truncateDeviceName(String deviceName) {
        if (deviceName.length() > 24) {
            deviceName = deviceName.substring(0, 24);
        }
        return deviceName;
    }

    public static Request getActivityLogin(Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.API_URL.ACTIVITY_LOGIN;
        String url = endpoint.getURL();
        // Posts with a null body; only the endpoint constant shapes the request.
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST, url, null,
                endpoint.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    /**
     * 조회수를 증가 시킨다.
     *
     * @param objectId   오브젝트 아이디
     * @param shareToken share 토큰
     * @return Request 반환
     */
    public static Request increaseViewCount(String objectId, String shareToken) {
        final ApiEndpoint endpoint = ApiConfig.API_URL.INCREASE_VIEW_COUNT;
        String url = endpoint.getURL(objectId);
        // Both listeners are null, so success and failure pass silently. The returned request is
        // the caller's only handle, for example to cancel it. shareToken goes through the
        // seven-argument constructor.
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.PUT, url, null, endpoint.getCacheUsable(), shareToken, null, null);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }


    public static Request requestLoginAccessToken(Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.API_URL.LOGIN_ACCESS_TOKEN;
        // The login type chosen in LoginConfig fills the path, and the token below is read from
        // the same config. Both must reflect the same sign-in before this runs.
        String url = endpoint.getURL(LoginConfig.getCurrentType().getServerLoginType());
        JSONObject params = new JSONObject();
        try {
            params.put("snsToken", LoginConfig.getAccessToken());
            params.put("osType", "ANDROID");
        } catch (Exception e) {
            // A JSON failure only writes a debug log; the request is still sent with whatever
            // fields were put.
            BaseLog.d("sendLoginSdkToken param json failed...", e);
        }
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST, url, params,
                endpoint.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    /**
     * 파일 나누기에서 사용자 초대
     */
    public static Request inviteUser(String purpose, String email, String objectIdForShare,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiConfig.SHARE_URL shareUrl = ApiConfig.SHARE_URL.INVITE_USER;
        String url = shareUrl.getURL();
        JSONObject param = new JSONObject();
        try {
            // The three fields are put as given, nulls included. A JSONException is logged and the
            // POST still goes out with the fields set so far.
            param.put("purpose", purpose);
            param.put("email", email);
            param.put("objectIdForShare", objectIdForShare);
        } catch (JSONException e) {
            BaseLog.d("JSON Error!! - " + e.getMessage(), e);
        }

        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST,
                url, param, false, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    /**
     * 디바이스에 푸쉬를 전송한다.
     *
     * @param pushType      푸시유형
     * @param deviceName    디바이스 이름
     * @param listener      성공 콜백
     * @param errorListener 실패 콜백
     * @return 비동기 요청
     */
    public static Request sendPush(PushType pushType, String deviceName,
            final Response.Listener<JSONObject> listener,
            final Response.ErrorListener errorListener) {
        final ApiConfig.PUSH_URL pushUrl = ApiConfig.PUSH_URL.SEND_PUSH;
        // pushType fills the path, while the body always addresses one device by name with type
        // DEVICE.
        String url = pushUrl.getURL(pushType);
        JSONObject param = new JSONObject();
        try {
            param.put("type", "DEVICE");
            param.put("to", deviceName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST, url, param, false, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request getAnnouncement(Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.API_URL.ANNOUNCE;
        String url = endpoint.getURL();
        // The only query is the fixed popupCategoryName=MOBILE filter; no caller value reaches the
        // URL.
        url += "?popupCategoryName=MOBILE";
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, endpoint.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request sendRemoteMessage(String tartgetDeviceId, String filePath,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The message body is built entirely by RemoteMessageUpDownloadConfig. Sending goes
        // through sendMessage, so it uses the SEND_MESSAGE endpoint and that constant's cache
        // flag.
        JSONObject params = RemoteMessageUpDownloadConfig
                .createJsonMessage(tartgetDeviceId, filePath);
        return sendMessage(params, listener, errorListener);
    }

    public static Request getFileChildren(String objectId, boolean hasThumbnail,
            final int limit, String shareToken,
            final Response.Listener<JSONObject> listener,
            final Response.ErrorListener errorListener) {
        final ApiEndpoint api = ApiConfig.API_URL.GET_FILE_CHILDS;
        String url = api.getURL(objectId) + "?";
        ObjectApiQueryBuilder queryBuilder = ObjectApiQueryBuilder.newBuilder();
        queryBuilder.include(ObjectApiQueryBuilder.IncludeKey.THUMBNAIL);
        // Only the THUMBNAIL include is requested. String.valueOf turns the boolean argument into
        // "true" or "false" for the IS_FOLDER filter, so the listing holds only folders or only
        // non-folders, never both. limit is passed on as given.
        url += queryBuilder
                .orderByExpression(SortConfig.getEncodedDefaultOrder())
                .whereEquals(ObjectApiQueryBuilder.QueryKey.IS_FOLDER, String.valueOf(hasThumbnail))
                .setLimit(limit)
                .toQueryString();
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, api.getCacheUsable(), shareToken, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request sendMessage(JSONObject params, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        final ApiEndpoint api = ApiConfig.REMOTE_URL.SEND_MESSAGE;
        String url = api.getURL();
        // params is posted exactly as the caller built it; sendRemoteMessage is one such caller.
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST,
                url, params, api.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static JSONObject getContractSync(String contractId)
            throws InterruptedException, ExecutionException, TimeoutException {
        final ApiConfig.BILL_URL billUrl = ApiConfig.BILL_URL.GET_CONTRACT;
        // contractId fills the path. The wait is bounded at 10 seconds.
        String url = billUrl.getURL(contractId);
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, false, future, future);
        VolleyManager.getInstance().addRequest(request);
        return future.get(10, TimeUnit.SECONDS);
    }


    public static Request createLinkShare(String targetObjectId, String shareName, String linkPassword, long linkEndTimestamp,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        // Both share-creation calls add the fixed shortUrl=true query.
        String url = ApiConfig.SHARE_URL.CREATE_SHARE.getURL() + "?shortUrl=true";
        JSONObject param = null;
        try {
            // linkEndTimestamp is given both to the factory and to the builder's setter. If any
            // step throws JSONException, param stays null and the POST is still queued without a
            // body from this method.
            param = ShareRequestFactory.createLinkShare(targetObjectId, ShareRequestFactory.TYPE_LINK, linkEndTimestamp)
                    .memo(shareName)
                    .linkPassword(linkPassword)
                    .linkEndTimestamp(linkEndTimestamp)
                    .toJson();

        } catch (JSONException e) {
            BaseLog.d("JSON Error!! - " + e.getMessage(), e);
        }

        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST,
                url, param, false, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    /**
     * 사용중인 상품의 상태 정보 조회
     *
     * @param productGroupsParam 쉼표(,)로 구분
     * @param listener           성공 콜백
     * @param errorListener      실패 콜백
     * @return 비동기 요청
     */
    public static Request getContractList(String productGroupsParam,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiConfig.BILL_URL billUrl = ApiConfig.BILL_URL.CONTRACT_LIST;
        String url = billUrl.getURL();
        if (productGroupsParam != null) {
            // Same raw append as getExpiringContracts: null omits the query and the value must
            // already be URL-safe.
            url += "?" + "product_groups" + "=" + productGroupsParam;
        }
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, false, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request createUserShare(String targetObjectId, String shareName,
            List<InviteUser> inviteUsers, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        String url = ApiConfig.SHARE_URL.CREATE_SHARE.getURL() + "?shortUrl=true";
        JSONObject param = null;
        try {
            // The factory receives the invitee list together with TYPE_TO_USER, and memo carries
            // shareName. On JSONException, param stays null and the request is still sent.
            param = ShareRequestFactory
                    .createInviteShare(targetObjectId, ShareRequestFactory.TYPE_TO_USER, inviteUsers)
                    .memo(shareName)
                    .toJson();

        } catch (JSONException e) {
            BaseLog.d("JSON Error!! - " + e.getMessage(), e);
        }
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST,
                url, param, false, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    /**
     * 사용중인 상품의 상태 정보 조회
     *
     * @param productGroupsParam 쉼표(,)로 구분
     * @return 응답 객체
     */
    public static JSONObject getContractListSync(String productGroupsParam)
            throws InterruptedException, ExecutionException, TimeoutException {

        // Builds the same URL as getContractList, so a change to the product_groups handling must
        // be made in both. The wait is bounded at 10 seconds.
        final ApiConfig.BILL_URL billUrl = ApiConfig.BILL_URL.CONTRACT_LIST;
        String url = billUrl.getURL();
        if (productGroupsParam != null) {
            url += "?" + "product_groups" + "=" + productGroupsParam;
        }
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, false, future, future);
        VolleyManager.getInstance().addRequest(request);
        return future.get(10, TimeUnit.SECONDS);
    }

    public static Request syncDevice(Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.API_URL.SYNC;
        String url = endpoint.getURL();
        JSONObject param = new JSONObject();
        try {
            // The body carries only the current session device id, read at call time.
            param.put("deviceId",
                    AppSession.getCurrentDeviceId());
        } catch (Exception e) {
        }

        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST,
                url, param, endpoint.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request getServiceAboutV2(String version,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.API_URL.GET_SERVICE_ABOUT_V2;
        // version is appended with no separator, as in getServiceAboutByName.
        String url = endpoint.getURL() + version;
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, endpoint.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static JSONObject getServiceAboutV2Sync(String version)
            throws InterruptedException, ExecutionException {
        final ApiEndpoint endpoint = ApiConfig.API_URL.GET_SERVICE_ABOUT_V2;
        String url = endpoint.getURL() + version;
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // This Sync call has no time limit on its wait, unlike the bounded billing Sync calls.
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, endpoint.getCacheUsable(), null, future, future);
        VolleyManager.getInstance().addRequest(request);
        return future.get();
    }

    public static Request gatherFiles(DRIVE_GATHER_TYPE gatherType, String rootDriveId,
            String nextPageToken, int limit,
            final Response.Listener<JSONObject> listener,
            final Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.GATHER_URL.GATHER;
        // The gather type's API value fills the path. rootDriveId becomes a whereIn on DRIVE_ID as
        // one string. The four base includes apply to every type before the switch adds more.
        String url = endpoint.getURL(gatherType.getApiGatherType()) + "?";
        ObjectApiQueryBuilder queryBuilder = ObjectApiQueryBuilder.newBuilder()
                .whereIn(ObjectApiQueryBuilder.QueryKey.DRIVE_ID, rootDriveId)
                .include(ObjectApiQueryBuilder.IncludeKey.BOOKMARK,
                        ObjectApiQueryBuilder.IncludeKey.THUMBNAIL,
                        ObjectApiQueryBuilder.IncludeKey.SHARE,
                        ObjectApiQueryBuilder.IncludeKey.TAG) // 태그 (해시태그)
                .setLimit(limit)
                .setNextPageToken(nextPageToken);

        // RECENT only excludes folders and sets no order expression. IMAGE filters on its own
        // object type, uses the drive image order and also includes PHOTO. BOOKMARK filters
        // bookmarked=true with the others-gather order. Every other type filters on its own object
        // type with that same order.
        switch (gatherType) {
            case RECENT:
                queryBuilder.whereEquals(ObjectApiQueryBuilder.QueryKey.IS_FOLDER, "false");
                break;
            case IMAGE:
                queryBuilder.whereEquals(ObjectApiQueryBuilder.QueryKey.OBJECT_TYPE,
                        gatherType.getApiGatherType())
                        .orderByExpression(SortConfig.getEncodedDriveImageOrder())
                        .include(ObjectApiQueryBuilder.IncludeKey.PHOTO);
                break;
            case BOOKMARK:
                queryBuilder.whereEquals(ObjectApiQueryBuilder.QueryKey.BOOKMARKED, "true")
                        .orderByExpression(SortConfig.getEncodedOthersGatherOrder());
                break;
            default:
                queryBuilder.whereEquals(ObjectApiQueryBuilder.QueryKey.OBJECT_TYPE,
                        gatherType.getApiGatherType())
                        .orderByExpression(SortConfig.getEncodedOthersGatherOrder());
                break;
        }

        // The query string is taken only after the switch, because each case still adds to the
        // builder; converting it earlier would drop those additions.
        url += queryBuilder.toQueryString();

        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, endpoint.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    /**
     * Mirrors gatherFiles case for case, so a change to either query must be made in both. Here
     * the six-argument constructor is used and the wait has no time limit.
     */
    public static JSONObject gatherFilesSync(DRIVE_GATHER_TYPE gatherType, String rootDriveId,
            String nextPageToken, int limit) throws InterruptedException, ExecutionException {
        final ApiEndpoint endpoint = ApiConfig.GATHER_URL.GATHER;
        String url = endpoint.getURL(gatherType.getApiGatherType()) + "?";
        ObjectApiQueryBuilder queryBuilder = ObjectApiQueryBuilder.newBuilder()
                .whereIn(ObjectApiQueryBuilder.QueryKey.DRIVE_ID, rootDriveId)
                .include(ObjectApiQueryBuilder.IncludeKey.BOOKMARK,
                        ObjectApiQueryBuilder.IncludeKey.THUMBNAIL,
                        ObjectApiQueryBuilder.IncludeKey.SHARE,
                        ObjectApiQueryBuilder.IncludeKey.TAG) // 태그 (해시태그)
                .setLimit(limit)
                .setNextPageToken(nextPageToken);

        switch (gatherType) {
            case RECENT:
                queryBuilder.whereEquals(ObjectApiQueryBuilder.QueryKey.IS_FOLDER, "false");
                break;
            case IMAGE:
                queryBuilder.whereEquals(ObjectApiQueryBuilder.QueryKey.OBJECT_TYPE,
                        gatherType.getApiGatherType())
                        .orderByExpression(SortConfig.getEncodedDriveImageOrder())
                        .include(ObjectApiQueryBuilder.IncludeKey.PHOTO);
                break;
            case BOOKMARK:
                queryBuilder.whereEquals(ObjectApiQueryBuilder.QueryKey.BOOKMARKED, "true")
                        .orderByExpression(SortConfig.getEncodedOthersGatherOrder());
                break;
            default:
                queryBuilder.whereEquals(ObjectApiQueryBuilder.QueryKey.OBJECT_TYPE,
                        gatherType.getApiGatherType())
                        .orderByExpression(SortConfig.getEncodedOthersGatherOrder());
                break;
        }

        url += queryBuilder.toQueryString();

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, endpoint.getCacheUsable(), future, future);
        VolleyManager.getInstance().addRequest(request);
        return future.get();
    }

    public static Request getFileChildrenWithKeys(String objectId, String nextPageToken,
            boolean onlyFolder,
            String shareToken, ObjectApiQueryBuilder.IncludeKey[] includeKeys,
            final Response.Listener<JSONObject> listener,
            final Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.API_URL.GET_FILE_CHILDS;
        String url = endpoint.getURL(objectId) + "?";
        ObjectApiQueryBuilder queryBuilder = ObjectApiQueryBuilder.newBuilder();

        // includeKeys are passed straight to the builder. The page size is fixed at 100, with
        // nextPageToken forwarded as given.
        queryBuilder.include(includeKeys)
                .orderByExpression(SortConfig.getEncodedDefaultOrder())
                .setLimit(100).setNextPageToken(nextPageToken);

        // Only true adds a filter. false leaves it off entirely, so files and folders both come
        // back, which differs from getShareList.
        if (onlyFolder) {
            queryBuilder.whereEquals(ObjectApiQueryBuilder.QueryKey.IS_FOLDER, String.valueOf(true));
        }
        url += queryBuilder.toQueryString();

        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, endpoint.getCacheUsable(), shareToken, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    /**
     * Synchronous twin of getFileChildrenWithKeys with the same query. It waits with no time
     * limit.
     */
    public static JSONObject getFileChildrenWithKeysSync(String objectId, String nextPageToken,
            boolean onlyFolder,
            String shareToken, ObjectApiQueryBuilder.IncludeKey[] includeKeys)
            throws InterruptedException, ExecutionException {
        final ApiEndpoint endpoint = ApiConfig.API_URL.GET_FILE_CHILDS;
        String url = endpoint.getURL(objectId) + "?";
        ObjectApiQueryBuilder queryBuilder = ObjectApiQueryBuilder.newBuilder();
        queryBuilder.include(includeKeys)
                .orderByExpression(SortConfig.getEncodedDefaultOrder())
                .setLimit(100).setNextPageToken(nextPageToken);

        if (onlyFolder) {
            queryBuilder.whereEquals(ObjectApiQueryBuilder.QueryKey.IS_FOLDER, String.valueOf(true));
        }
        url += queryBuilder.toQueryString();

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, endpoint.getCacheUsable(), shareToken, future, future);
        VolleyManager.getInstance().addRequest(request);
        return future.get();
    }

    public static Request getFileMetadata(String objectId,
            ObjectApiQueryBuilder.IncludeKey[] includeKeys,
            String shareToken,
            final Response.Listener<JSONObject> listener,
            final Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.API_URL.GET_FILE_METADATA;
        String url = endpoint.getURL(objectId) + "?";
        ObjectApiQueryBuilder queryBuilder = ObjectApiQueryBuilder.newBuilder();
        // A null includeKeys skips include. The URL then ends with "?" followed by whatever the
        // empty builder yields.
        if (includeKeys != null) {
            queryBuilder.include(includeKeys);
        }
        url += queryBuilder.toQueryString();
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, endpoint.getCacheUsable(), shareToken, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static JSONObject getFileMetadataSync(String objectId,
            ObjectApiQueryBuilder.IncludeKey[] includeKeys, String shareToken)
            throws InterruptedException, ExecutionException {
        final ApiEndpoint endpoint = ApiConfig.API_URL.GET_FILE_METADATA;
        String url = endpoint.getURL(objectId) + "?";
        ObjectApiQueryBuilder queryBuilder = ObjectApiQueryBuilder.newBuilder();
        if (includeKeys != null) {
            queryBuilder.include(includeKeys);
        }
        url += queryBuilder.toQueryString();

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, endpoint.getCacheUsable(), shareToken, future, future);
        VolleyManager.getInstance().addRequest(request);
        return future.get();
    }

    public static Request accessShare(String shareToken, String accessKey,
            final Response.Listener<JSONObject> listener,
            final Response.ErrorListener errorListener) {

        String url = ApiConfig.SHARE_URL.ACCESS.getURL(shareToken);

        // accessKey takes the string position of the seven-argument constructor. No body is sent
        // and caching is off.
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST, url, null, false,
                accessKey, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request getRecentImages(String shareToken, String accessKey,
            final Response.Listener<JSONObject> listener,
            final Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.API_URL.GET_FILE_CHILDS;
        // The shareToken argument fills the GET_FILE_CHILDS path, and accessKey goes to the
        // constructor.
        String url = endpoint.getURL(shareToken) + "?";
        ObjectApiQueryBuilder queryBuilder = ObjectApiQueryBuilder.newBuilder();
        // Asks for a single item: the image with the latest modify time, with thumbnail included.
        queryBuilder.whereEquals(ObjectApiQueryBuilder.QueryKey.OBJECT_TYPE,
                DRIVE_GATHER_TYPE.IMAGE.getApiGatherType())
                .orderBy(ObjectApiQueryBuilder.OrderKey.OBJECT_MODIFY_DATE_TIME,
                        ObjectApiQueryBuilder.OrderType.DESC)
                .include(ObjectApiQueryBuilder.IncludeKey.THUMBNAIL)
                .setLimit(1);

        url += queryBuilder.toQueryString();
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, endpoint.getCacheUsable(), accessKey, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request addBookmark(String objectId, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.API_URL.BOOKMARK;
        String url = endpoint.getURL(objectId);
        // addBookmark POSTs and deleteBookmark DELETEs to this same objectId path, without a body.
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST,
                url, null, endpoint.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static JSONObject getHashTagResultsSync(List<String> drivedItemIds)
            throws InterruptedException, ExecutionException {
        final ApiEndpoint endpoint = ApiConfig.API_URL.GET_HASH_TAG_RESULTS;
        String url = endpoint.getURL();
        JSONObject param = new JSONObject();
        try {
            // For ids a and b, the join gives "a,b" and the filter reads "metaObjectId in a,b",
            // with up to 1000 results. A null list throws from TextUtils.join. The catch covers
            // only JSONException, so that exception reaches the caller.
            String targetObjectIds = TextUtils.join(",", drivedItemIds);
            String query = StringUtils.concat("metaObjectId in ", targetObjectIds);
            String include = "tag";
            int limit = 1000;
            param.put("q", query);
            param.put("include", include);
            param.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestFuture<JSONObject> future = RequestFuture.newFuture();

        // The token position is null and the wait below has no time limit.
        ApiJsonRequest request = new ApiJsonRequest(
                Request.Method.POST, url, param, endpoint.getCacheUsable(), null, future, future);

        VolleyManager.getInstance().addRequest(request);
        return future.get();
    }

    public static Request addGoogleDrive(String googleAuthCode,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.API_URL.ADD_DRIVE;
        String url = endpoint.getURL();
        JSONObject param = new JSONObject();
        try {
            // The auth code is sent with fixed drive type google and os android. An exception here
            // is swallowed and the POST still goes out.
            param.put("authCode", googleAuthCode);
            param.put("metaDriveType", "google");
            param.put("os", "android");
        } catch (Exception e) {
        }

        Request<JSONObject> request = new ApiJsonRequest(Request.Method.POST,
                url, param, endpoint.getCacheUsable(), listener, errorListener);
        // Zero retries means one attempt with a timeout of up to 300000 ms, so the auth code is
        // posted at most once by Volley.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request getFilePath(String objectId, int depth, String shareToken,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.API_URL.GET_FILE_PATH;
        // depth is appended as a decimal number after objectId fills the path; shareToken rides on
        // the constructor.
        String url = endpoint.getURL(objectId) + "?depth=" + depth;
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, endpoint.getCacheUsable(), shareToken, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request updateHashTags(List<String> targetObjectIds, List<String> tagList,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.API_URL.ADD_DELETE_HASH_TAG;
        // Same body as deleteHashTags. The two differ only in POST here versus DELETE there.
        JSONObject param = buildHashTagBody(targetObjectIds, tagList);
        String url = endpoint.getURL();
        Request<JSONObject> request = new ApiJsonRequest(Request.Method.POST,
                url, param, endpoint.getCacheUsable(), listener, errorListener);
        // One retry: the first attempt may wait 300000 ms and the retry 600000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 60 * 1000, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request getOverlayHashTags(List<String> targetObjectIds,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.API_URL.GET_OVERLAY_HASH_TAG;
        // Passing null leaves tags out, so the body holds only targetObjectIds;
        // getRecommendHashTags builds the same body.
        JSONObject param = buildHashTagBody(targetObjectIds, null);

        String url = endpoint.getURL();
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST,
                url, param, endpoint.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request checkTerminable(Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        final ApiConfig.ME_URL meUrl = ApiConfig.ME_URL.IS_TERMINABLE;
        String url = meUrl.getURL();
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET, url, null, false, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request getProductUsage(String groupParam, int usageMonth,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiConfig.BILL_URL billUrl = ApiConfig.BILL_URL.PRODUCT_USAGE;

        // limit always comes first, so product_groups is joined with "&". For example, usageMonth
        // 3 and groupParam X give "?limit=3&product_groups=X", and a null group gives just
        // "?limit=3".
        String limitParam = "?limit=" + usageMonth;
        String url = billUrl.getURL() + limitParam;
        if (groupParam != null) {
            url += "&" + "product_groups" + "=" + groupParam;
        }
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET, url, null, false, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request updateDeviceAccess(String deviceId, boolean accessible,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.REMOTE_URL.DEVICE_INFO;
        final String url = endpoint.getURL(deviceId);

        // The name is read and truncated before the accessible check, so this runs even when the
        // name is not sent.
        String deviceName = DeviceInfo.getBluetoothName();
        deviceName = truncateDeviceName(deviceName);

        JSONObject param = new JSONObject();
        try {
            param.put("isAccessible", accessible);
            // With accessible false the body is only isAccessible:false. With true it also carries
            // the name, autoRename true and the SDK level.
            if (accessible) {
                param.put("deviceName", deviceName);
                param.put("autoRename", true);
                param.put("osVersion", Build.VERSION.SDK_INT);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.PUT,
                url, param, endpoint.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request getProducts(final String productGroupCategory,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiConfig.BILL_URL billUrl = ApiConfig.BILL_URL.GET_PRODUCTS;
        // supportPaymentType is fixed to GOOGLE. productGroupCategory is appended raw, and a null
        // value becomes the text "null" through StringBuilder.append(String).
        StringBuilder stringBuilder = new StringBuilder(billUrl.getURL());
        stringBuilder.append("?")
                .append("supportPaymentType=GOOGLE")
                .append("&")
                .append("productCategoryId=")
                .append(productGroupCategory);

        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET, stringBuilder.toString(), null, false, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request renameDevice(String deviceId, String newName,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.REMOTE_URL.DEVICE_INFO;
        final String url = endpoint.getURL(deviceId);

        JSONObject param = new JSONObject();
        try {
            // newName is sent without truncateDeviceName, unlike registerDevice and
            // updateDeviceAccess.
            param.put("deviceName", newName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.PUT,
                url, param, endpoint.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }


    public static Request getRecommendHashTags(List<String> targetObjectIds,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.API_URL.GET_RECOMMEND_HASH_TAG;
        // Same targetObjectIds-only body as getOverlayHashTags, posted to the recommend endpoint.
        JSONObject param = buildHashTagBody(targetObjectIds, null);

        String url = endpoint.getURL();
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST,
                url, param, endpoint.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request updatePushConfig(@NonNull Push push,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiConfig.PUSH_URL pushUrl = ApiConfig.PUSH_URL.CONFIG;
        String url = pushUrl.getURL();
        JSONObject param = new JSONObject();
        try {
            // The three agreement flags are read unconditionally, so a null push throws
            // NullPointerException here. They are sent with PUT to the address getPushConfig
            // reads.
            param.put("isNightAdAgreement", push.isNightAdAgreement());
            param.put("isAdAgreement", push.isAdAgreement());
            param.put("isNotificationAgreement", push.isNotificationAgreement());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiJsonRequest request = new ApiJsonRequest(Request.Method.PUT, url, param, false, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request getRtcsUrl(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.API_URL.GET_RTCS_URL;
        String url = endpoint.getURL() + "?";
        // The session device id is read at call time and appended raw as the only query value.
        url += "deviceId" + "="
                + AppSession.getCurrentDeviceId();
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, endpoint.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request checkAsyncJob(List<String> jobIds, final Response.Listener<JSONObject> listener,
            final Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.API_URL.CHECK_ASYNC_JOB;
        String url = endpoint.getURL();

        JSONObject param = new JSONObject();
        try {
            // jobIds becomes a JSON array. Any exception is swallowed and the body then lacks the
            // key.
            param.put("jobIds", new JSONArray(jobIds));
        } catch (Exception e) {
        }

        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST,
                url, param, endpoint.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request getServiceAboutV2ByCache(boolean isCache,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint;
        // isCache picks between two endpoint constants, and caching follows the chosen constant's
        // flag. No version is appended here, unlike getServiceAboutV2.
        if (isCache) {
            endpoint = ApiConfig.API_URL.GET_SERVICE_ABOUT_V2;
        } else {
            endpoint = ApiConfig.API_URL.GET_SERVICE_ABOUT_V2_WITHOUT_CACHE;
        }
        String url = endpoint.getURL();
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, endpoint.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request checkDriveConnectivity(Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.API_URL.CHECK_DRIVE_CONNECTIVITY;
        String url = endpoint.getURL();
        // POST with no body; only the endpoint constant shapes the call.
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST,
                url, null, endpoint.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    /**
     * Synchronous twin of getServiceAboutV2ByCache with the same endpoint choice. It waits with no
     * time limit.
     */
    public static JSONObject getServiceAboutV2ByCacheSync(boolean isCache)
            throws InterruptedException, ExecutionException {
        final ApiEndpoint endpoint;
        if (isCache) {
            endpoint = ApiConfig.API_URL.GET_SERVICE_ABOUT_V2;
        } else {
            endpoint = ApiConfig.API_URL.GET_SERVICE_ABOUT_V2_WITHOUT_CACHE;
        }
        String url = endpoint.getURL();
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, endpoint.getCacheUsable(), future, future);
        VolleyManager.getInstance().addRequest(request);
        return future.get();
    }

    public static Request checkName(String destinationId, String fileName, boolean isFolder,
            String accessKey,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        final ApiEndpoint endpoint = ApiConfig.API_URL.CHECK_NAME;
        String url = endpoint.getURL();
        JSONObject param = new JSONObject();
        try {
            // The body has the form destinationId plus a names array with exactly one entry of
            // fileName, isFolder and clientId fixed at 0.
            param.put("destinationId", destinationId);

            JSONArray names = new JSONArray();

            JSONObject name = new JSONObject();
            name.put("fileName", fileName);
            name.put("isFolder", isFolder);
            name.put("clientId", 0);

            names.put(name);

            param.put("names", names);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // accessKey goes through the seven-argument constructor rather than the body.
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST,
                url, param, endpoint.getCacheUsable(), accessKey, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    /**
     * 공유 상태 조회
     *
     * @param shareToken    공유 토큰
     * @param listener      성공 콜백
     * @param errorListener 실패 콜백
     * @return 비동기 요청
     */
    public static Request modifyShareShortUrl(String shareToken,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        final ApiConfig.SHARE_URL shareApi = ApiConfig.SHARE_URL.MODIFY_SHARE;
        final String SHORT_URL = "shortUrl";
        final boolean SET_SHORT_URL = true;

        // The boolean concatenates as "true", so the URL is the MODIFY_SHARE path for shareToken
        // followed by "?shortUrl=true".
        String url = shareApi.getURL(shareToken) + "?" + SHORT_URL + "=" + SET_SHORT_URL;
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, false, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    /**
     * 오래된 업로드 중 임시파일의 Preemptive Summary data를 조회
     */
    public static Request getPreemptiveSummary(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.API_URL.GET_PREEMPTIVE_SUMMARY;
        // deletePreemptiveFiles uses the same fixed type=old_uploading query on its own endpoint.
        String url = endpoint.getURL() + "?type=old_uploading";
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET, url, null, endpoint.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }


    public static Request getShareList(ShareDirection direction, String nextPageToken, boolean isUseHashTag,
            boolean onlyFolder, int limit, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        final ApiConfig.SHARE_URL shareApi = ApiConfig.SHARE_URL.GET_SHARE_LIST;
        String url = shareApi.getURL();
        ObjectApiQueryBuilder queryBuilder = ObjectApiQueryBuilder.newBuilder();

        // The filter value is direction's enum constant name. Results include share and thumbnail
        // data, newest share start time first, with limit and nextPageToken passed as given.
        queryBuilder.whereEquals(ObjectApiQueryBuilder.QueryKey.SHARE_DIRECTION, direction.name())
                .include(ObjectApiQueryBuilder.IncludeKey.SHARE, ObjectApiQueryBuilder.IncludeKey.THUMBNAIL)
                .setLimit(limit).orderBy(ObjectApiQueryBuilder.OrderKey.SHARE_START_DATE_TIME, ObjectApiQueryBuilder.OrderType.DESC)
                .setNextPageToken(nextPageToken);

        // The filter is added only when isUseHashTag is true. Then onlyFolder false sends "false"
        // and keeps only non-folders, unlike getFileChildrenWithKeys, where false means no filter.
        if (isUseHashTag) {
            queryBuilder.whereEquals(ObjectApiQueryBuilder.QueryKey.SHARE_IS_FOLDER, String.valueOf(onlyFolder));
        }
        // Here "?" is added together with the builder output, while most other listing calls add
        // it to the base URL first.
        url += "?" + queryBuilder.toQueryString();

        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET, url, null, false, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }


    public static Request copyObjects(List<String> objectIds, String destinationId, String shareToken,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        final ApiEndpoint endpoint = ApiConfig.API_URL.COPY;
        String url = endpoint.getURL();

        JSONObject param = new JSONObject();
        try {
            // autoRename and deviceId are read from preferences and session at call time.
            // objectIds keeps list order, and shareToken rides on the constructor.
            param.put("autoRename",
                    AppPreferences.isRenameDuplicateFile());
            param.put("destinationId", destinationId);
            param.put("deviceId", AppSession.getCurrentDeviceId());
            param.put("objectIds", new JSONArray(objectIds));
        } catch (Exception e) {
        }

        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST, url, param,
                endpoint.getCacheUsable(), shareToken, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request getShareToken(String shareToken, String accessKey,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        String url = ApiConfig.SHARE_URL.TOKEN.getURL(shareToken);
        JSONObject param = new JSONObject();
        try {
            // linkPassword is set only for a non-null accessKey, so a null key posts an empty
            // object. Unlike accessShare, the key is not passed to the constructor.
            if (accessKey != null) {
                param.put("linkPassword", accessKey);
            }
        } catch (Exception e) {
        }

        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST, url, param, false, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request deleteObjects(List<String> objectIds,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        final ApiEndpoint endpoint = ApiConfig.API_URL.DELETE;
        String url = endpoint.getURL();

        JSONObject param = new JSONObject();
        try {
            param.put("deviceId", AppSession.getCurrentDeviceId());
            param.put("objectIds", new JSONArray(objectIds));
        } catch (Exception e) {
        }
        // null is passed explicitly in the token position of the seven-argument constructor.
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST, url, param, endpoint.getCacheUsable(), null, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request searchTrashedFiles(String rootDriveId, String nextPageToken,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        final ApiEndpoint api = ApiConfig.API_URL.GET_FILE_SEARCH;
        String url = api.getURL() + "?";
        // Lists trashed items in one drive using the trash sort order, 100 per page. Only share
        // and thumbnail data are included, with no bookmark or tag.
        url += ObjectApiQueryBuilder.newBuilder()
                .whereEquals(ObjectApiQueryBuilder.QueryKey.STATUS, "trashed")
                .whereIn(ObjectApiQueryBuilder.QueryKey.DRIVE_ID, rootDriveId)
                .include(ObjectApiQueryBuilder.IncludeKey.SHARE,
                        ObjectApiQueryBuilder.IncludeKey.THUMBNAIL)
                .orderByExpression(SortConfig.getEncodedTrashOrder())
                .setLimit(100).setNextPageToken(nextPageToken)
                .toQueryString();
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, api.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request deleteAll(String deviceId,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.API_URL.DELETE_ALL;
        // deviceId fills the path and decides whether the query is added. The query value itself
        // is read from AppSession, not from the argument. A null deviceId reaches getURL and adds
        // no query.
        String url = endpoint.getURL(deviceId);
        if (deviceId != null) {
            url += "?" + "deviceId" + "="
                    + AppSession.getCurrentDeviceId();
        }
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.DELETE,
                url, null, endpoint.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request getVideoInfo(String objectId, String shareToken,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.API_URL.GET_VIDEO_INFO;

        String url = endpoint.getURL(objectId);

        // objectId fills the path and shareToken rides on the constructor; getVideoPlay has the
        // same shape.
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, endpoint.getCacheUsable(), shareToken, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request deleteHashTags(List<String> targetObjectIds, List<String> tagList,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.API_URL.ADD_DELETE_HASH_TAG;
        JSONObject param = buildHashTagBody(targetObjectIds, tagList);
        String url = endpoint.getURL();
        // The DELETE carries the JSON body, which holds targetObjectIds and, when tagList is
        // non-null, tags.
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.DELETE,
                url, param, endpoint.getCacheUsable(), listener, errorListener);
        // One retry: up to 300000 ms, then 600000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 60 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request getVideoPlay(String objectId, String shareToken,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.API_URL.GET_VIDEO_PLAY;

        String url = endpoint.getURL(objectId);

        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, endpoint.getCacheUsable(), shareToken, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request deletePreemptiveFiles(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.API_URL.DELETE_PREEMPTIVE_FILES;
        String url = endpoint.getURL() + "?type=old_uploading";
        // Same fixed query as getPreemptiveSummary, sent with DELETE and no body.
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.DELETE, url, null, endpoint.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request logoutOtherPlatform(String platformType,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiConfig.ME_URL meUrl = ApiConfig.ME_URL.LOGOUT_OTHER_PLATFORM;
        // platformType fills the path; nothing else is sent.
        String url = meUrl.getURL(platformType);
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST, url, null, false, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request deactivateHashTag(String targetObjectIds, String tagList,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        final ApiEndpoint endpoint = ApiConfig.API_URL.ADD_DELETE_HASH_TAG;
        JSONObject param = new JSONObject();
        try {
            // Single strings go under the singular keys targetObjectId and tag, with tagStatus
            // INACTIVE. The PUT targets the same address that updateHashTags POSTs to and
            // deleteHashTags DELETEs.
            param.put("targetObjectId", targetObjectIds);
            param.put("tag", tagList);
            param.put("tagStatus", "INACTIVE");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiJsonRequest request = new ApiJsonRequest(Request.Method.PUT,
                endpoint.getURL(), param, endpoint.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request makeFolder(String destinationId, String accessKey, String shareToken,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        final ApiEndpoint endpoint = ApiConfig.API_URL.MAKE_FOLDER;
        String url = endpoint.getURL();
        JSONObject param = new JSONObject();
        try {
            // paths is an array whose single element is the accessKey argument. Any exception here
            // is swallowed.
            param.put("destinationId", destinationId);
            JSONArray pathArray = new JSONArray();
            pathArray.put(accessKey);
            param.put("paths", pathArray);
        } catch (Exception e) {
        }

        // The created folder is requested with share and bookmark data included, and shareToken
        // goes to the constructor.
        url += "?" + ObjectApiQueryBuilder.newBuilder()
                .include(ObjectApiQueryBuilder.IncludeKey.SHARE,
                        ObjectApiQueryBuilder.IncludeKey.BOOKMARK)
                .toQueryString();
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST, url, param,
                endpoint.getCacheUsable(), shareToken, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request discardFilesToTrash(List<String> objectIds, String shareToken,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        final ApiEndpoint endpoint = ApiConfig.API_URL.DISCARD_FILE_TO_TRASH;
        String url = endpoint.getURL();

        JSONObject param = new JSONObject();
        try {
            // The body holds the session device id and the object ids in list order, and
            // shareToken rides on the constructor.
            param.put("deviceId", AppSession.getCurrentDeviceId());
            param.put("objectIds", new JSONArray(objectIds));
        } catch (Exception e) {
        }

        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST, url, param,
                endpoint.getCacheUsable(), shareToken, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    /**
     * Shared by updateHashTags, deleteHashTags, getOverlayHashTags and getRecommendHashTags.
     * targetObjectIds is always present. A null tagList omits tags, while an empty list sends
     * "tags":[].
     */
    private static JSONObject buildHashTagBody(List<String> targetObjectIds, List<String> tagList) {
        JSONObject param = new JSONObject();
        try {
            JSONArray target = new JSONArray(targetObjectIds);
            param.put("targetObjectIds", target);
            if (tagList != null) {
                JSONArray tags = new JSONArray(tagList);
                param.put("tags", tags);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    public static Request requestServiceAbout(String version,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        final ApiEndpoint endpoint = ApiConfig.API_URL.GET_SERVICE_ABOUT;
        String url = endpoint.getURL() + version;

        // Same URL as getServiceAboutByName, sent here with DELETE and no body.
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.DELETE,
                url, null, endpoint.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    /**
     * 공유 상태 변경
     *
     * @param shareToken       공유 토큰
     * @param linkPassword     링크 비밀번호
     * @param linkEndTimestamp 링크 만료시간
     * @param listener         성공 콜백
     * @param errorListener    실패 콜백
     * @return 비동기 요청
     */
    public static Request modifyLinkShare(final String shareToken,
            final String shareName, String linkPassword, Long linkEndTimestamp,
            final Response.Listener<JSONObject> listener,
            final Response.ErrorListener errorListener) {

        String url = ApiConfig.SHARE_URL.MODIFY_SHARE.getURL(shareToken);
        JSONObject param = null;
        try {
            // The builder is created from the type only, without a target id. Null name and
            // password become empty strings so both keys are present, while a null
            // linkEndTimestamp is passed through as given.
            param = ShareRequestFactory.createByType(ShareRequestFactory.TYPE_LINK)
                    .memo(shareName == null ? "" : shareName)
                    .linkPassword(linkPassword == null ? "" : linkPassword)
                    .linkEndTimestamp(linkEndTimestamp)
                    .toJson();

        } catch (JSONException e) {
            // On JSONException, param stays null and the PUT is still sent.
            BaseLog.d("JSON Error!! - " + e.getMessage(), e);
        }

        ApiJsonRequest request = new ApiJsonRequest(Request.Method.PUT,
                url, param, false, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    /**
     * 내 정보 변경
     *
     * @param email         이메일 주소
     * @param listener      성공 콜백
     * @param errorListener 실패 콜백
     * @return 비동기 요청
     */
    public static Request updateMe(String email, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiConfig.ME_URL meUrl = ApiConfig.ME_URL.ME;
        String url = meUrl.getURL();
        JSONObject param = new JSONObject();
        try {
            // A null email leaves the body as an empty object.
            if (email != null) {
                param.put("email", email);
            }
        } catch (Exception e) {
        }
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.PUT, url, param, false, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }


    public static Request modifyUserShare(final String shareToken, final String shareName,
            List<InviteUser> addUsers, List<ModifyUser> modifyUsers, List<ModifyUser> deleteUsers,
            final Response.Listener<JSONObject> listener,
            final Response.ErrorListener errorListener) {

        String url = ApiConfig.SHARE_URL.MODIFY_SHARE.getURL(shareToken);
        JSONObject param = null;
        try {
            // shareName is not defaulted here, unlike modifyLinkShare. The add, modify and delete
            // lists are passed as given.
            param = ShareRequestFactory.createByType(ShareRequestFactory.TYPE_TO_USER)
                    .memo(shareName)
                    .inviteUsers(addUsers)
                    .modifyUsers(modifyUsers)
                    .deleteUsers(deleteUsers)
                    .toJson();

        } catch (JSONException e) {
            BaseLog.d("JSON Error!! - " + e.getMessage(), e);
        }

        ApiJsonRequest request = new ApiJsonRequest(Request.Method.PUT,
                url, param, false, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request getMyUsage(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiConfig.ME_URL meUrl = ApiConfig.ME_URL.MY_USAGE;
        String url = meUrl.getURL();
        Request<JSONObject> request = new ApiJsonRequest(Request.Method.GET, url, null, false, listener, errorListener);
        // With a multiplier of 1, each retry doubles the timeout: 2500, 5000, 10000, 20000, 40000
        // and 80000 ms over six attempts, about 157 s in the worst case.
        request.setRetryPolicy(new DefaultRetryPolicy(2500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES * 5, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); //사용량 api는 5번까지 재시도
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    public static Request moveObjects(List<String> objectIds, String parentObjectId, String destinationId,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        final ApiEndpoint endpoint = ApiConfig.API_URL.MOVE;
        String url = endpoint.getURL();

        JSONObject param = new JSONObject();
        try {
            // One objectInfos entry is made per id, in order, all sharing parentObjectId. For
            // example, ids a and b with parent p give two entries, each naming p. An empty or null
            // parent leaves the key out of every entry.
            param.put("autoRename", AppPreferences.isRenameDuplicateFile());

            param.put("deviceId", AppSession.getCurrentDeviceId());
            param.put("destinationId", destinationId);
            JSONArray objectInfos = new JSONArray();
            for (String objectId : objectIds) {
                JSONObject info = new JSONObject();
                info.put("objectId", objectId);
                if (!TextUtils.isEmpty(parentObjectId)) {
                    info.put("parentObjectId", parentObjectId);
                }
                objectInfos.put(info);
            }
            param.put("objectInfos", objectInfos);

        } catch (Exception e) {
        }

        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST, url, param,
                endpoint.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    /**
     * 내정보 조회
     *
     * @param listener      성공 콜백
     * @param errorListener 실패 콜백
     * @return 비동기 요청
     */
    public static Request getMe(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiConfig.ME_URL meUrl = ApiConfig.ME_URL.ME;
        String url = meUrl.getURL();
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET, url, null, false, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }


    public static Request previewDocument(String objectId,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        final ApiEndpoint endpoint = ApiConfig.API_URL.PREVIEW_DOCUMENT;
        String url = endpoint.getURL(objectId);

        // POST with no body; objectId fills the path.
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST,
                url, null, endpoint.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    /**
     * 쿠폰 정보 조회
     *
     * @param productGroupCode 상품군 코드
     * @param listener         성공 콜백
     * @param errorListener    실패 콜백
     * @return 비동기 요청
     */
    public static Request getCoupons(String productGroupCode,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiConfig.BILL_URL billUrl = ApiConfig.BILL_URL.GET_COUPONS;
        String url = billUrl.getURL();
        // A null productGroupCode drops both parameters, so availableOnly is not sent either.
        if (productGroupCode != null) {
            url += "?availableOnly=true&applicableProductGroupCode=" + productGroupCode;
        }
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET, url, null, false, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    /**
     * 드라이브 디바이스 등록
     *
     * @param seed           기기 고유값
     * @param modelName      기기 모델명
     * @param deviceName     기기 이름
     * @param isAccessible   접근가능 여부
     * @param listener       성공 콜백
     * @param errorListener  실패 콜백
     * @return 비동기 요청
     */
    public static Request registerDevice(String seed, String modelName, String deviceName,
            boolean isAccessible, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        final ApiEndpoint endpoint = ApiConfig.REMOTE_URL.REGISTER_DEVICE;
        String url = endpoint.getURL();

        // Truncation runs first; a null deviceName throws there, before any request is queued.
        deviceName = truncateDeviceName(deviceName);

        JSONObject param = new JSONObject();
        try {
            param.put("seed", seed);
            param.put("modelName", modelName);
            param.put("deviceName", deviceName);
            param.put("isAccessible", isAccessible);
            param.put("osType", "ANDROID");
            param.put("osVersion", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            // Only the exception message is logged, and the POST still goes out with the fields
            // set so far.
            BaseLog.d("json error - " + e.getMessage());
        }
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.POST,
                url, param, endpoint.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    /**
     * 단말기 접근 가능 검사
     *
     * @param hostCode      기기 고유값
     * @param listener      성공 콜백
     * @param errorListener 실패 콜백
     * @return 비동기 요청
     */
    public static Request checkConnection(String hostCode, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.REMOTE_URL.CHECK_CONNECTION;
        // hostCode fills the path; checkConnectionSync builds the same URL.
        String url = endpoint.getURL(hostCode);
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, endpoint.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }

    /**
     * 푸시 토큰 등록 및 변경
     *
     * @param deviceId 기기 아이디
     * @param newToken 새 push token
     * @param oldToken 기존 push token
     */
    public static JSONObject registerPushToken(String deviceId, String newToken, String oldToken)
            throws InterruptedException, ExecutionException, TimeoutException {
        String url = ApiConfig.PUSH_URL.REGISTER_TOKEN.getURL();

        JSONObject param = new JSONObject();
        try {
            param.put("deviceId", deviceId);
            param.put("pushToken", newToken);
            param.put("pushType", "FCM");
            // TextUtils.isEmpty is true for both null and "", so oldToken is sent only when it has
            // content.
            if (!TextUtils.isEmpty(oldToken)) {
                param.put("oldToken", oldToken);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        Request<JSONObject> request = new ApiJsonRequest(Request.Method.POST, url, param, false, future, future);
        // Three retries at 10000, 20000, 40000 and 80000 ms. Since future.get below has no time
        // limit, the caller can block about 150 s before an error arrives.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyManager.getInstance().addRequest(request);
        return future.get();
    }

    /**
     * 단말기 접근 가능 검사
     *
     * @param hostCode 기기 고유값
     */
    public static JSONObject checkConnectionSync(String hostCode) throws InterruptedException, ExecutionException {
        final ApiEndpoint endpoint = ApiConfig.REMOTE_URL.CHECK_CONNECTION;
        String url = endpoint.getURL(hostCode);
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // The token position is null, and future.get waits with no time limit.
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.GET,
                url, null, endpoint.getCacheUsable(), null, future, future);
        VolleyManager.getInstance().addRequest(request);
        return future.get();
    }

    /**
     * 북마크 삭제
     *
     * @param objectId      오브젝트 아이디
     * @param listener      성공 콜백
     * @param errorListener 실패 콜백
     * @return 비동기 요청
     */
    public static Request deleteBookmark(String objectId, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        final ApiEndpoint endpoint = ApiConfig.API_URL.BOOKMARK;
        String url = endpoint.getURL(objectId);
        // Same objectId path as addBookmark, sent with DELETE and no body.
        ApiJsonRequest request = new ApiJsonRequest(Request.Method.DELETE,
                url, null, endpoint.getCacheUsable(), listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        return request;
    }
}
