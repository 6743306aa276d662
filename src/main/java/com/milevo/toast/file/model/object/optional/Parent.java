/*
 * Names and identifies a parent object by objectName and objectId, loaded by Gson and parcelled as
 * two strings in that order. Its string form comes from JsonUtil.toJson.
 */
package com.milevo.toast.file.model.object.optional;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

public class Parent implements Parcelable {
    /**
     * Both fields default to the empty string, so an object built without these JSON keys returns
     * "" rather than null from its getters.
     */
    @SerializedName("objectName")
    private String objectName = "";

    @SerializedName("objectId")
    private String objectId = "";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getObjectName());
        dest.writeString(getObjectId());
    }

    public static final Parcelable.Creator<Parent> CREATOR = new Parcelable.Creator<Parent>() {
        @Override
        public Parent createFromParcel(Parcel source) {
            Parent result = new Parent();
            // Reads the name before the id, matching writeToParcel; swapping one side would swap
            // the two values.
            result.setObjectName(source.readString());
            result.setObjectId(source.readString());
            return result;
        }

        @Override
        public Parent[] newArray(int size) {
            return new Parent[size];
        }
    };
    public static Parcelable.Creator<Parent> getCreator() {
        return CREATOR;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    @Override
    public String toString() {
        // The text form comes from JsonUtil.toJson for this object.
        return JsonUtil.toJson(this);
    }
}
