/*
 * Holds a dotted numeric version and orders versions part by part as integers.
 */
package com.pridalio.android.paycoid.util;

import androidx.annotation.NonNull;

import com.pridalio.android.paycoid.EnvType;

public class Version implements Comparable<Version> {

    @NonNull
    private String version;

    public Version(@NonNull String version) {
        if (StringUtils.isBlank(version)) {
            throw new IllegalArgumentException("Version can not be null");
        }

        // Every -SNAPSHOT is stripped before the format check, so 1.2.3-SNAPSHOT is stored as
        // 1.2.3, while 1.2-beta or 1..2 is rejected.
        String replacedVersion = version.replace("-SNAPSHOT", "");
        if (!replacedVersion.matches("[0-9]+(\\.[0-9]+)*")) {
            throw new IllegalArgumentException("Invalid version format");
        }
        this.version = replacedVersion;
    }

    /**
     * Appends -demo for DEMO and -alpha for ALPHA, and returns other versions unchanged; the
     * suffixed text is a display string that the constructor would reject.
     */
    @NonNull
    public static String makeVersionAppendingByEnvType(@NonNull String version, @NonNull EnvType envType) {
        String versionInfo;
        switch (envType) {
            case DEMO:
                versionInfo = version + "-demo";
                break;

            case ALPHA:
                versionInfo = version + "-alpha";
                break;

            default:
                versionInfo = version;
        }

        return versionInfo;
    }

    /**
     * Equality follows compareTo, so 1.2 and 1.2.0 are equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = true;

        if (this == obj) {
            result = true;
        }
        else if (obj == null){
            result = false;
        }
        else if (getClass() != obj.getClass()) {
            result = false;
        }
        else {
            Version that = (Version)obj;
            if (this.compareTo(that) != 0) {
                result = false;
            }
        }

        return result;
    }

    @NonNull
    public final String get() {
        return version;
    }

    /**
     * Missing trailing parts count as zero, and parts compare as numbers, so 1.10 is greater than
     * 1.9 and 1.2 equals 1.2.0. A part beyond int range makes Integer.parseInt throw
     * NumberFormatException.
     */
    @Override
    public int compareTo(@NonNull Version rhs) {
        if (rhs == null) {
            return 1;
        }

        String[] lArr = get().split("\\.");
        String[] rArr = rhs.get().split("\\.");

        final int length = Math.max(lArr.length, rArr.length);
        for (int i = 0; i < length; i++) {
            int rl = i < lArr.length ? Integer.parseInt(lArr[i]) : 0;
            int rr = i < rArr.length ? Integer.parseInt(rArr[i]) : 0;

            if (rl < rr)
                return -1;
            if (rl > rr)
                return 1;
        }

        return 0;
    }
}
