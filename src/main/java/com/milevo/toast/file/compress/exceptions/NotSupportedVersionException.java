/*
 * The argument is not used; the message is always the fixed text.
 */
package com.milevo.toast.file.compress.exceptions;

public class NotSupportedVersionException extends ArchiveException {

    public NotSupportedVersionException(String s) {
        super("Cannot supported os version");
    }
}
