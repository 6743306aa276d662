package com.milevo.toast.file.network;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;

/**
 * Share endpoints. Their placeholder is {shareObjectId}, not {id}.
 */
public enum ApiConfig$SHARE_URL {
    CREATE_SHARE("v2/share"),
    MODIFY_SHARE("v2/share/{shareObjectId}"),
    SHARE_LIST("v2/share-files/list"),
    INVITE_USER("v2/invitation"),
    GET_SHARE_LIST("v2/share-files/virtual-list"),
    TOKEN("v2/share/{shareObjectId}/authorize"),
    ACCESS("v2/share/{shareObjectId}/access"),
    ;

    ApiConfig$SHARE_URL(String subUrl) {
        mCompleteUrl = AppApplication.appContext.getResources().getString(R.string.api_url) + subUrl;
    }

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
