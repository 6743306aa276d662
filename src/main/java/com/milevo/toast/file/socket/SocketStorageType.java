/*
 * Lists the remote storage protocols and finds one by its constant name.
 */
package com.milevo.toast.file.socket;

import androidx.core.util.ObjectsCompat;

public enum SocketStorageType {
    FTP,
    FTPS,
    SFTP,
    SMB,
    WEBDAV,
    UNKNOWN;

    public static SocketStorageType getSocketStorageType(String socketStorageTypeName) {

        for (SocketStorageType type : values()) {
            // The name must match exactly, with case; a null or unknown name falls through to
            // UNKNOWN.
            if (ObjectsCompat.equals(type.name(), socketStorageTypeName)) {
                return type;
            }
        }

        return UNKNOWN;
    }

}
