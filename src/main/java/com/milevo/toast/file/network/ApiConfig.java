/*
 * Builds every server URL once per enum constant by joining a base string resource (api_url,
 * bill_url, drive_url, download_url or upload_url) with the constant's sub path, then fills
 * placeholders such as {id}, {fileId} or {shareObjectId} on request by plain text replacement.
 * Because each constructor reads AppApplication.appContext, the first use of any nested enum must
 * come after that context is set. API_URL, GATHER_URL and REMOTE_URL implement ApiEndpoint and
 * also report a per-constant cache flag; the other enums expose only getURL variants.
 */
package com.milevo.toast.file.network;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.util.UrlCodecUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.push.PushType;

/**
 * The endpoint groups of the app's servers, one nested enum per base URL.
 */
public class ApiConfig {
    /**
     * Endpoints on the api_url base. Each sub path is appended directly with no separator added, so
     * the joint relies on how api_url ends.
     */
    public enum API_URL implements ApiEndpoint {
        /**
         * The second argument is the value getCacheUsable returns for the constant.
         */
        GET_OVER_LIMIT_USAGE("v2/me/instances/isOverLimit", false),
        ANNOUNCE("v2/popups", false),

        /**
         * Placeholders are filled only by getURL(id). The no-argument form returns "{id}" unreplaced.
         */
        LOGIN_ACCESS_TOKEN("v2/login/{id}/token", false),

        /**
         * ADD_DRIVE and CHECK_DRIVE_CONNECTIVITY carry no placeholder, so getURL() returns them
         * complete.
         */
        ADD_DRIVE("v2/drives/connect", false),
        CHECK_DRIVE_CONNECTIVITY("v2/drives/preCheck", false),

        GET_SERVICE_ABOUT("v1/about/", false),
        /**
         * Same path as the next constant; the two differ only in the flag getCacheUsable reports.
         */
        GET_SERVICE_ABOUT_V2("v2/about/", true),
        GET_SERVICE_ABOUT_V2_WITHOUT_CACHE("v2/about/", false),
        /**
         * One of the few API_URL paths marked true for getCacheUsable, along with
         * GET_SERVICE_ABOUT_V2 and GET_FILE_CHILDS.
         */
        GET_FILE_METADATA("v2/files/{id}", true),
        GET_FILE_SEARCH("v2/files/virtual-list", false),
        GET_FILE_CHILDS("v2/files/{id}/virtual-list", true),
        GET_HASH_TAG_RESULTS("v2/files/list", false),
        GET_FILE_PATH("v1/file/{id}/path", false),
        MAKE_FOLDER("v2/files/mkdir", false),
        RENAME_FILE("v2/files/{id}", false),
        CHECK_NAME("v2/files/checkNames", false),
        INCREASE_VIEW_COUNT("v2/files/{id}/viewCount", false),
        SYNC("v1/drive/sync", false),
        DELETE("v2/async/files/delete", false),
        DELETE_ALL("v2/async/drives/{id}/trash/delete", false),
        RESTORE("v2/async/files/restore", false),
        RESTORE_ALL("v2/async/drives/{id}/trash/restore", false),

        ACTIVITY_LOGIN("v1/activity/login", false),
        GET_RTCS_URL("v1/rtcs/connection", false),

        COPY("v2/async/files/copy", false),
        MOVE("v2/async/files/move", false),

        DISCARD_FILE_TO_TRASH("v2/async/files/moveTrash", false),

        CHECK_ASYNC_JOB("v1/jobs/checkJobs", false),
        GET_ASYNC_JOB_RUNNING("v1/jobs/running", false),

        GET_PREEMPTIVE_SUMMARY("v1/invalid_files/summary", false),
        DELETE_PREEMPTIVE_FILES("v1/invalid_files", false),

        BOOKMARK("v1/bookmark/{id}", false),

        ADD_DELETE_HASH_TAG("v2/tags", false),
        GET_OVERLAY_HASH_TAG("v2/tags/intersection", false),
        GET_RECOMMEND_HASH_TAG("v2/tags/recommend", false),

        /**
         * GET_VIDEO_INFO, REQUEST_VIDEO_ENCODE and GET_VIDEO_PLAY share the v2/video-files/{id}
         * prefix and differ only in the last segment.
         */
        GET_VIDEO_INFO("v2/video-files/{id}/playable", false),
        REQUEST_VIDEO_ENCODE("v2/video-files/{id}/encode", false),
        GET_VIDEO_PLAY("v2/video-files/{id}/play", false),
        PREVIEW_DOCUMENT("v2/files/{id}/preview", false),
        ;

        /**
         * Runs when the enum class is first used, so AppApplication.appContext must already be set by
         * then.
         */
        API_URL(String subUrl, boolean isCacheUsable) {
            // Computed once when the constant is built, so a later change of the resource value is
            // not seen.
            mCompleteUrl = AppApplication.appContext.getResources().getString(R.string.api_url) + subUrl;
            mCacheUsable = isCacheUsable;
        }

        @Override
        public boolean getCacheUsable() {
            // Reports the flag given in the constant's declaration; nothing here changes it later.
            return mCacheUsable;
        }

        @Override
        public String getURL() {
            return mCompleteUrl;
        }

        @Override
        public String getURL(String id) {
            // Replaces every "{id}". An id of null throws. Example: GET_FILE_CHILDS.getURL("42") gives
            // api_url + "v2/files/42/virtual-list".
            return mCompleteUrl.replace("{id}", id);
        }

        /**
         * Base plus sub path, still containing any {id} placeholder.
         */
        private final String mCompleteUrl;
        private final boolean mCacheUsable;
    }

    /**
     * Billing in-app purchase endpoints on the bill_url base, with no placeholders.
     */
    public enum BILL_IN_APP_PAYMENTS {
        POST_IN_APP_PURCHASE("v1.0/apply/purchase/in-app"),
        POST_APPLY_IN_APP_PURCHASE("v1.0/apply/purchase/in-app/apply"),
        POST_APPLY_COMPLETE_IN_APP_PURCHASE("v1.0/apply/purchase/in-app/complete"),
        POST_APPLY_CHANGE_IN_APP_PURCHASE("v1.0/apply/change/in-app");

        /**
         * Built once per constant from bill_url and the sub path.
         */
        private final String completeUrl;

        /**
         * Needs AppApplication.appContext set before this enum is first used.
         */
        BILL_IN_APP_PAYMENTS(String subUrl) {
            // Joined with no separator, like every other enum here, so the last character of
            // bill_url decides the joint.
            completeUrl = AppApplication.appContext.getResources().getString(R.string.bill_url) + subUrl;
        }

        public String getURL() {
            return completeUrl;
        }
    }

    /**
     * Billing endpoints on the bill_url base. Paths with {extraId} need the two-argument getURL.
     */
    public enum BILL_URL {
        /**
         * Billing paths with no, one or two placeholders; pick the getURL overload that matches.
         */
        GET_PRODUCTS("v1.0/products"),
        PRODUCT_USAGE("v1.0/me/usage"),
        CONTRACT_LIST("v1.0/contracts"),
        GET_CONTRACT("v1.0/contracts/{id}"),
        GET_EXPIRING_CONTRACTS("v1.0/contracts/expiring"),
        GET_REFUNDMENT("v1.0/contracts/{id}/refundment/{extraId}"),
        PRODUCT_CHANGE_INFO("v1.0/apply/{id}"),
        PAYMENT_CHANGE_INFO("v1.0/contracts/{id}/paymentMethod/{extraId}"),
        GET_COUPONS("v1.0/coupon"),
        /**
         * Unlike its neighbours this sub path begins with "/", so the joined URL gets whatever
         * bill_url ends with followed by that slash.
         */
        GET_USAGE_DISCOUNT_INFO("/v1.0/me/usage/{id}/discount"),
        ;

        BILL_URL(String subUrl) {
            completeUrl = AppApplication.appContext.getResources().getString(R.string.bill_url) + subUrl;
        }

        /**
         * Returns placeholders unreplaced, for example "v1.0/contracts/{id}" for GET_CONTRACT.
         */
        public String getURL() { return completeUrl; }

        /**
         * Fills only "{id}" and leaves any "{extraId}" in the URL.
         */
        public String getURL(String id) {
            // Example: GET_CONTRACT.getURL("7") gives bill_url + "v1.0/contracts/7".
            return completeUrl.replace("{id}", id);
        }

        /**
         * Example: GET_REFUNDMENT.getURL("7", "3") gives bill_url + "v1.0/contracts/7/refundment/3".
         */
        public String getURL(String id, String extraId) {
            // {id} is replaced before {extraId}, so an id value that itself contains "{extraId}"
            // is filled by the second replace too.
            return completeUrl.replace("{id}", id).replace("{extraId}", extraId);
        }

        private final String completeUrl;
    }

    /**
     * A single web view address on the drive_url base, handed out wrapped in the
     * document_bridge_url format.
     */
    public enum DOCUMENT_WEBVIEW_URL {
        WEB_URL("file/{objectId}/view");

        DOCUMENT_WEBVIEW_URL(String url) {
            // Read from drive_url once, at class initialisation, with {objectId} kept for getUrl.
            mCompleteUrl = AppApplication.appContext.getResources().getString(R.string.drive_url) + url;
        }

        /**
         * The whole drive URL is encoded after objectId is substituted, so it travels as one value
         * inside the bridge URL.
         */
        public String getUrl(String objectId) {
            // objectId must not be null, because String.replace throws on a null replacement.
            String url = mCompleteUrl.replace("{objectId}", objectId);
            url = UrlCodecUtils.urlEncodeWithCharset(url, "utf-8");

            // The login id is encoded as well. The arguments are passed as login id, client id,
            // encoded URL.
            return ViewUtils.getStringById(R.string.document_bridge_url, UrlCodecUtils.urlEncodeWithCharset(LoginConfig.getLoginId(), "utf-8"), AppApplication.appContext.getString(R.string.neoid_client_id), url);
        }

        private final String mCompleteUrl;
    }

    /**
     * Download endpoints on the download_url base.
     */
    public enum DOWNLOAD_URL {
        /**
         * Download paths with up to three placeholders; REPOSITORY_MASSIVE_DOWNLOAD uses all of
         * {id}, {fileId} and {chunkIndex}.
         */
        REPOSITORY_DOWNLOAD("v1/repositories/{id}/files/{fileId}"),
        REPOSITORY_MASSIVE_DOWNLOAD("v1/repositories/{id}/files/{fileId}/chunks/{chunkIndex}"),
        DOWNLOAD("v2/files/binary/{id}"),
        ;

        /**
         * Uses the download_url resource rather than api_url.
         */
        DOWNLOAD_URL(String subUrl) {
            this.mUrl = AppApplication.appContext.getResources().getString(R.string.download_url) + subUrl;
        }

        public String getURL() {
            return mUrl;
        }

        /**
         * Forms with fewer arguments leave the later placeholders unreplaced.
         */
        public String getURL(String id) {
            return mUrl.replace("{id}", id);
        }

        /**
         * Example: REPOSITORY_DOWNLOAD.getURL("r1", "f2") gives download_url +
         * "v1/repositories/r1/files/f2".
         */
        public String getURL(String id, String fileId) {
            return mUrl.replace("{id}", id).replace("{fileId}", fileId);
        }

        /**
         * Example: REPOSITORY_MASSIVE_DOWNLOAD.getURL("r1", "f2", "0") gives download_url +
         * "v1/repositories/r1/files/f2/chunks/0".
         */
        public String getURL(String id, String fileId, String chunkIndex) {
            return mUrl.replace("{id}", id).replace("{fileId}", fileId).replace("{chunkIndex}", chunkIndex);
        }

        private final String mUrl;
    }

    /**
     * GATHER is the only constant, so the no-argument getURL always throws. Callers must use
     * getURL(type).
     */
    public enum GATHER_URL implements ApiEndpoint {
        /**
         * Same api_url base and sub path as API_URL.GET_FILE_SEARCH, but marked cacheable;
         * getURL(type) picks its plain or recent form.
         */
        GATHER("v2/files/virtual-list", true),
        ;

        GATHER_URL(String subUrl, boolean isCacheUsable) {
            mCompleteUrl = AppApplication.appContext.getResources().getString(R.string.api_url) + subUrl;
            mCacheUsable = isCacheUsable;
        }

        @Override
        public boolean getCacheUsable() {
            return mCacheUsable;
        }

        @Override
        public String getURL() {
            if (this == GATHER) {
                throw new RuntimeException("This method must be used with GATHER_COUNT!!!");
            }
            return mCompleteUrl;
        }

        @Override
        public String getURL(String type) {
            // type must not be null. "recent" turns ".../virtual-list" into ".../recent/virtual-list".
            // Any other value returns the base URL.
            if (type.equals("recent")) {
                // Example: getURL("recent") gives api_url + "v2/files/recent/virtual-list";
                // "Recent" with a capital letter does not match and returns the plain path.
                return mCompleteUrl.replace("/virtual-list", "/recent/virtual-list");
            } else {
                return mCompleteUrl;
            }
        }

        private final String mCompleteUrl;
        private final boolean mCacheUsable;
    }

    /**
     * OAuth and terminate pages on the drive_url base, each stored with its query string already
     * appended.
     */
    public enum META_SERVICE_URL {
        GOOGLE("oauth/google", false),
        DROPBOX("oauth/dropbox", false),
        ONEDRIVE("oauth/onedrv", false),
        TERMINATE("join/terminate", false),
        ;

        /**
         * The query string is chosen by the sub path, so only TERMINATE gets no popup and os
         * parameters.
         */
        META_SERVICE_URL(String subUrl, boolean isCacheUsable) {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(AppApplication.appContext.getString(R.string.drive_url));
            urlBuilder.append(subUrl);
            // terminate 가 아닌 경우에만 popup, os 파라미터를 붙인다.
            if (!subUrl.contains("terminate")) {
                // Example: GOOGLE becomes drive_url + "oauth/google?popup=true&os=android".
                urlBuilder.append("?popup=true").append("&os=").append("android");
            }
            mFullUrl = urlBuilder.toString();
            mCacheUsable = isCacheUsable;
        }

        /**
         * Matching ignores case and checks google, then "one", then dropbox. Example: "OneDrive" gives
         * ONEDRIVE. Unmatched names fall back to GOOGLE, and null throws.
         */
        public static String getServiceAddUrl(String service) {
            // toLowerCase uses the default locale, so matching follows the device's case rules.
            String lowerService = service.toLowerCase();

            if (lowerService.contains("google"))
                return GOOGLE.mFullUrl;

            // "one" is tested before "dropbox", so a name containing both, such as "Dropbox One",
            // maps to ONEDRIVE.
            if (lowerService.contains("one"))
                return ONEDRIVE.mFullUrl;

            if (lowerService.contains("dropbox"))
                return DROPBOX.mFullUrl;

            return GOOGLE.mFullUrl;
        }

        /**
         * Full URL including any query string added in the constructor.
         */
        public String getFullUrl() {
            return mFullUrl;
        }

        private final String mFullUrl;
        private final boolean mCacheUsable;
    }

    /**
     * Account endpoints on the api_url base. Only LOGOUT_OTHER_PLATFORM has an {id}.
     */
    public enum ME_URL {
        ME("v2/me"),
        MY_USAGE("v2/me/instances"),
        IS_TERMINABLE("v2/me/isTerminable"),
        LOGIN_HISTORIES("v2/security/login-histories"),
        /**
         * Example: LOGOUT_OTHER_PLATFORM.getURL("5") gives api_url +
         * "v2/security/login-histories/5/logout".
         */
        LOGOUT_OTHER_PLATFORM("v2/security/login-histories/{id}/logout"),
        ;

        private final String mCompleteUrl;

        /**
         * Returns the path as is, so LOGOUT_OTHER_PLATFORM keeps "{id}" here.
         */
        public String getURL() {
            return mCompleteUrl;
        }

        /**
         * Other constants come back unchanged.
         */
        public String getURL(String id) {
            return mCompleteUrl.replace("{id}", id);
        }

        ME_URL(String subUrl) {
            this.mCompleteUrl = AppApplication.appContext.getResources().getString(R.string.api_url) + subUrl;
        }
    }

    /**
     * Push endpoints on the api_url base. Only SEND_PUSH carries a {type} placeholder.
     */
    public enum PUSH_URL {
        REGISTER_TOKEN("v2/push-token"),
        CONFIG("v2/me/notification/config"),
        SEND_PUSH("v1/message/push/send/{type}"),
        ;

        private final String mCompleteUrl;

        /**
         * Read from api_url once per constant when the enum is first used.
         */
        PUSH_URL(String subUrl) {
            this.mCompleteUrl = AppApplication.appContext.getResources().getString(R.string.api_url) + subUrl;
        }

        public String getURL() {
            return mCompleteUrl;
        }

        /**
         * The placeholder is filled with pushType.getType(). Other constants come back unchanged.
         */
        public String getURL(PushType pushType) {
            // pushType must not be null, and a null getType() also throws because replace rejects
            // a null replacement.
            return mCompleteUrl.replace("{type}", pushType.getType());
        }
    }

    /**
     * Remote device endpoints on the api_url base.
     */
    public enum REMOTE_URL implements ApiEndpoint {
        REGISTER_DEVICE("v1/devices", false),
        /**
         * Same path as REGISTER_DEVICE. The two differ only in the flag getCacheUsable reports.
         */
        DEVICE("v1/devices", true),
        DEVICE_INFO("v1/devices/{id}", false),
        DEVICE_SEARCH("v1/devices/search", false),
        CHECK_CONNECTION("v1/devices/{id}/connection", false),
        SEND_MESSAGE("v1/message/send", false),
        MAKE_REPOSITORY("v1/repositories", false),
        /**
         * No placeholder other than {id} appears in this enum, so getURL(id) fills every path in
         * it.
         */
        REPOSITORY_START_MASSIVE_UPLOAD("v1/repositories/{id}/files", false),
        THUMBNAIL_SEARCH("v1/devices/{id}/thumbnails/search_v2", false),
        ;

        /**
         * isCacheable becomes the value getCacheUsable reports.
         */
        REMOTE_URL(String subUrl, boolean isCacheable) {
            mUrl = AppApplication.appContext.getResources().getString(R.string.api_url) + subUrl;
            mCacheUsable = isCacheable;
        }

        @Override
        public boolean getCacheUsable() {
            return mCacheUsable;
        }

        @Override
        public String getURL() {
            return mUrl;
        }

        @Override
        public String getURL(String id) {
            // Replaces every "{id}". An id of null throws. Paths without "{id}" come back unchanged.
            return mUrl.replace("{id}", id);
        }

        private final String mUrl;
        private final boolean mCacheUsable;
    }

    /**
     * Share endpoints. Their placeholder is {shareObjectId}, not {id}.
     */
    public enum SHARE_URL {
        CREATE_SHARE("v2/share"),
        MODIFY_SHARE("v2/share/{shareObjectId}"),
        SHARE_LIST("v2/share-files/list"),
        INVITE_USER("v2/invitation"),
        GET_SHARE_LIST("v2/share-files/virtual-list"),
        TOKEN("v2/share/{shareObjectId}/authorize"),
        ACCESS("v2/share/{shareObjectId}/access"),
        ;

        SHARE_URL(String subUrl) {
            mCompleteUrl = AppApplication.appContext.getResources().getString(R.string.api_url) + subUrl;
        }

        /**
         * Returns "{shareObjectId}" unreplaced for MODIFY_SHARE, TOKEN and ACCESS.
         */
        public String getURL() {
            return mCompleteUrl;
        }

        /**
         * Fills "{shareObjectId}". Example: MODIFY_SHARE.getURL("s9") gives api_url + "v2/share/s9".
         */
        public String getURL(String id) {
            return mCompleteUrl.replace("{shareObjectId}", id);
        }

        private final String mCompleteUrl;
    }

    /**
     * Upload endpoints on the upload_url base, not api_url.
     */
    public enum UPLOAD_URL {
        /**
         * Only REPOSITORY_MASSIVE_UPLOAD needs the three-argument getURL.
         */
        UPLOAD("v2/files/binary/simple"),
        START_MASSIVE_UPLOAD("v2/files/binary/partial/start"),
        /**
         * Example: MASSIVE_UPLOAD.getURL("u7") gives upload_url + "v2/files/binary/partial/u7".
         */
        MASSIVE_UPLOAD("v2/files/binary/partial/{id}"),
        END_MASSIVE_UPLOAD("v2/async/files/binary/partial/{id}/finish"),
        FOLDER_UPLOAD("v1/file/binary/zipFile"),
        REPOSITORY_UPLOAD("v1/repositories/{id}/files"),
        /**
         * Same chunk path shape as DOWNLOAD_URL.REPOSITORY_MASSIVE_DOWNLOAD, but on the upload_url
         * base.
         */
        REPOSITORY_MASSIVE_UPLOAD("v1/repositories/{id}/files/{fileId}/chunks/{chunkIndex}"),
        THUMBNAIL_UPLOAD("v1.1/devices/{id}/thumbnails"),
        ;

        /**
         * Read from upload_url once per constant when the enum is first used.
         */
        UPLOAD_URL(String subUrl) {
            this.mUrl = AppApplication.appContext.getResources().getString(R.string.upload_url) + subUrl;
        }

        public String getURL() {
            return mUrl;
        }

        /**
         * Forms with fewer arguments leave the later placeholders unreplaced.
         */
        public String getURL(String id) {
            return mUrl.replace("{id}", id);
        }

        /**
         * Fills {id} and {fileId}; on REPOSITORY_MASSIVE_UPLOAD it leaves "{chunkIndex}" in place.
         */
        public String getURL(String id, String fileId) {
            return mUrl.replace("{id}", id).replace("{fileId}", fileId);
        }

        /**
         * Example: REPOSITORY_MASSIVE_UPLOAD.getURL("r1", "f2", "0") gives upload_url +
         * "v1/repositories/r1/files/f2/chunks/0".
         */
        public String getURL(String id, String fileId, String chunkIndex) {
            return mUrl.replace("{id}", id).replace("{fileId}", fileId).replace("{chunkIndex}", chunkIndex);
        }

        private final String mUrl;
    }

    /**
     * Endpoints on the api_url base with no placeholders.
     */
    public enum VIRTUAL_USER_URL {
        GET_RSA_SESSION_KEY("v2/secure/random-session-key"),
        SIGN_UP("v2/users/sign-up/auto"),
        LOGIN("v2/users/sign-in/auto"),
        ;

        private final String completeUrl;

        VIRTUAL_USER_URL(String subUrl) {
            completeUrl = AppApplication.appContext.getResources().getString(R.string.api_url) + subUrl;
        }

        public String getURL() {
            return completeUrl;
        }
    }
}
