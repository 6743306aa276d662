/*
 * Collects the fields of an exception the app handled into a builder and turns them into a
 * CrashLog whose style and symbolication method are fixed to "android-java" and "proguard".
 */
package com.pridalio.android.crash;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.common.Preconditions;

import java.util.Map;

/** An exception the app caught and reported itself: a crash log of type "HANDLED". */
public class HandledCrash extends CrashLog {

    /**
     * The constructor is private, so HandledCrashBuilder.build() is the only way in and its null
     * checks always run first.
     */
    private HandledCrash(@NonNull HandledCrashBuilder builder) {
        super("HANDLED", builder.message, builder.dump, builder.sessionId, builder.userFields,
                "android-java", "proguard");
    }

    /**
     * The builder has no explicit constructor, so callers create it with new, and all fields start
     * null.
     */
    public static final class HandledCrashBuilder {
        private String message;
        private String dump;
        private String sessionId;
        private Map<String, Object> userFields;

        public HandledCrashBuilder setMessage(@NonNull String message) {
            this.message = message;
            return this;
        }

        /**
         * The string is stored unchanged as the dmpData attribute, so it must already be Base64
         * text. Unlike CrashUploader, nothing here encodes raw bytes.
         */
        public HandledCrashBuilder setDump(@NonNull String base64Dump) {
            this.dump = base64Dump;
            return this;
        }

        public HandledCrashBuilder setSessionId(@Nullable String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public HandledCrashBuilder setUserFields(@Nullable Map<String, Object> userFields) {
            this.userFields = userFields;
            return this;
        }

        /**
         * Message and dump are required; the session ID and user fields may stay null.
         */
        public HandledCrash build() {
            Preconditions.checkNotNull(message, "Message cannot be null.");
            Preconditions.checkNotNull(dump, "Dump cannot be null.");
            return new HandledCrash(this);
        }
    }
}
