/*
 * Keeps the chosen sort index for each list type, caching it in a static field and persisting it
 * to AppPreferences, and turns those indices into order-by clauses or in-memory sorts. setOrder
 * and getOrder route a SortType to the matching field. The string arrays turn an index into a
 * column-and-direction clause that is URI-encoded for requests, while sortFiles and the device and
 * drive sorters apply comparable orderings to lists. Getters use stored indices directly as array
 * positions, so a stored value has to fit the array it indexes.
 */
package com.milevo.toast.file.application;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;

import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.model.service.MetaDrive;
import com.milevo.toast.file.remote.model.Device;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.view.navigation.bottomsheet.SortSheetDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SortConfig {

    /**
     * -1 marks an order not yet read from preferences; each field pairs with one SortType in
     * setOrder and getOrder, and defaultOrder covers every unlisted type.
     */
    private static int defaultOrder = -1;
    private static int serviceOrder = -1;
    private static int trashOrder = -1;
    private static int deviceOrder = -1;
    private static int downloadFolderOrder = -1;
    private static int remoteFileOrder = -1;
    private static int remoteDiskOrder = -1;
    private static int imageGatherFileOrder = -1;
    private static int othersGatherOrder = -1;
    private static int driveImageGatherOrder = -1;

    public static final String[] IMAGE_GATHER_FILE_ORDER_BY = {
            "objectModifyDateTime DESC",
            "objectModifyDateTime ASC",
    };

    /**
     * Indexed by the drive image order in getEncodedDriveImageOrder: 0 and 1 sort by shoot date, 2
     * and 3 by upload time.
     */
    public static final String[] DRIVE_IMAGE_ORDER_BY = {
            "image.shootDate DESC",
            "image.shootDate ASC",
            "uploadDateTime DESC",
            "uploadDateTime ASC",
    };

    /**
     * Positions line up with REMOTE_FILE_ORDER_BY, so one stored index selects both an enum
     * constant and its clause; sortFiles reads the direction back from the ASC or DESC text.
     */
    public static final String[] REMOTE_FILE_SORT_ORDERS = {
            "objectModifyDateTime DESC",
            "objectModifyDateTime ASC",
            "objectName ASC",
            "objectName DESC",
            "objectSize DESC",
            "objectSize ASC",
    };

    private static final String[] CREATE_TIME_SORT_ORDERS = {
            "objectCreateDateTime ASC",
            "objectCreateDateTime DESC",
            "objectName ASC",
            "objectName DESC",
    };

    /**
     * Holds the same clauses as REMOTE_FILE_SORT_ORDERS and is indexed by the trash order in
     * getEncodedTrashOrder.
     */
    private static final String[] TRASH_SORT_ORDERS = {
            "objectModifyDateTime DESC",
            "objectModifyDateTime ASC",
            "objectName ASC",
            "objectName DESC",
            "objectSize DESC",
            "objectSize ASC",
    };

    /**
     * Same six positions as REMOTE_FILE_SORT_ORDERS but with local column names;
     * getLocalFileOrderColumn translates between the two by index.
     */
    public static final String[] LOCAL_FILE_SORT_ORDERS = {
            "date_modified DESC",
            "date_modified ASC",
            "title ASC",
            "title DESC",
            "_size DESC",
            "_size ASC"
    };

    public SortConfig() {
    }

    /**
     * Subtracts provider ranks. The four codes in getProviderIndex rank 0 to 3 in listed order,
     * and any other code ranks -1, so unknown providers sort before all known ones. E.g. the
     * second listed code against the fourth gives 1 - 3 = -2.
     */
    public static int compareProviders(String first, String second) {
        return getProviderIndex(first) - getProviderIndex(second);
    }

    private static int getProviderIndex(String provider) {
        switch (provider) {
            case "TOAST":
                return 0;
            case "GOOGLE":
                return 1;
            case "ONEDRV":
                return 2;
            case "DROPBOX":
                return 3;
            default:
                return -1;
        }
    }

    public static int compareLong(long s, long t) {
        return Long.compare(s, t);
    }

    /**
     * Orders false before true, e.g. (true, false) gives 1.
     */
    public static int compareBooleans(boolean first, boolean second) {
        if (first == second) {
            return 0;
        } else {
            return first ? 1 : -1;
        }
    }

    /**
     * Only positions and names are used: sortDeviceList indexes values() with the stored device
     * order and checks the name for ONLINE or ASC.
     */
    public enum DEVICE_ORDER_BY {
        ONLINE,
        OFFLINE,
        MODIFY_TIME_DESC,
        MODIFY_TIME_ASC,
        NAME_ASC,
        NAME_DESC
    }

    public enum FILE_ORDER_BY {
        MODIFY_TIME_DESC,
        MODIFY_TIME_ASC,
        NAME_ASC,
        NAME_DESC,
        SIZE_DESC,
        SIZE_ASC
    }

    public enum REMOTE_FILE_ORDER_BY {
        MODIFY_TIME_DESC,
        MODIFY_TIME_ASC,
        NAME_ASC,
        NAME_DESC,
        SIZE_DESC,
        SIZE_ASC
    }

    public static void setDeviceOrder(int deviceOrder) {
        SortConfig.deviceOrder = deviceOrder;
        AppPreferences.setDeviceOrderBy(deviceOrder);
    }

    public static void setDriveImageGatherOrder(int driveImageGatherOrder) {
        SortConfig.driveImageGatherOrder = driveImageGatherOrder;
        AppPreferences.setDriveImageGatherOrderBy(driveImageGatherOrder);
    }

    public static void setDefaultOrder(int defaultOrder) {
        SortConfig.defaultOrder = defaultOrder;
        AppPreferences.setFileOrderBy(defaultOrder);
    }

    public static void setImageGatherFileOrder(int imageGatherFileOrder) {
        SortConfig.imageGatherFileOrder = imageGatherFileOrder;
        AppPreferences.setImageGatherOrderBy(imageGatherFileOrder);
    }

    public static void setDownloadFolderOrder(int downloadFolderOrder) {
        SortConfig.downloadFolderOrder = downloadFolderOrder;
        AppPreferences.setDownloadFolderOrderBy(downloadFolderOrder);
    }

    /**
     * Routes to the setter for the given type; any type without its own case writes the default
     * order.
     */
    public static void setOrder(SortSheetDialogFragment.SortType orderType, int order) {
        switch (orderType) {
            case TYPE_OTHERS_GATHER:
                setOthersGatherOrder(order);
                break;
            case TYPE_DRIVE_IMAGE_GATHER:
                setDriveImageGatherOrder(order);
                break;
            case TYPE_IMAGE_GATHER_FILE:
                setImageGatherFileOrder(order);
                break;
            case TYPE_TRASH:
                setTrashOrder(order);
                break;
            case TYPE_DOWNLOAD_FOLDER:
                setDownloadFolderOrder(order);
                break;
            case TYPE_DEVICE:
                setDeviceOrder(order);
                break;
            case TYPE_REMOTE_FILE:
                setRemoteFileOrder(order);
                break;
            case TYPE_REMOTE_DISK:
                setRemoteDiskOrder(order);
                break;
            case TYPE_SERVICE:
                setServiceOrder(order);
                break;
            default:
                setDefaultOrder(order);
                break;
        }
    }

    public static void setOthersGatherOrder(int othersGatherOrder) {
        SortConfig.othersGatherOrder = othersGatherOrder;
        AppPreferences.setOthersGatherOrderBy(othersGatherOrder);
    }

    public static void setRemoteDiskOrder(int remoteDiskOrder) {
        SortConfig.remoteDiskOrder = remoteDiskOrder;
        AppPreferences.setRemoteDiskOrderBy(remoteDiskOrder);
    }

    public static void setRemoteFileOrder(int remoteFileOrder) {
        SortConfig.remoteFileOrder = remoteFileOrder;
        AppPreferences.setRemoteOrderBy(remoteFileOrder);
    }

    public static void setServiceOrder(int serviceOrder) {
        SortConfig.serviceOrder = serviceOrder;
        AppPreferences.setServiceOrderBy(serviceOrder);
    }

    public static void setTrashOrder(int trashOrder) {
        SortConfig.trashOrder = trashOrder;
        AppPreferences.setTrashOrderBy(trashOrder);
    }

    /**
     * 디바이스 리스트에 정렬 기준을 적용합니다.
     * 정렬 적용 순서는 현재 디바이스 > 다른 디바이스 > 접근 설정 완료 순서입니다.
     *
     * @param devices 디바이스 리스트
     */
    private static void sortDeviceList(List<Device> devices) {
        if (devices == null) {
            return;
        }

        int order = getDeviceOrder();
        DEVICE_ORDER_BY deviceOrderBy = DEVICE_ORDER_BY.values()[order];
        // reverse is -1 for indices 0, 2 and 5 (ONLINE, MODIFY_TIME_DESC, NAME_DESC) and 1 for the
        // others. The comparator uses it only to flip the access-allowed timestamp comparison, so
        // e.g. index 2 puts the most recently allowed device first.
        int reverse = (order < 2 ? deviceOrderBy.name().contains("ONLINE") : !deviceOrderBy.name().contains("ASC")) ? -1 : 1;

        Collections.sort(devices, new Comparator<Device>() {
            @Override
            public int compare(Device lhs, Device rhs) {
                // A device whose id equals the current device id is placed before the other
                // device; the id is fetched from AppSession on each comparison.
                if (lhs.getDeviceId().equals(AppSession.getCurrentDeviceId())) {
                    return -1;
                } else if (rhs.getDeviceId().equals(AppSession.getCurrentDeviceId())) {
                    return 1;
                }

                // Connection state outranks the chosen order: only devices with the same state
                // reach the timestamp comparison.
                int onlineOffline = compareBooleans(lhs.getIsConnected(), rhs.getIsConnected());
                if (onlineOffline == 0) {
                    return compareLong(lhs.getAccessAllowedTimestamp(), rhs.getAccessAllowedTimestamp()) * reverse;
                } else { // 연결된 디바이스가 앞으로 오도록 반전.
                    return onlineOffline * -1;
                }
            }
        });
    }

    /**
     * Sorts a plain copy, then clears and refills the given list; a reader between clear and
     * addAll sees the shared list empty.
     */
    public static void sortDeviceListInPlace(CopyOnWriteArrayList<Device> devices) {
        List<Device> sortedDevices = new ArrayList<>();
        sortedDevices.addAll(devices);

        sortDeviceList(sortedDevices);

        devices.clear();
        devices.addAll(sortedDevices);
    }

    /**
     * Orders by provider rank, then by connection time with the oldest first.
     */
    public static void sortMetaDrives(List<MetaDrive> metaDrives) {
        if (metaDrives == null) {
            return;
        }
        Collections.sort(metaDrives, (left, right) -> {
            int compareProviders = compareProviders(left.getDriveProvider(), right.getDriveProvider());
            if (compareProviders != 0) {
                return compareProviders;
            }
            return compareLong(left.getConnectDateTimestamp(), right.getConnectDateTimestamp());
        });
    }

    /**
     * Same ordering as sortMetaDrives, but the sort happens in an array that is written back with
     * set, so the list keeps its size throughout.
     */
    public static void sortMetaDrivesInPlace(CopyOnWriteArrayList<MetaDrive> metaDrives) {
        if (metaDrives == null) {
            return;
        }
        int size = metaDrives.size();
        MetaDrive[] drivesArray = new MetaDrive[size];
        drivesArray = metaDrives.toArray(drivesArray);

        Arrays.sort(drivesArray, (left, right) -> {
            int compareProviders = compareProviders(left.getDriveProvider(), right.getDriveProvider());
            if (compareProviders != 0) {
                return compareProviders;
            }
            return compareLong(left.getConnectDateTimestamp(), right.getConnectDateTimestamp());
        });

        for (int i = 0; i < size; i++) {
            metaDrives.set(i, drivesArray[i]);
        }
    }

    /**
     * Maps a clause from REMOTE_FILE_SORT_ORDERS back to its index, e.g. "objectName DESC" gives
     * 3; a string with no match falls back to index 0, modified time descending.
     */
    public static void sortFilesByOrderName(List<FileInfo> files, String orderByString) {
        if (files == null || orderByString == null) {
            return;
        }

        int orderBy = 0;

        int length = REMOTE_FILE_SORT_ORDERS.length;
        for (int i = 0; i < length; i++) {
            if (orderByString.equals(REMOTE_FILE_SORT_ORDERS[i])) {
                orderBy = i;
            }
        }

        sortFiles(files, orderBy);
    }

    /**
     * 파일 리스트를 정렬 기준에 따라 정렬합니다.
     * @param files 파일 리스트
     * @param orderBy 정렬 기준
     */
    public static void sortFiles(List<FileInfo> files, int orderBy) {
        // An index at or past the six orderings leaves the list as it was.
        if (files == null || orderBy >= REMOTE_FILE_ORDER_BY.values().length) {
            return;
        }

        REMOTE_FILE_ORDER_BY remoteFileOrderBy = REMOTE_FILE_ORDER_BY.values()[orderBy];
        // Direction comes from the clause text, ASC giving 1 and DESC giving -1; e.g. index 4,
        // "objectSize DESC", sorts largest first.
        int reverse = REMOTE_FILE_SORT_ORDERS[orderBy].contains("ASC")? 1 : -1;

        Collections.sort(files, (lhs, rhs) -> {
            // Folders come before files in every ordering, so reverse never lifts a file above a
            // folder.
            if (lhs.isFolder() && !rhs.isFolder()) {
                return -1;
            } else if (!lhs.isFolder() && rhs.isFolder()) {
                return 1;
            }

            if (remoteFileOrderBy == REMOTE_FILE_ORDER_BY.NAME_DESC || remoteFileOrderBy == REMOTE_FILE_ORDER_BY.NAME_ASC) {
                return compareNameIgnoreCase(lhs.getObjectName(), rhs.getObjectName()) * reverse;
            } else if (remoteFileOrderBy == REMOTE_FILE_ORDER_BY.MODIFY_TIME_DESC || remoteFileOrderBy == REMOTE_FILE_ORDER_BY.MODIFY_TIME_ASC) {
                return compareLong(lhs.getModifiedTimestamp(), rhs.getModifiedTimestamp()) * reverse;
            } else if (remoteFileOrderBy == REMOTE_FILE_ORDER_BY.SIZE_DESC || remoteFileOrderBy == REMOTE_FILE_ORDER_BY.SIZE_ASC) {
                // 폴더끼리는 크기 대신 변경일시로 비교.
                if (lhs.isFolder() && rhs.isFolder()) {
                    return compareLong(lhs.getModifiedTimestamp(), rhs.getModifiedTimestamp()) * reverse;
                } else {
                    return compareLong(lhs.getObjectSize(), rhs.getObjectSize()) * reverse;
                }
            }
            return 0;
        });
    }

    /**
     * 두개의 String을 대소문자 구분 없이 비교한다.
     * -null값은 가장 작은 것으로 인식한다.
     */
    public static int compareNameIgnoreCase(String lhs, String rhs) {
        if (lhs == null && rhs == null) {
            return 0;
        }
        if (lhs == null) {
            return -1;
        }
        if (rhs == null) {
            return 1;
        }
        return lhs.toLowerCase().compareTo(rhs.toLowerCase());
    }

    /**
     * Decodes the URI-encoded remote clause, finds its position in REMOTE_FILE_SORT_ORDERS, and
     * returns the local clause at that position; a value that matches nothing gives the first
     * local clause. E.g. "objectName%20ASC" decodes to "objectName ASC" at index 2 and yields
     * "title ASC".
     */
    public static String getLocalFileOrderColumn(String orderBy) {
        String optedValue = Uri.decode(orderBy);
        int orderByIndex = 0;
        int length = LOCAL_FILE_SORT_ORDERS.length;
        for (int i = 0; i < length; i++) {
            if (optedValue != null && optedValue.equals(REMOTE_FILE_SORT_ORDERS[i])) {
                orderByIndex = i;
                break;
            }
        }

        return LOCAL_FILE_SORT_ORDERS[orderByIndex];
    }

    /**
     * Every order getter below follows this pattern: the preference is read only while the field
     * still holds -1.
     */
    public static int getDeviceOrder() {
        if (deviceOrder == -1) {
            deviceOrder = AppPreferences.getDeviceOrderBy();
        }
        return deviceOrder;
    }

    public static int getDriveImageGatherOrder() {
        if (driveImageGatherOrder == -1) {
            driveImageGatherOrder = AppPreferences.getDriveImageGatherOrderBy();
        }
        return driveImageGatherOrder;
    }

    /**
     * Indexes DRIVE_IMAGE_ORDER_BY directly with the stored order and URI-encodes the clause, e.g.
     * order 2 gives "uploadDateTime%20DESC".
     */
    public static String getEncodedDriveImageOrder() {
        return Uri.encode(DRIVE_IMAGE_ORDER_BY[getDriveImageGatherOrder()]);
    }

    public static int getDefaultOrder() {
        if (defaultOrder == -1) {
            defaultOrder = AppPreferences.getFileOrderBy();
        }
        return defaultOrder;
    }

    public static String getEncodedDefaultOrder() {
        return Uri.encode(REMOTE_FILE_SORT_ORDERS[getDefaultOrder()]);
    }

    public static int getImageGatherFileOrder() {
        if (imageGatherFileOrder == -1) {
            imageGatherFileOrder = AppPreferences.getImageGatherOrderBy();
        }
        return imageGatherFileOrder;
    }

    public static String getEncodedImageGatherFileOrder() {
        return Uri.encode(IMAGE_GATHER_FILE_ORDER_BY[getImageGatherFileOrder()]);
    }

    public static int getDownloadFolderOrder() {
        if (downloadFolderOrder == -1) {
            downloadFolderOrder = AppPreferences.getDownloadFolderOrderBy();
        }
        return downloadFolderOrder;
    }

    /**
     * Mirrors setOrder case for case, so a type set there is read back from the same field.
     */
    public static int getOrder(SortSheetDialogFragment.SortType orderType) {
        switch (orderType) {
            case TYPE_OTHERS_GATHER:
                return getOthersGatherOrder();
            case TYPE_DRIVE_IMAGE_GATHER:
                return getDriveImageGatherOrder();
            case TYPE_IMAGE_GATHER_FILE:
                return getImageGatherFileOrder();
            case TYPE_TRASH:
                return getTrashOrder();
            case TYPE_DOWNLOAD_FOLDER:
                return getDownloadFolderOrder();
            case TYPE_DEVICE:
                return getDeviceOrder();
            case TYPE_REMOTE_FILE:
                return getRemoteFileOrder();
            case TYPE_REMOTE_DISK:
                return getRemoteDiskOrder();
            case TYPE_SERVICE:
                return getServiceOrder();
            default:
                return getDefaultOrder();
        }
    }

    public static int getOthersGatherOrder() {
        if (othersGatherOrder == -1) {
            othersGatherOrder = AppPreferences.getOthersGatherOrderBy();
        }
        return othersGatherOrder;
    }

    public static String getEncodedOthersGatherOrder() {
        return Uri.encode(REMOTE_FILE_SORT_ORDERS[getOthersGatherOrder()]);
    }

    /**
     * A fixed clause, not tied to any stored order.
     */
    public static String getEncodedUploadDateOrder() {
        return Uri.encode("uploadDateTime desc");
    }

    public static int getRemoteDiskOrder() {
        if (remoteDiskOrder == -1) {
            remoteDiskOrder = AppPreferences.getRemoteDiskOrderBy();
        }
        return remoteDiskOrder;
    }

    public static int getRemoteFileOrder() {
        if (remoteFileOrder == -1) {
            remoteFileOrder = AppPreferences.getRemoteOrderBy();
        }
        return remoteFileOrder;
    }

    public static String getEncodedRemoteFileOrder() {
        return Uri.encode(REMOTE_FILE_SORT_ORDERS[getRemoteFileOrder()]);
    }

    public static int getServiceOrder() {
        if (serviceOrder == -1) {
            serviceOrder = AppPreferences.getServiceOrderBy();
        }
        return serviceOrder;
    }

    /**
     * Returns the text before the first space, or the whole string when there is none; e.g.
     * "objectSize DESC" gives "objectSize".
     */
    public static String getOrderColumnName(String orderString) {
        return orderString.contains(" ") ? orderString.substring(0, orderString.indexOf(" ")) : orderString;
    }

    /**
     * Returns 1 when the clause contains DESC and 0 otherwise, e.g. "title ASC" gives 0.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static int isDescending(String orderString) {
        return orderString.contains("DESC") ? 1 : 0;
    }

    public static int getTrashOrder() {
        if (trashOrder == -1) {
            trashOrder = AppPreferences.getTrashOrderBy();
        }
        return trashOrder;
    }

    public static String getEncodedTrashOrder() {
        return Uri.encode(TRASH_SORT_ORDERS[getTrashOrder()]);
    }
}
