package com.milevo.toast.file.model.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

/**
 * Drive details read from JSON and also passed as a Parcelable. toString returns the JSON form
 * produced by JsonUtil.
 */
public class DriveInfo implements Parcelable {
    /**
     * Both timestamps are primitive longs, so each is 0 when the JSON omits it.
     */
    @SerializedName("connectDateTimestamp")
    private long connectDateTimestamp;

    /**
     * driveId, driveProvider and rootObjectId have no defaults and stay null when absent. The
     * fields below all start non-null.
     */
    @SerializedName("driveId")
    private String driveId;

    @SerializedName("driveProvider")
    private String driveProvider;

    @SerializedName("lastUpdateDateTimestamp")
    private long lastUpdateDateTimestamp;

    @SerializedName("rootObjectId")
    private String rootObjectId;

    @SerializedName("displayName")
    private String displayName = "";

    @SerializedName("isCompleteSync")
    private boolean isCompleteSync = false;

    @SerializedName("isAllowSameName")
    private boolean isAllowSameName = false;

    @SerializedName("userId")
    private String userId = "";

    @SerializedName("storage")
    private Storage storage = new Storage();

    @SerializedName("typeSummaries")
    private Summary typeSummaries = new Summary();

    @SerializedName("lastLogin")
    private LoginLocation lastLogin = new LoginLocation();

    public static final Creator<DriveInfo> CREATOR = new Creator<DriveInfo>() {
        @Override
        public DriveInfo createFromParcel(Parcel in) {
            // Read order must match writeToParcel field for field: four strings, one boolean
            // array, userId, two longs, then three parcelables. A mismatch shifts every later
            // value.
            DriveInfo output = new DriveInfo();
            output.setDriveId(in.readString());
            output.setDriveProvider(in.readString());
            output.setDisplayName(in.readString());
            output.setRootObjectId(in.readString());
            // Length 2 must equal the length of the written array; readBooleanArray throws when it
            // differs.
            boolean[] bools = new boolean[2];
            in.readBooleanArray(bools);
            // Index 0 is complete sync and index 1 is allow same name, as in writeToParcel.
            output.setIsCompleteSync(bools[0]);
            output.setIsAllowSameName(bools[1]);
            output.setUserId(in.readString());
            // Last update is read before connect date. Both are longs, so swapping the two reads
            // swaps the values without any error.
            output.setLastUpdateDateTimestamp(in.readLong());
            output.setConnectDateTimestamp(in.readLong());
            // A null written for storage, summaries or last login reads back as null and replaces
            // the non-null default.
            output.setStorage((Storage)in.readParcelable(Storage.class.getClassLoader()));
            output.setTypeSummaries((Summary)in.readParcelable(TypeSummary.class.getClassLoader()));
            output.setLastLogin((LoginLocation)in.readParcelable(LoginLocation.class.getClassLoader()));
            return output;
        }

        @Override
        public DriveInfo[] newArray(int size) {
            return new DriveInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public static Creator<DriveInfo> getCreator() {
        return CREATOR;
    }

    /**
     * Get Connect Date Timestamp information.
     *
     * @return Connect Date Timestamp information.
     */
    public long getConnectDateTimestamp() {
        return connectDateTimestamp;
    }

    /**
     * Get Display Name information.
     *
     * @return Display Name information.
     */
    public String getDisplayName() {
        return displayName;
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
     * Get Drive Provider information.
     *
     * @return Drive Provider information.
     */
    public String getDriveProvider() {
        return driveProvider;
    }

    /**
     * Get Is allow same name information.
     *
     * @return Is allow same name information.
     */
    public boolean getIsAllowSameName() {
        return isAllowSameName;
    }

    /**
     * Get Is complete sync information.
     *
     * @return Is complete sync information
     */
    public boolean getIsCompleteSync() {
        return isCompleteSync;
    }

    /**
     * Get Last Login information.
     *
     * @return Last Login information.
     */
    public LoginLocation getLastLogin() {
        return lastLogin;
    }

    /**
     * Get Last Update Date Timestamp information.
     *
     * @return Last Update Date Timestamp information.
     */
    public long getLastUpdateDateTimestamp() {
        return lastUpdateDateTimestamp;
    }

    /**
     * Get Root Object Id information.
     *
     * @return Root Object Id information.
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
     * Get Type Summaries information.
     *
     * @return Type Summaries information.
     */
    public Summary getTypeSummaries() {
        return typeSummaries;
    }

    /**
     * Get User Id information.
     *
     * @return User Id information.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Set Connect Date Timestamp information.
     *
     * @param connectDateTimestamp Connect Date Timestamp information.
     */
    public void setConnectDateTimestamp(long connectDateTimestamp) {
        this.connectDateTimestamp = connectDateTimestamp;
    }

    /**
     * Set Display Name information.
     *
     * @param displayName Display Name information.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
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
     * Set Drive Provider information.
     *
     * @param driveProvider Drive Provider information.
     */
    public void setDriveProvider(String driveProvider) {
        this.driveProvider = driveProvider;
    }

    /**
     * Set Is Allow Same Name information.
     *
     * @param isAllowSameName Is Allow Same Name information.
     */
    public void setIsAllowSameName(boolean isAllowSameName) {
        this.isAllowSameName = isAllowSameName;
    }

    /**
     * Set Is Complete Sync information.
     *
     * @param isCompleteSync Is Complete Sync information.
     */
    public void setIsCompleteSync(boolean isCompleteSync) {
        this.isCompleteSync = isCompleteSync;
    }

    /**
     * Set Last Login information.
     *
     * @param lastLogin Last Login information.
     */
    public void setLastLogin(LoginLocation lastLogin) {
        this.lastLogin = lastLogin;
    }

    /**
     * Set Last Update Date Timestamp information.
     *
     * @param lastUpdateDateTimestamp Last Update Date Timestamp information.
     */
    public void setLastUpdateDateTimestamp(long lastUpdateDateTimestamp) {
        this.lastUpdateDateTimestamp = lastUpdateDateTimestamp;
    }

    /**
     * Set Root Object Id information.
     *
     * @param rootObjectId Root Object Id information.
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
     * Set Type Summaries information.
     *
     * @param typeSummaries Type Summaries information.
     */
    public void setTypeSummaries(Summary typeSummaries) {
        this.typeSummaries = typeSummaries;
    }

    /**
     * Set User Id information.
     *
     * @param userId User Id information.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this sequence in step with createFromParcel, since each value is read back by
        // position, not by name.
        dest.writeString(getDriveId());
        dest.writeString(getDriveProvider());
        dest.writeString(getDisplayName());
        dest.writeString(getRootObjectId());
        // Element order is complete sync, then allow same name. createFromParcel reads them as
        // bools[0] and bools[1].
        dest.writeBooleanArray(new boolean[] { getIsCompleteSync(), getIsAllowSameName() });
        dest.writeString(getUserId());
        // Last update is written before connect date, matching createFromParcel.
        dest.writeLong(getLastUpdateDateTimestamp());
        dest.writeLong(getConnectDateTimestamp());
        dest.writeParcelable(getStorage(), flags);
        dest.writeParcelable(getTypeSummaries(), flags);
        dest.writeParcelable(getLastLogin(), flags);
    }
}
