package com.milevo.toast.file.compress.exceptions;

/**
 * Thrown when an archive has encrypted content and no password was given.
 */
public class PasswordRequiredException extends ArchiveException {

    /**
     * The message names the archive path given by the caller.
     */
    public PasswordRequiredException(String archiveFile) {
        super("Cannot read encrypted content from " + archiveFile + " without a password.");
    }
}
