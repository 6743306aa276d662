/*
 * Enum with a single constant, so any switch on it has exactly one case.
 */
package com.milevo.toast.file.ftp.prefs;

/** Where the FTP server keeps its files: the plain device file system. */
public enum StorageType {
    PLAIN
}
