/*
 * Pairs a permission ID with a nested PublicShareInfo, both bound by Gson. It passes them through
 * a Parcel by writing the ID string and then handing the nested object to its own Parcelable
 * implementation.
 */
package com.milevo.toast.file.model.link;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

public class Link implements Parcelable {

    @SerializedName("permissionId")
    private String permissionId;

    /**
     * Starts as an empty PublicShareInfo, so the getter returns a non-null object unless null is
     * set later.
     */
    @SerializedName("publicShareInfo")
    private PublicShareInfo publicShareInfo = new PublicShareInfo();

    public String getPermissionId() {
        return permissionId;
    }

    public PublicShareInfo getPublicShareInfo() {
        return publicShareInfo;
    }

    public void setPermissionId(String permissionId) {
        this.permissionId = permissionId;
    }

    public void setPublicShareInfo(PublicShareInfo publicShareInfo) {
        this.publicShareInfo = publicShareInfo;
    }

    @Override
    public String toString() {
        // Renders the object as JSON through JsonUtil.
        return JsonUtil.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getPermissionId());
        parcel.writeParcelable(getPublicShareInfo(), i);
    }

    public static Creator<Link> getCreator() {
        return CREATOR;
    }

    public static final Creator<Link> CREATOR = new Creator<Link>() {
        @Override
        public Link createFromParcel(Parcel source) {

            Link link = new Link();
            link.setPermissionId(source.readString());
            // The class loader of PublicShareInfo lets readParcelable locate its CREATOR; a null
            // written by writeParcelable comes back as null here.
            link.setPublicShareInfo((PublicShareInfo)source.readParcelable(PublicShareInfo
                    .class.getClassLoader()));

            return link;
        }

        @Override
        public Link[] newArray(int size) {
            return new Link[size];
        }
    };
}
