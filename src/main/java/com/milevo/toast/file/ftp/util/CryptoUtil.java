/*
 * Hashes text with SHA-256 and returns the digest as lowercase hex, so equal inputs always give
 * equal strings that can be compared directly.
 */
package com.milevo.toast.file.ftp.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** One-way encoding of FTP passwords: the stored and the entered value are compared encoded. */
public class CryptoUtil {
    public static String encrypt(String plain) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(plain.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x pads each byte to two digits, so the 32-byte digest always yields 64
                // characters; a negative byte such as -1 prints as ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
