/*
 * Holds one crash to report. A Builder fills it in, and a CrashReportSender reads it through the
 * getters. Nothing can change its fields after build().
 */
package com.pridalio.android.crash;

import androidx.annotation.NonNull;

/** A crash to be reported: message, dump style, symbolication method and the dump bytes. */
public final class CrashReport {

    private final String message;
    private final String style;
    private final String symbolMethod;
    /**
     * This is the array given to Builder.dump(), held by reference and not copied. Any later
     * change the caller makes to it shows up through getDump().
     */
    private final byte[] dump;

    private CrashReport(Builder builder) {
        this.message = builder.message;
        this.style = builder.style;
        this.symbolMethod = builder.symbolMethod;
        this.dump = builder.dump;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getMessage() {
        return message;
    }

    public String getStyle() {
        return style;
    }

    public String getSymbolMethod() {
        return symbolMethod;
    }

    @NonNull
    public byte[] getDump() {
        return dump;
    }

    public static final class Builder {
        /**
         * These defaults mean a builder with no setter called yields an empty message and a
         * zero-length dump, while style and symbolMethod stay null.
         */
        private String message = "";
        private String style;
        private String symbolMethod;
        private byte[] dump = new byte[0];

        private Builder() {
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder style(String style) {
            this.style = style;
            return this;
        }

        public Builder symbolMethod(String symbolMethod) {
            this.symbolMethod = symbolMethod;
            return this;
        }

        /**
         * The array is not copied, so the report and the caller share it from here on.
         */
        public Builder dump(@NonNull byte[] dump) {
            this.dump = dump;
            return this;
        }

        public CrashReport build() {
            // Each build() call makes a new report from the builder's current values, so one
            // builder can produce several reports.
            return new CrashReport(this);
        }
    }
}
