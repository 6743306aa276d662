/*
 * The argument is not used; the message is always the fixed text.
 */
package com.milevo.toast.file.compress.exceptions;

public class MountedArchiveNotSupportedException extends ArchiveException {

    public MountedArchiveNotSupportedException(String s) {
        super("Cannot supported mounted archive file");
    }
}
