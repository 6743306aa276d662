package com.milevo.toast.file.socket;

/**
 * Socket specific exception type
 */
public class SocketStorageException extends Exception {

    private final int errorCode;

    /**
     * constructor
     *
     * @param errorCode error code
     */
    public SocketStorageException(int errorCode) {

        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * constructor
     *
     * @param cause exception cause to be reused
     * @param errorCode error code
     */
    public SocketStorageException(Throwable cause, int errorCode) {

        // cause must not be null, since its message is read here; that message becomes this
        // exception's message.
        super(cause.getMessage(), cause);

        this.errorCode = errorCode;
    }
}
