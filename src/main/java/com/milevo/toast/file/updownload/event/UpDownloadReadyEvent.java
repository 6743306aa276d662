/*
 * Signals readiness for the given StatusConfig.VIEW_KIND, which is its only payload.
 */
package com.milevo.toast.file.updownload.event;

import com.milevo.toast.file.updownload.StatusConfig;

public class UpDownloadReadyEvent {
    public final StatusConfig.VIEW_KIND viewKind;

    public UpDownloadReadyEvent(StatusConfig.VIEW_KIND viewKind) {
        this.viewKind = viewKind;
    }
}
