package com.milevo.toast.file.model.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.model.initialinfo.User;
import com.milevo.toast.file.network.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Account overview read from JSON and also passed as a Parcelable. toString returns the JSON form
 * produced by JsonUtil.
 */
public class About implements Parcelable {

    @SerializedName("driveId")
    private String driveId;

    /**
     * The non-null defaults for metadrives, rootObjectId and user remain when the JSON omits those
     * keys. driveId and storage stay null.
     */
    @SerializedName("metadrives")
    private List<MetaDrive> metadrives = new ArrayList<MetaDrive>();

    @SerializedName("rootObjectId")
    private String rootObjectId = "";

    @SerializedName("storage")
    private Storage storage;

    @SerializedName("user")
    private User user = new User();

    public static final Creator<About> CREATOR = new Creator<About>() {
        @Override
        public About createFromParcel(Parcel in) {
            // Read order is driveId, rootObjectId, user, storage, metadrives and must match
            // writeToParcel exactly.
            About output = new About();
            output.setDriveId(in.readString());
            output.setRootObjectId(in.readString());
            // A null user written to the parcel reads back as null and replaces the default User.
            output.setUser((User)in.readParcelable(User.class.getClassLoader()));
            output.setStorage((Storage)in.readParcelable(Storage.class.getClassLoader()));
            // A fresh list each time, so metadrives is never null after unparceling, even if null
            // was written.
            List<MetaDrive> metadrives = new ArrayList<MetaDrive>();
            in.readList(metadrives, MetaDrive.class.getClassLoader());
            output.setMetadrives(metadrives);
            return output;
        }

        @Override
        public About[] newArray(int size) {
            return new About[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public static Creator<About> getCreator() {
        return CREATOR;
    }

    /**
     * Get Drive Id information.
     *
     * @return Drive Id information.
     */
    public String getDriveId() {
        return driveId;
    }

    /**
     * Get Metadrives information.
     *
     * @return Metadrives information.
     */
    public List<MetaDrive> getMetadrives() {
        return metadrives;
    }

    /**
     * Get RootObjectId information.
     *
     * @return RootObjectId information.
     */
    public String getRootObjectId() {
        return rootObjectId;
    }

    /**
     * Get Storage information.
     *
     * @return Storage information.
     */
    public Storage getStorage() {
        return storage;
    }

    /**
     * Get User information.
     *
     * @return User information.
     */
    public User getUser() {
        return user;
    }

    /**
     * Set Drive Id information.
     *
     * @param driveId Drive Id information.
     */
    public void setDriveId(String driveId) {
        this.driveId = driveId;
    }

    /**
     * Set Metadrives information.
     *
     * @param metadrives Metadrives information.
     */
    public void setMetadrives(List<MetaDrive> metadrives) {
        this.metadrives = metadrives;
    }

    /**
     * Set RootObjectId information.
     *
     * @param rootObjectId RootObjectId information.
     */
    public void setRootObjectId(String rootObjectId) {
        this.rootObjectId = rootObjectId;
    }

    /**
     * Set Storage information.
     *
     * @param storage Storage information.
     */
    public void setStorage(Storage storage) {
        this.storage = storage;
    }

    /**
     * Set User information.
     *
     * @param user User information.
     */
    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep in the same order as createFromParcel.
        dest.writeString(getDriveId());
        dest.writeString(getRootObjectId());
        dest.writeParcelable(getUser(), flags);
        dest.writeParcelable(getStorage(), flags);
        dest.writeList(getMetadrives());
    }
}
