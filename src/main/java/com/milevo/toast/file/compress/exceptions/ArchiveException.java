/*
 * Shared IOException base for the archive errors of this package.
 */
package com.milevo.toast.file.compress.exceptions;

import java.io.IOException;

public abstract class ArchiveException extends IOException {

    public ArchiveException(String s) {
        super(s);
    }
}
