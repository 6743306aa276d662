/*
 * Converts text to NFC, the composed Unicode form, so a decomposed name compares equal to its
 * composed spelling; null passes through unchanged.
 */
package com.milevo.toast.file.common.util;

import java.text.Normalizer;

/**
 * Unicode normalization of names (file systems and servers may hand back decomposed NFD text).
 */
public final class UnicodeNormalizer {
    private UnicodeNormalizer() {
    }

    public static String normalizeToNfc(String text) {
        return text == null ? null : Normalizer.normalize(text, Normalizer.Form.NFC);
    }
}
