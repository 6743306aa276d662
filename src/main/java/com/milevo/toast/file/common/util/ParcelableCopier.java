/*
 * Makes a deep copy of a Parcelable by writing it into a pooled Parcel, rewinding, and reading it
 * back with the source class's class loader; null passes through.
 */
package com.milevo.toast.file.common.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Deep copies of Parcelable objects, made by writing them to a Parcel and reading them back.
 */
public final class ParcelableCopier {
    private ParcelableCopier() {
    }

    public static <T extends Parcelable> T copyParcelable(T source) {
        if (source == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(source, 0);
            // Without rewinding to the start, the read would begin after the data just written.
            parcel.setDataPosition(0);
            return parcel.readParcelable(source.getClass().getClassLoader());
        } finally {
            // Recycling in finally returns the Parcel to the pool even when writing or reading
            // throws.
            parcel.recycle();
        }
    }
}
