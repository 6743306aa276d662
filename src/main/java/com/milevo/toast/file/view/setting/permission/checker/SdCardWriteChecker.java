/*
 * Applies the shared storage-tree check and request flow to the SD card storage type.
 */
package com.milevo.toast.file.view.setting.permission.checker;

import androidx.annotation.NonNull;

import com.milevo.toast.file.common.file.ExternalStorageType;

public class SdCardWriteChecker extends StorageTypeChecker{
    @Override
    @NonNull
    protected ExternalStorageType getStorageType() {
        return ExternalStorageType.SD_CARD;
    }
}
