/*
 * Carries an auto-upload position and total count. It implements Parcelable, so it can be written
 * to an Android Parcel and rebuilt from one.
 */
package com.milevo.toast.file.updownload.event.autoupload;

import android.os.Parcel;
import android.os.Parcelable;

public class AutoUploadCountEvent implements Parcelable {
    public final long currentPosition;
    public final long totalCount;

    public AutoUploadCountEvent(long currentPosition, long totalCount) {
        this.currentPosition = currentPosition;
        this.totalCount = totalCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the same order the Parcel constructor reads them, and changing one
        // order without the other swaps the two values.
        dest.writeLong(this.currentPosition);
        dest.writeLong(this.totalCount);
    }

    protected AutoUploadCountEvent(Parcel in) {
        this.currentPosition = in.readLong();
        this.totalCount = in.readLong();
    }

    /**
     * Android uses this to rebuild instances through the protected Parcel constructor.
     */
    public static final Creator<AutoUploadCountEvent> CREATOR = new Creator<AutoUploadCountEvent>() {
        @Override
        public AutoUploadCountEvent createFromParcel(Parcel source) {
            return new AutoUploadCountEvent(source);
        }

        @Override
        public AutoUploadCountEvent[] newArray(int size) {
            return new AutoUploadCountEvent[size];
        }
    };
}
