package com.milevo.toast.file.network;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;

/**
 * Upload endpoints on the upload_url base, not api_url.
 */
public enum ApiConfig$UPLOAD_URL {
    UPLOAD("v2/files/binary/simple"),
    START_MASSIVE_UPLOAD("v2/files/binary/partial/start"),
    MASSIVE_UPLOAD("v2/files/binary/partial/{id}"),
    END_MASSIVE_UPLOAD("v2/async/files/binary/partial/{id}/finish"),
    FOLDER_UPLOAD("v1/file/binary/zipFile"),
    REPOSITORY_UPLOAD("v1/repositories/{id}/files"),
    REPOSITORY_MASSIVE_UPLOAD("v1/repositories/{id}/files/{fileId}/chunks/{chunkIndex}"),
    THUMBNAIL_UPLOAD("v1.1/devices/{id}/thumbnails"),
    ;

    ApiConfig$UPLOAD_URL(String subUrl) {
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
