/*
 * Wraps a Hashtable of string pairs that every constructor creates empty and then fills by copying
 * entries from the given map or instance. putExtraInfo merges new pairs in, clearExtraInfo empties
 * the table, and setExtraInfo replaces its contents.
 */
package com.pridalio.android.paycoid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/**
 * {@link PaycoIdManagerConfiguration#getExtraInfo()} (Map)
 *
 */

public class PaycoIdExtraInfo implements Serializable {
    private static final long serialVersionUID = -5386356280674036972L;
    private Hashtable<String, String> mExtraInfo;

    public PaycoIdExtraInfo() {
        this.mExtraInfo = new Hashtable<>();
    }

    /**
     * Package-private copy into a new table, so later puts on this instance leave the source
     * untouched; PaycoIdManager.putExtraInfo builds its merged copy this way.
     */
    PaycoIdExtraInfo(@Nullable PaycoIdExtraInfo extraInfo) {
        this.mExtraInfo = new Hashtable<>();
        if (extraInfo != null && extraInfo.getExtraInfo() != null) {
            putExtraInfo(extraInfo.getExtraInfo());
        }
    }

    public PaycoIdExtraInfo(@Nullable Map<String, String> extraInfo) {
        this.mExtraInfo = new Hashtable<>();
        if (extraInfo != null) {
            putExtraInfo(extraInfo);
        }
    }

    public void clearExtraInfo() {
        this.mExtraInfo.clear();
    }

    @Nullable
    public Hashtable<String, String> getExtraInfo() {
        return this.mExtraInfo;
    }

    /**
     * Hashtable.putAll throws NullPointerException on any null key or value, and pairs with an
     * existing key overwrite the old value.
     */
    public void putExtraInfo(@NonNull Map<String, String> extraInfo) {
        this.mExtraInfo.putAll(extraInfo);
    }

    @Deprecated
    public void setExtraInfo(@Nullable Map<String, String> extraInfo) {
        this.mExtraInfo.clear();
        if (extraInfo != null) {
            putExtraInfo(extraInfo);
        }
    }
}
