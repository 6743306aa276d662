/*
 * Streams the file at a path through an MD5 MessageDigest in 8 KB reads, so memory use does not
 * grow with the file size.
 */
package com.milevo.toast.file.common.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Content hashes of files.
 */
public final class FileHashes {
    private FileHashes() {
    }

    /** The lower-case hex MD5 of the file's content, or null when it can't be read. */
    public static String md5OfFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            // Only the bytes actually read are fed to the digest, since the last chunk is usually
            // short.
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x pads each byte to two digits and prints a negative byte unsigned, e.g. -1
                // as ff, so 16 digest bytes give 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
