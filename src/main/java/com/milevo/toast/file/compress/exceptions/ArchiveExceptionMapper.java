package com.milevo.toast.file.compress.exceptions;

import com.pridalio.android.toastappbase.log.BaseLog;

public class ArchiveExceptionMapper {

    /**
     * Converts library and message-based archive errors into the package's password exceptions,
     * and otherwise logs and returns the original. A null message is replaced by "" so the
     * contains checks cannot fail. An "encryption" message on a path containing ".zip" becomes
     * PasswordNotSupportedException. A checksum failure is read as a wrong password.
     */
    public static Throwable mapException(final Throwable exception, final String archiveFilePath) {
        String message;
        if (exception.getMessage() != null) {
            message = exception.getMessage();
        } else {
            message = "";
        }

        if (exception instanceof org.apache.commons.compress.PasswordRequiredException) {
            return new PasswordRequiredException(archiveFilePath);
        } else if (message.contains("encryption")) {
            if (archiveFilePath.contains(".zip")) {
                return new PasswordNotSupportedException(archiveFilePath);
            } // Other archive types report a missing password.

            return new PasswordRequiredException(archiveFilePath);
        } else if (message.contains("Checksum verification failed")) {
            return new PasswordFailedException(archiveFilePath);
        }

        BaseLog.w("extract> ex " + exception + ", archiveFilePath: " + archiveFilePath);

        return exception;
    }
}
