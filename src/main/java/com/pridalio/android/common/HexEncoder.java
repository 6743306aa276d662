/*
 * Turns a byte array into hex text; an empty array gives an empty string.
 */
package com.pridalio.android.common;

import androidx.annotation.NonNull;

public final class HexEncoder {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexEncoder() {
    }

    /** Lower-case hex, two characters per byte. */
    @NonNull
    public static String encode(@NonNull byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking after the shift drops sign extension: byte -91 gives (-91 >> 4) & 0x0f = 10
            // and -91 & 0x0f = 5, so "a5".
            out[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = DIGITS[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
