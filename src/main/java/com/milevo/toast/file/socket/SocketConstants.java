package com.milevo.toast.file.socket;

/**
 * Socket storage constants
 */
public class SocketConstants {

    /**
     * Error codes below are matched by value in SocketStorageErrorExtension.checkSocketError, so
     * each value picks one dialog; codes it does not list get no dialog there.
     */
    public static final String ANONYMOUS_USERNAME = "anonymous";

    /** Unknown socket error */
    public static final int ERROR_UNKNOWN = 0;
    /** Account setup error */
    public static final int ERROR_ACCOUNT = 1;
    /** Socket disconnected error */
    public static final int ERROR_DISCONNECT = 2;
    /** Duplicated file name write error */
    public static final int ERROR_WRITE_DUPLICATED = 3;
    /** No permission error */
    public static final int ERROR_NO_PERMISSION = 4;
    /** File size exceeded error */
    public static final int ERROR_EXCEED_MAX_FILE_SIZE = 5;
    /** SMB shared folder name is not found */
    public static final int ERROR_SMB_SHARE_NAME_NEEDED = 6;
    /** General write error */
    public static final int ERROR_GENERAL_WRITE = 7;
    /** SMB v1 not supported error */
    public static final int ERROR_SMB_V1_NOT_SUPPORTED = 8;


    /** General error */
    public static final int ERROR_GENERAL = 9;
    /**
     * unable to create object of this class
     */
    private SocketConstants() {

    }

}
