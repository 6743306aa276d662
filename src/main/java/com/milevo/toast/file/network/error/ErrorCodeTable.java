/*
 * Holds a fixed list of known server error keys, each written as result code, a dot, then detail
 * code, ending with the "ETC" entry.
 */
package com.milevo.toast.file.network.error;

public class ErrorCodeTable {
    public static final String[] knownErrorCodes = {"400.OBJECT_TRASHED",
            "404.NOT_FOUND",
            "507.INSUFFICIENT_STORAGE",
            "400.SAME_PARENT",
            "400.CIRCULAR_REF_PARENT",
            "409.CONFLICT",
            "400.META_DRIVE_UNSUPPORTED_OPERATION",
            "401.SECURITY-0001",
            "401.SECURITY-0002",
            "401.SECURITY-0003",
            "401.SECURITY-0004",
            "401.SECURITY-0005",
            "401.SECURITY-0006",
            "401.SECURITY-0007",
            "401.SECURITY-0009",
            "401.SECURITY-000A",
            "404.SECURITY-0000",
            "403.SECURITY-0010",
            "ETC",
    };
}
