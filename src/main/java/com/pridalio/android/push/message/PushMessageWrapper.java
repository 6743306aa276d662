/*
 * Bundles a tag, a parsed push message and an optional data string into one object, with every
 * field assigned only in its constructor.
 */
package com.pridalio.android.push.message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PushMessageWrapper {
    @NonNull
    private final ToastPushMessage message;

    @Nullable
    private final String data;

    @NonNull
    private String tag;

    public PushMessageWrapper(
            @NonNull String tag, @NonNull ToastPushMessage message, @Nullable String data) {
        this.tag = tag;
        this.message = message;
        this.data = data;
    }
}
