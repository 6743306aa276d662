/*
 * Holds one step of a folder path (id, name and whether it is the root), filled from JSON and
 * passed between Android components as a Parcelable. The parcel layout is the root flag as a
 * one-element boolean array, then the name, then the id; createFromParcel must read them in that
 * same order.
 */
package com.milevo.toast.file.model.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

public class PathObject implements Parcelable {

    public static Creator<PathObject> getCreator() {
        return CREATOR;
    }

    @SerializedName("objectId")
    private String objectId;

    @SerializedName("objectName")
    private String objectName;

    /**
     * Read as the "isRoot" JSON key; its getter and setter drop the "is" prefix.
     */
    @SerializedName("isRoot") private boolean isRoot;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public boolean getRoot() {
        return isRoot;
    }

    public void setRoot(boolean root) {
        isRoot = root;
    }


    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

    public static final Creator<PathObject> CREATOR
            = new Creator<PathObject>() {
        @Override
        public PathObject createFromParcel(final Parcel in) {

            PathObject pathObject = new PathObject();

            // The length must match the one-element array written by writeToParcel, because
            // readBooleanArray expects equal lengths.
            boolean values[] = new boolean[1];
            in.readBooleanArray(values);
            pathObject.setRoot(values[0]);

            // Name comes before id here, the reverse of the field order, to follow writeToParcel.
            pathObject.setObjectName(in.readString());
            pathObject.setObjectId(in.readString());

            return pathObject;
        }

        @Override
        public PathObject[] newArray(final int size) {
            return new PathObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {

        // Writing the single flag as an array keeps the layout that createFromParcel reads.
        boolean[] values = new boolean[] {
                getRoot()
        };
        parcel.writeBooleanArray(values);
        parcel.writeString(getObjectName());
        parcel.writeString(getObjectId());

    }

}
