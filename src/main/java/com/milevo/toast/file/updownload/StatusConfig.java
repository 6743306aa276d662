/*
 * Keeps process-wide byte counts reserved for pending transfers on storage and network, and turns
 * a file's transfer preconditions into numeric error codes. The reservation methods are
 * synchronized on the class so that each check-and-add happens atomically across threads. No
 * method here ever decreases the counters.
 */
package com.milevo.toast.file.updownload;

import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.receiver.NetworkChangeReceiver;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.util.StorageSizes;
import com.milevo.toast.file.view.setting.permission.PermissionConfig;

public class StatusConfig {

    private static long reservedNetworkBytes;
    private static long reservedStorageBytes;

    public static synchronized boolean reserveStorage(long fileSize, ExternalStorageType storageType) {
        long availableSize = StorageSizes.getAvailableSizeByType(AppApplication.instance, storageType);
        // Needs free space strictly above the reserved total plus this file, and above a fixed
        // floor of 314,572,800 bytes (300 MiB). Example: 1024 MiB free, 600 MiB reserved, 500 MiB
        // file gives 1100 > 1024, so nothing is added and the result is false.
        boolean canReserve = availableSize > reservedStorageBytes + fileSize && availableSize > 30 * 1024 * 1024 * 10;
        if (canReserve) reservedStorageBytes += fileSize;
        return canReserve;
    }

    public static synchronized boolean reserveNetwork(long fileSize, long currentTraffic) {
        // Unlike storage, an exact fit is allowed: traffic equal to reserved plus file size
        // succeeds.
        boolean canReserve = currentTraffic >= reservedNetworkBytes + fileSize;
        if (canReserve) reservedNetworkBytes += fileSize;
        return canReserve;
    }

    public static synchronized void addReservedStorage(long fileSize) {
        reservedStorageBytes += fileSize;
    }

    public static synchronized void addReservedNetwork(long fileSize) {
        reservedNetworkBytes += fileSize;
    }

    /**
     * Checks run in a fixed order and the first match wins. A blocked network gives 901 if
     * connected, otherwise 900. Missing storage permission gives 915. External space under file
     * plus 100 MiB, or under 300 MiB, gives 917, and this applies to uploads too. An upload above
     * 9007199254740991 bytes gives 911. Otherwise the result is -1.
     */
    public static int getTransferErrorCode(long fileSize, boolean isUpload) {
        long targetSize = fileSize;
        long storageSize = StorageSizes.getExternalAvailableSize(AppApplication.instance);

        if (NetworkChangeReceiver.isNetworkBlocked())
            return NetworkChangeReceiver.isConnected() ? 901 : 900;
        if (!PermissionConfig.isExternalStorageGranted())
            return 915;
        if (storageSize < targetSize + 100 * 1024 * 1024 || storageSize < 30 * 1024 * 1024 * 10)
            return 917;
        if (isUpload && targetSize > 9007199254740991L)
            return 911;

        return -1;
    }

    public enum STATUS {
        WAIT,
        PROGRESS,
        CANCEL,
        FAIL,
        COMPLETE,
        COMPLETE_STAND_BY,
        COMPLETE_STAND_BY_FAIL,
        NONE
    }

    /**
     * Returns an ordinal, so reordering NETWORK_STATUS changes the integers callers receive. Being
     * disconnected is checked before the mobile-data restriction.
     */
    public static int getNetworkStatus() {
        return !NetworkChangeReceiver.isConnected() ? NETWORK_STATUS.NETWORK_CONNECT_WAIT.ordinal()
                : NetworkChangeReceiver.isMobileRestricted() ? NETWORK_STATUS.WIFI_WAIT.ordinal()
                : NETWORK_STATUS.CONNECTED.ordinal();
    }

    public enum NETWORK_STATUS {
        NETWORK_CONNECT_WAIT,
        WIFI_WAIT,
        CONNECTED
    }

    public enum VIEW_KIND {
        UPLOAD,
        DOWNLOAD,
        REMOTE_UPLOAD
    }

    public enum UPLOAD_TYPE {
        LOCAL_DRIVE_UPLOAD,
        REMOTE_DRIVE_UPLOAD,
        DEVICE_UPLOAD,
        SOCKET_STORAGE_UPLOAD
    }

    public enum DOWNLOAD_TYPE {
        LOCAL_DRIVE_DOWNLOAD,
        REMOTE_DOWNLOAD,
        DEVICE_UPLOAD,
        SOCKET_STORAGE_DOWNLOAD
    }
}
