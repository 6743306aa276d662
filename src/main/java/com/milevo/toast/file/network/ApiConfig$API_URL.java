package com.milevo.toast.file.network;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;

/**
 * Endpoints on the api_url base. Each sub path is appended directly with no separator added, so
 * the joint relies on how api_url ends.
 */
public enum ApiConfig$API_URL implements ApiEndpoint {
    GET_OVER_LIMIT_USAGE("v2/me/instances/isOverLimit", false),
    ANNOUNCE("v2/popups", false),

    /**
     * Placeholders are filled only by getURL(id). The no-argument form returns "{id}" unreplaced.
     */
    LOGIN_ACCESS_TOKEN("v2/login/{id}/token", false),

    ADD_DRIVE("v2/drives/connect", false),
    CHECK_DRIVE_CONNECTIVITY("v2/drives/preCheck", false),

    GET_SERVICE_ABOUT("v1/about/", false),
    /**
     * Same path as the next constant; the two differ only in the flag getCacheUsable reports.
     */
    GET_SERVICE_ABOUT_V2("v2/about/", true),
    GET_SERVICE_ABOUT_V2_WITHOUT_CACHE("v2/about/", false),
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

    GET_VIDEO_INFO("v2/video-files/{id}/playable", false),
    REQUEST_VIDEO_ENCODE("v2/video-files/{id}/encode", false),
    GET_VIDEO_PLAY("v2/video-files/{id}/play", false),
    PREVIEW_DOCUMENT("v2/files/{id}/preview", false),
    ;

    /**
     * Runs when the enum class is first used, so AppApplication.appContext must already be set by
     * then.
     */
    ApiConfig$API_URL(String subUrl, boolean isCacheUsable) {
        mCompleteUrl = AppApplication.appContext.getResources().getString(R.string.api_url) + subUrl;
        mCacheUsable = isCacheUsable;
    }

    @Override
    public boolean getCacheUsable() {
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

    private final String mCompleteUrl;
    private final boolean mCacheUsable;
}
