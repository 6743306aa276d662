/*
 * Kinds of storage volume, parsed from enum names or short remote codes, with UNKNOWN for null or
 * unmatched input.
 */
package com.milevo.toast.file.common.file;

import androidx.core.util.ObjectsCompat;

public enum ExternalStorageType {
    EXTERNAL_STORAGE,
    SD_CARD,
    USB,
    UNKNOWN;

    public static ExternalStorageType getStorageTypeByName(String storageType) {
       if(storageType == null)
           return UNKNOWN;
        for (ExternalStorageType externalStorageType : values()) {
            // Matching ignores case through toUpperCase, so "sd_card" gives SD_CARD.
            if(ObjectsCompat.equals(storageType.toUpperCase(),externalStorageType.name())) {
                return externalStorageType;
            }

        }

        return UNKNOWN;
    }
    public static ExternalStorageType getStorageTypeByRemoteType(String remoteType) {
       if(remoteType == null)
           return UNKNOWN;

       // Remote codes are ES, SD and USB, in any case.
       if(ObjectsCompat.equals(remoteType.toUpperCase(),"ES"))
           return EXTERNAL_STORAGE;

       if(ObjectsCompat.equals(remoteType.toUpperCase(),"SD"))
           return SD_CARD;

       if(ObjectsCompat.equals(remoteType.toUpperCase(),"USB"))
           return USB;

        return UNKNOWN;
    }



    public boolean isMountedStorage() {
        // Only SD_CARD and USB count as mounted.
        return ordinal() == SD_CARD.ordinal() || ordinal() == USB.ordinal();
    }
}
