/*
 * Checks a selected file list before a transfer starts and shows a toast for each rejected or
 * adjusted case. It also provides timing checks based on the last server contact or success, a
 * per-file precondition filter built on StatusConfig, and a path marker stripper.
 */
package com.milevo.toast.file.updownload;

import android.content.Context;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.view.MessageHelper;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransferValidator {

    /**
     * Changes the caller's list in place, so the list must support removal. Folders are removed
     * only for devices DriveDeviceState reports as supported. hasFolder is set even if a removal
     * throws, and the remaining size then goes through the count check.
     */
    public static boolean validateFileList(List<FileInfo> fileList, String deviceId, boolean isUpload) {
        // 선택 목록에서 폴더 제외
        boolean hasFolder = false;

        if (DriveDeviceState.getInstance().isSupportedDevice(deviceId)) {
            for (Iterator<FileInfo> iterator = fileList.iterator(); iterator.hasNext(); ) {
                FileInfo fileInfo = iterator.next();
                if (fileInfo.isFolder()) {
                    try {
                        iterator.remove();
                    } catch (Exception e) {
                        BaseLog.d("iterator.remove : " + e);
                    }
                    hasFolder = true;
                }
            }
        }

        return validateFileCount(fileList.size(), hasFolder, isUpload);
    }

    public static boolean validateFileCount(int fileCount, boolean isfolderDeleted, boolean isUpload) {
        Context context = AppApplication.instance;
        String type = context.getString(isUpload ? R.string.upload : R.string.download);

        // The placeholder "@@@" is replaced with the localized "upload" or "download" word. Zero
        // files and more than 1000 files are rejected; exactly 1000 passes.
        if (fileCount == 0) { // ERROR: 파일 없음
            MessageHelper.showToastText(context.getString(R.string.error_not_found_data).replaceAll("@@@", type));
            return false;
        } else if (fileCount > 1000) { // ERROR: 파일 개수 초과
            MessageHelper.showToastRes(R.string.updownload_exceed_file_count_error);
            return false;
        } else {
            // A folder notice is only informational: the method still returns true.
            if (isfolderDeleted) { // ERROR: 폴더 무시
                MessageHelper.showToastText(context.getString(R.string.updownload_ios_not_support_folder_error).replaceAll("@@@", type));
            }
        }

        return true;
    }

    public static boolean validateDestination(int fileCount, boolean isfolderDeleted, boolean isUpload, String path) {
        // A null destination is rejected before the file count is checked.
        if (path == null) {
            MessageHelper.showToastText(AppApplication.instance.getString(R.string.error_907_not_found_destination_folder));
            return false;
        }

        return validateFileCount(fileCount, isfolderDeleted, isUpload);
    }

    public static boolean isTimedOut(long lastServerTime, boolean offline) {
        // Inclusive threshold: 60 s when offline, otherwise 120 s since the last server time.
        return System.currentTimeMillis() - lastServerTime >= (offline ? 60000L : 120000L);
    }

    /**
     * Always checks with isUpload set to true. Rejected items keep their error code on the object
     * and are left out of the returned list; the input list is not modified.
     */
    public static List<FileInfo> filterTransferable(List<FileInfo> fileList) {
        List<FileInfo> transferableList = new ArrayList<>();

        for (FileInfo fileInfo : fileList) {
            int errorCode = StatusConfig.getTransferErrorCode(fileInfo.getObjectSize(), true);
            if (errorCode == -1) {
                transferableList.add(fileInfo);
            } else {
                fileInfo.setErrorCode(errorCode);
            }
        }

        return transferableList;
    }

    public static boolean isRefreshDue(boolean offline, long lastSuccessTime, boolean ignoreDelay) {
        // The refresh interval is 180 s offline and 300 s online. ignoreDelay halves it to 90 s or
        // 150 s, and reaching the interval counts as due.
        long refreshInterval = offline ? 180000L : 300000L;

        if (ignoreDelay) refreshInterval = (long) (refreshInterval * 0.5F);
        return System.currentTimeMillis() - lastSuccessTime >= refreshInterval;
    }

    public static String stripMarker(String fullPath) {
        int index = fullPath.lastIndexOf("+$");
        // Returns the text after the last "+$", so "a+$b/c" gives "b/c"; a path without the marker
        // is returned unchanged.
        return (index != -1 && index < fullPath.length()) ? fullPath.substring(index + 2) : fullPath;
    }

}
