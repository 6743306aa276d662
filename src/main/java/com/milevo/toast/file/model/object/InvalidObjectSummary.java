/*
 * Holds a total count together with one MetaObject, read from the keys totalCount and
 * oldestMetadata. Parcelling writes the count first and the object second, and the Parcel
 * constructor reads them back in that order.
 */
package com.milevo.toast.file.model.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class InvalidObjectSummary implements Parcelable {
    @SerializedName("totalCount")
    private int totalCount;
    /**
     * The JSON key oldestMetadata differs from the field name; the field stays null when the key
     * is absent.
     */
    @SerializedName("oldestMetadata")
    private MetaObject oldestMetaObject;

    public InvalidObjectSummary() {
    }

    public MetaObject getOldestMetaObject() {
        return oldestMetaObject;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setOldestMetaObject(MetaObject oldestMetaObject) {
        this.oldestMetaObject = oldestMetaObject;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.totalCount);
        // writeParcelable stores the object's class name before its contents, and it also accepts
        // a null object, which reads back as null.
        dest.writeParcelable(this.oldestMetaObject, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected InvalidObjectSummary(Parcel in) {
        this.totalCount = in.readInt();
        // MetaObject's class loader is passed so readParcelable can resolve the class named in the
        // parcel and use its CREATOR.
        this.oldestMetaObject = in.readParcelable(MetaObject.class.getClassLoader());
    }

    public static final Parcelable.Creator<InvalidObjectSummary> CREATOR = new Parcelable.Creator<InvalidObjectSummary>() {
        @Override
        public InvalidObjectSummary createFromParcel(Parcel source) {
            return new InvalidObjectSummary(source);
        }

        @Override
        public InvalidObjectSummary[] newArray(int size) {
            return new InvalidObjectSummary[size];
        }
    };
}
