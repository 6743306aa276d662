/*
 * Maps billing product identifiers (SKUs) to category labels, subscription groups and short codes,
 * and maps codes back to SKUs. It reads three string-array resources and one string resource once
 * each and caches them in static fields. Every lookup checks the single file-manager name first,
 * then the storage, drive and device lists in that order, so a SKU present in more than one list
 * takes the first match. A code is a prefix plus a one-based list position; for example, G-CW002
 * names the second drive entry.
 */
package app.billing.util;

import android.content.Context;
import android.text.TextUtils;

import app.resources.arrays.ArrayIds;
import app.resources.arrays.StringIds;

import com.milevo.toast.file.billing.domain.entity.SubscriptionGroup;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class BillingUtils {
    /**
     * Lazy caches, where null means not yet read. Nothing in this class resets them, so after the
     * first call they keep the values from the first Context's resources.
     */
    private static String fileManagerName;
    private static List<String> storageSkus;
    private static List<String> driveSkus;
    private static List<String> deviceSkus;

    public static List<String> getDeviceSkus(Context context) {
        if (deviceSkus == null) {
            // Arrays.asList returns a fixed-size list backed by the resource array, so callers
            // can't add or remove entries.
            deviceSkus = Arrays.asList(context.getResources().getStringArray(ArrayIds.optionsArrayId));
        }

        return deviceSkus;
    }

    public static List<String> getDriveSkus(Context context) {
        if (driveSkus == null) {
            driveSkus = Arrays.asList(context.getResources().getStringArray(ArrayIds.choicesArrayId));
        }

        return driveSkus;
    }

    public static String getFileManagerName(Context context) {
        if (fileManagerName == null) {
            fileManagerName = context.getString(StringIds.messageStringId);
        }

        return fileManagerName;
    }

    /**
     * Returns null when the SKU matches none of the four sources, including a null SKU, since
     * equalsIgnoreCase and contains both reject it.
     */
    public static String getCategoryName(Context context, String sku) {
        if (getFileManagerName(context).equalsIgnoreCase(sku)) {
            return "FILE";
        }

        if (getStorageSkus(context).contains(sku))  {
            return "STORAGE";
        }

        if (getDriveSkus(context).contains(sku))  {
            return "DRIVE";
        }

        if (getDeviceSkus(context).contains(sku))  {
            return "DEVICE";
        }

        return null;
    }

    /**
     * The digits after the prefix are parsed as a one-based index: "G-WS001" leaves "001", which
     * parses to 1 and gives storage entry 0. A non-numeric suffix, an index of 0 or one past the
     * list's end throws, the catch swallows it, and the method returns "".
     */
    public static String getSkuNameByCode(Context context, String code) {
        if (TextUtils.isEmpty(code))
            return "";

        // file manager
        if (code.equalsIgnoreCase("FM-001")) {
            // Matching here ignores case, so "fm-001" also returns the file-manager name.
            return getFileManagerName(context);
        }

        try {
            if (code.startsWith("G-WS")) {
                int idx = Integer.parseInt(code.replace("G-WS", ""));

                return getStorageSkus(context).get(idx - 1);
            }

            if (code.startsWith("G-CW")) {
                int idx = Integer.parseInt(code.replace("G-CW", ""));

                return getDriveSkus(context).get(idx - 1);
            }

            if (code.startsWith("G-CD")) {
                int idx = Integer.parseInt(code.replace("G-CD", ""));

                return getDeviceSkus(context).get(idx - 1);
            }
        }
        catch (Exception e) {
        }

        return "";
    }

    /**
     * Backs the G-WS codes and the STORAGE category.
     */
    public static List<String> getStorageSkus(Context context) {
        if (storageSkus == null) {
            storageSkus = Arrays.asList(context.getResources().getStringArray(ArrayIds.valuesArrayId));
        }

        return storageSkus;
    }

    /**
     * Uses the same matching order as getCategoryName but returns the enum group, or null when
     * nothing matches.
     */
    public static SubscriptionGroup getSubscriptionGroup(Context context, String sku) {
        if (getFileManagerName(context).equalsIgnoreCase(sku)) {
            return SubscriptionGroup.FILE_MANAGER;
        }

        if (getStorageSkus(context).contains(sku))  {
            return SubscriptionGroup.STORAGE;
        }

        if (getDriveSkus(context).contains(sku))  {
            return SubscriptionGroup.DRIVE;
        }

        if (getDeviceSkus(context).contains(sku))  {
            return SubscriptionGroup.DEVICE;
        }

        return null;
    }

    /**
     * Inverse of getSkuNameByCode. The file-manager name is matched ignoring case, while the list
     * lookups are case-sensitive.
     */
    public static String getSkuCodeByName(Context context, String sku) {
        if (sku == null)
            return "";

        // file manager
        if (getFileManagerName(context).equalsIgnoreCase(sku))
            return "FM-001";

        // A storage SKU gets a code only when it equals one of three specific string resources.
        // Any other storage SKU falls through to the drive and device searches and normally ends
        // with "".
        if (getStorageSkus(context).contains(sku)) {
            if (sku.equals(context.getString(StringIds.descriptionStringId)))
                return "G-WS001";

            if (sku.equals(context.getString(StringIds.titleStringId)))
                return "G-WS002";

            if (sku.equals(context.getString(StringIds.buttonStringId)))
                return "G-WS003";
        }

        int idx = getDriveSkus(context).indexOf(sku);

        if (idx > -1)
            return "G-CW" + String.format(Locale.US, "%03d", idx + 1);

        idx = getDeviceSkus(context).indexOf(sku);

        if (idx > -1)
            return "G-CD" + String.format(Locale.US, "%03d", idx + 1);

        return "";
    }
}
