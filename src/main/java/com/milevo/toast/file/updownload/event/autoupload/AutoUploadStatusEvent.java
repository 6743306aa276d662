/*
 * Reports an auto-upload StatusConfig.STATUS together with an error code.
 */
package com.milevo.toast.file.updownload.event.autoupload;

import com.milevo.toast.file.updownload.StatusConfig;

public class AutoUploadStatusEvent {
    public final StatusConfig.STATUS status;
    public final int errorCode;


    public AutoUploadStatusEvent(StatusConfig.STATUS status, int errorCode) {
        this.status = status;
        this.errorCode = errorCode;
    }

}
