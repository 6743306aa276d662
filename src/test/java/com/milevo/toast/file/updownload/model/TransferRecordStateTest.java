/*
 * Checks how transfer records derive their state flags from their statuses. For device uploads,
 * UploadRecord2 combines its own status with the receiving device's download status, but it does
 * not do so for local-drive uploads. DeviceUploadDownloadRecord takes its folder flag from the
 * values given to init.
 */
package com.milevo.toast.file.updownload.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milevo.toast.file.updownload.StatusConfig.STATUS;
import com.milevo.toast.file.updownload.StatusConfig.UPLOAD_TYPE;

import org.junit.Test;

public class TransferRecordStateTest {

    /** A device upload is done only when the receiving device is done too; its failure or cancel counts. */
    @Test
    public void deviceUploadStateFollowsTheReceivingDevice() {
        UploadRecord2 record = new UploadRecord2();
        record.setupRequest(UPLOAD_TYPE.DEVICE_UPLOAD.ordinal(), false, "/dir", "m", "a.txt", null, 1L, 0, "etc", false, false);
        // The upload itself has finished while the other device is still downloading, so the
        // record stays active and is not complete on the server.
        record.setStatus(STATUS.COMPLETE.ordinal());
        record.setRemoteDownloadStatus(STATUS.PROGRESS.ordinal());
        assertTrue(record.isActive());
        assertFalse(record.isCompleteOnServer());

        // The receiving device's failure alone makes the record failed and retryable.
        record.setRemoteDownloadStatus(STATUS.FAIL.ordinal());
        assertTrue(record.isFailed());
        assertTrue(record.isRetryable());
        record.setRemoteDownloadStatus(STATUS.CANCEL.ordinal());
        assertTrue(record.isCancelled());

        UploadRecord2 local = new UploadRecord2();
        local.setupRequest(UPLOAD_TYPE.LOCAL_DRIVE_UPLOAD.ordinal(), true, "/dir", "m", "a.txt", null, 1L, 0, "etc", false, false);
        // For a local-drive upload, a failed remote download status does not make the record
        // failed.
        local.setRemoteDownloadStatus(STATUS.FAIL.ordinal());
        assertFalse(local.isFailed());
        local.setStatus(STATUS.FAIL.ordinal());
        assertFalse("remote records are not retried from the list", local.isRetryable());
    }

    /** The download record knows a folder by the icon type it was started with. */
    @Test
    public void downloadRecordIsAFolderByItsIconType() {
        DeviceUploadDownloadRecord folder = new DeviceUploadDownloadRecord();
        folder.init(0, true, "folder", -1, "/dir", null, "name", "m", "docs", "docs", 1L, 0, "FOLDER");
        assertTrue(folder.isFolder());
        // A freshly initialised record counts as in progress.
        assertTrue(folder.isInProgress());
        DeviceUploadDownloadRecord file = new DeviceUploadDownloadRecord();
        file.init(0, false, "image", 10, "/dir", null, "name", "m", "a.jpg", "a.jpg", 1L, 0, "FOLDER");
        assertFalse(file.isFolder());
        file.setStatus(STATUS.FAIL.ordinal());
        // Once it fails, the record is failed and no longer in progress.
        assertTrue(file.isFailedNotSelected());
        assertFalse(file.isInProgress());
    }
}
