/*
 * IOException for insufficient storage; every message gets the prefix "Lack of Storage: ".
 */
package com.milevo.toast.file.common.exceptions;

import java.io.IOException;

public class StorageLackException extends IOException {
    public StorageLackException(String message) {
        super("Lack of Storage: " + message);
    }
}
