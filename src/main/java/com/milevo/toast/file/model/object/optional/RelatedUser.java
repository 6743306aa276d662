/*
 * Holds a user's display name and related role as Gson maps them from JSON. A Parcel carries the
 * two strings in that order, and toString comes from JsonUtil.toJson.
 */
package com.milevo.toast.file.model.object.optional;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

public class RelatedUser implements Parcelable {
    /**
     * The empty defaults keep both getters non-null unless a setter, the JSON or a parcel supplies
     * null.
     */
    @SerializedName("displayName")
    private String displayName = "";

    @SerializedName("relatedRole")
    private String relatedRole = "";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields directly rather than through getters. The order, name then role, is
        // what CREATOR reads back.
        dest.writeString(displayName);
        dest.writeString(relatedRole);
    }

    public static final Parcelable.Creator<RelatedUser> CREATOR = new Parcelable.Creator<RelatedUser>() {
        @Override
        public RelatedUser createFromParcel(Parcel source) {
            RelatedUser result = new RelatedUser();
            result.setDisplayName(source.readString());
            result.setRelatedRole(source.readString());
            return result;
        }

        @Override
        public RelatedUser[] newArray(int size) {
            return new RelatedUser[size];
        }
    };
    public static Parcelable.Creator<RelatedUser> getCreator() {
        return CREATOR;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getRelatedRole() {
        return relatedRole;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setRelatedRole(String relatedRole) {
        this.relatedRole = relatedRole;
    }

    @Override
    public String toString() {
        // The string form comes from JsonUtil.toJson.
        return JsonUtil.toJson(this);
    }
}
