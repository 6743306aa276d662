/*
 * ArchiveExceptionMapper returns this when the library reports a failed checksum verification.
 */
package com.milevo.toast.file.compress.exceptions;

public class PasswordFailedException extends ArchiveException {

    public PasswordFailedException(String archiveFile) {
        super("Cannot read encrypted content from " + archiveFile + " with a password.");
    }
}
