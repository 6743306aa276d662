/*
 * Holds the description of one connected drive, which Gson fills from and writes to JSON by the
 * serialized names below and Android passes between components as a Parcel. writeToParcel and the
 * Parcel constructor exchange all eleven fields in one fixed order, so both must change together.
 * toJsonString builds a smaller JSON object by hand from seven of the fields, while toString hands
 * the whole object to JsonUtil.
 */
package com.milevo.toast.file.model.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

public class MetaDrive implements Parcelable {
    /**
     * Rebuilds instances through the protected Parcel constructor, which reads the fields in the
     * order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<MetaDrive> CREATOR = new Parcelable.Creator<MetaDrive>() {
        @Override public MetaDrive createFromParcel(Parcel source) {
            return new MetaDrive(source);
        }

        @Override public MetaDrive[] newArray(int size) {
            return new MetaDrive[size];
        }
    };

    /**
     * The string fields start as empty strings, so a freshly constructed object returns "" rather
     * than null, though setters and Parcel reads can still store null.
     */
    @SerializedName("driveId")
    private String driveId = "";

    @SerializedName("driveProvider")
    private String driveProvider = "";

    @SerializedName("displayName")
    private String displayName = "";

    @SerializedName("rootObjectId")
    private String rootObjectId = "";

    @SerializedName("userId")
    private String userId = "";

    /**
     * Zero until set; unlike lastUpdateDateTimestamp it gets no time-based default.
     */
    @SerializedName("connectDateTimestamp")
    private long connectDateTimestamp = 0;

    /**
     * Initialised to the wall-clock time in milliseconds when the object is created, so a fresh
     * instance reads as just updated until a setter replaces it.
     */
    @SerializedName("lastUpdateDateTimestamp")
    private long lastUpdateDateTimestamp = System.currentTimeMillis();

    @SerializedName("isCompleteSync")
    private boolean isCompleteSync = false;

    @SerializedName("isAllowSameName")
    private boolean isAllowSameName = false;

    @SerializedName("isNew")
    private boolean isNew = false;

    @SerializedName("canNotAccess")
    private boolean canNotAccess = false;

    /**
     * gets CREATOR
     *
     * @return CREATOR
     */
    public static Parcelable.Creator<MetaDrive> getCreator() {
        return CREATOR;
    }

    /**
     * gets canNotAccess
     *
     * @return canNotAccess
     */
    public boolean canNotAccess() {
        return canNotAccess;
    }

    /**
     * gets connectDateTimestamp
     *
     * @return connectDateTimestamp
     */
    public long getConnectDateTimestamp() {
        return connectDateTimestamp;
    }

    /**
     * gets displayName
     *
     * @return displayName
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * gets driveId
     *
     * @return driveId
     */
    public String getDriveId() {
        return driveId;
    }

    /**
     * gets driveProvider
     *
     * @return driveProvider
     */
    public String getDriveProvider() {
        return driveProvider;
    }

    /**
     * gets isCompleteSync
     *
     * @return isCompleteSync
     */
    public boolean getIsCompleteSync() {
        return isCompleteSync;
    }

    /**
     * gets isNew
     *
     * @return isNew
     */
    public boolean getIsNew() {
        return isNew;
    }

    /**
     * gets lastUpdateDateTimestamp
     *
     * @return lastUpdateDateTimestamp
     */
    public long getLastUpdateDateTimestamp() {
        return lastUpdateDateTimestamp;
    }

    /**
     * gets rootObjectId
     *
     * @return rootObjectId
     */
    public String getRootObjectId() {
        return rootObjectId;
    }

    /**
     * gets userId
     *
     * @return userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * gets isAllowSameName
     *
     * @return isAllowSameName
     */
    public boolean isAllowSameName() {
        return isAllowSameName;
    }

    /**
     * sets canNotAccess
     *
     * @param canNotAccess canNotAccess
     */
    public void setCanNotAccess(boolean canNotAccess) {
        this.canNotAccess = canNotAccess;
    }

    /**
     * sets connectDateTimestamp
     *
     * @param connectDateTimestamp connectDateTimestamp
     */
    public void setConnectDateTimestamp(long connectDateTimestamp) {
        this.connectDateTimestamp = connectDateTimestamp;
    }

    /**
     * sets displayName
     *
     * @param displayName displayName
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * sets driveId
     *
     * @param driveId driveId
     */
    public void setDriveId(String driveId) {
        this.driveId = driveId;
    }

    /**
     * sets driveProvider
     *
     * @param driveProvider driveProvider
     */
    public void setDriveProvider(String driveProvider) {
        this.driveProvider = driveProvider;
    }

    /**
     * sets isAllowSameName
     *
     * @param isAllowSameName isAllowSameName
     */
    public void setIsAllowSameName(boolean isAllowSameName) {
        this.isAllowSameName = isAllowSameName;
    }

    /**
     * sets isCompleteSync
     *
     * @param isCompleteSync isCompleteSync
     */
    public void setIsCompleteSync(boolean isCompleteSync) {
        this.isCompleteSync = isCompleteSync;
    }

    /**
     * sets isNew
     *
     * @param isNew isNew
     */
    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * sets lastUpdateDateTimestamp
     *
     * @param mlastUpdateDateTimestamp mlastUpdateDateTimestamp
     */
    public void setLastUpdateDateTimestamp(long mlastUpdateDateTimestamp) {
        this.lastUpdateDateTimestamp = mlastUpdateDateTimestamp;
    }

    /**
     * sets rootObjectId
     *
     * @param rootObjectId rootObjectId
     */
    public void setRootObjectId(String rootObjectId) {
        this.rootObjectId = rootObjectId;
    }

    /**
     * sets userId
     *
     * @param userId userId
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * returns json
     *
     * @return json
     */
    public String toJsonString() {
        // Builds the JSON by hand with seven fields in a fixed order, leaving out
        // lastUpdateDateTimestamp, isAllowSameName, isNew and canNotAccess. Strings pass through
        // quote for escaping, while the boolean and the long are appended raw. Example: driveId
        // "d1", connectDateTimestamp 5 and other defaults give
        // {"driveId":"d1","driveProvider":"","displayName":"","rootObjectId":"","isCompleteSync":false,"userId":"","connectDateTimestamp":5}.
        StringBuilder metaDrive = new StringBuilder();
        metaDrive.append("{");
        metaDrive.append("\"driveId\":" + quote(driveId) + ",");
        metaDrive.append("\"driveProvider\":" + quote(driveProvider) + ",");
        metaDrive.append("\"displayName\":" + quote(displayName) + ",");
        metaDrive.append("\"rootObjectId\":" + quote(rootObjectId) + ",");
        metaDrive.append("\"isCompleteSync\":" + isCompleteSync + ",");
        metaDrive.append("\"userId\":" + quote(userId) + ",");
        // Last member, so no comma is appended before the closing brace.
        metaDrive.append("\"connectDateTimestamp\":" + connectDateTimestamp);
        metaDrive.append("}");
        return metaDrive.toString();
    }

    /**
     * Serialises a single string with Gson, which adds the surrounding quotes and escapes quotes,
     * backslashes and control characters, so a display name such as a"b still yields valid JSON.
     */
    private static String quote(String value) {
        return new Gson().toJson(value);
    }

    @Override public String toString() {
        return JsonUtil.toJson(this);
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * This sequence is the Parcel layout; the Parcel constructor reads exactly the same sequence
     * back. Each boolean takes one byte, 1 for true and 0 for false.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.driveId);
        dest.writeString(this.driveProvider);
        dest.writeString(this.displayName);
        dest.writeString(this.rootObjectId);
        dest.writeString(this.userId);
        dest.writeLong(this.connectDateTimestamp);
        dest.writeLong(this.lastUpdateDateTimestamp);
        dest.writeByte(this.isCompleteSync ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAllowSameName ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canNotAccess ? (byte) 1 : (byte) 0);
    }

    /**
     * Used for direct creation and leaves every field at the initialiser defaults above.
     */
    public MetaDrive() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value into the wrong field. Each byte becomes a boolean by testing for non-zero.
     */
    protected MetaDrive(Parcel in) {
        this.driveId = in.readString();
        this.driveProvider = in.readString();
        this.displayName = in.readString();
        this.rootObjectId = in.readString();
        this.userId = in.readString();
        this.connectDateTimestamp = in.readLong();
        this.lastUpdateDateTimestamp = in.readLong();
        this.isCompleteSync = in.readByte() != 0;
        this.isAllowSameName = in.readByte() != 0;
        this.isNew = in.readByte() != 0;
        this.canNotAccess = in.readByte() != 0;
    }
}
