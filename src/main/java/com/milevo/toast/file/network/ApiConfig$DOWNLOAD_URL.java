package com.milevo.toast.file.network;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;

/**
 * Download endpoints on the download_url base.
 */
public enum ApiConfig$DOWNLOAD_URL {
    REPOSITORY_DOWNLOAD("v1/repositories/{id}/files/{fileId}"),
    REPOSITORY_MASSIVE_DOWNLOAD("v1/repositories/{id}/files/{fileId}/chunks/{chunkIndex}"),
    DOWNLOAD("v2/files/binary/{id}"),
    ;

    ApiConfig$DOWNLOAD_URL(String subUrl) {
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
