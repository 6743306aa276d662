/*
 * Lets the status request worker call back into the repository upload manager without depending on
 * its concrete class.
 */
package com.milevo.toast.file.updownload.remoteupload2;

/**
 * What the status request worker asks of the repository upload manager: cancel one file or a
 * whole message, and refresh the upload notification.
 */
public interface ApiEndpoint {
    boolean cancelItem(String messageId, String directory, String objectName);

    boolean cancel(String messageId);

    void scheduleNotificationRefresh();
}
