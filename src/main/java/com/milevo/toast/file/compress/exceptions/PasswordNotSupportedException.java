/*
 * ArchiveExceptionMapper returns this for encryption errors on paths containing ".zip", naming the
 * archive.
 */
package com.milevo.toast.file.compress.exceptions;

public class PasswordNotSupportedException extends ArchiveException {

    public PasswordNotSupportedException(String archiveFile) {
        super("Cannot supported encrypted content from " + archiveFile + " with a password.");
    }
}
