/*
 * Holds the metadata of one drive item, filled from JSON through the Gson @SerializedName keys,
 * and carries it between Android components as a Parcelable. Most members are plain accessors;
 * getDirectory and the FileObject overrides expose the same fields under the shared file-object
 * interface. writeToParcel and CREATOR.createFromParcel form one pair: they must write and read
 * the same fields in the same order, so a field added to one must be added at the same position in
 * the other. The hasTag flag is not part of that parcel order, so a parcel round trip leaves it
 * false.
 */
package com.milevo.toast.file.model.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.model.FileObject;
import com.milevo.toast.file.model.object.optional.DocumentInfo;
import com.milevo.toast.file.model.object.optional.DriveRootInfo;
import com.milevo.toast.file.model.object.optional.ImageInfo;
import com.milevo.toast.file.model.object.optional.Parent;
import com.milevo.toast.file.model.object.optional.RelatedUser;
import com.milevo.toast.file.model.object.optional.TagInfo;
import com.milevo.toast.file.model.object.optional.ThumbnailInfo;
import com.milevo.toast.file.model.share.ShareInfo;
import com.milevo.toast.file.network.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MetaObject extends FileObject implements Parcelable {

    /**
     * Exposes the static CREATOR through a method, for callers that take the creator from a call
     * rather than from the field.
     */
    public static Creator<MetaObject> getCreator() {
        return CREATOR;
    }

    @SerializedName("objectId")
    private String objectId;
    @SerializedName("driveId")
    private String driveId;
    @SerializedName("objectSize")
    private Long objectSize = 0L;
    @SerializedName("ownerId")
    private long ownerId = 0L;
    @SerializedName("objectName")
    private String objectName;
    @SerializedName("objectType")
    private String objectType;
    @SerializedName("metaDriveType")
    private String metaDriveType;
    @SerializedName("iconType")
    private String iconType;
    @SerializedName("createdTimestamp")
    private long createdTimestamp;
    @SerializedName("modifiedTimestamp")
    private long modifiedTimestamp;
    @SerializedName("uploadTimestamp")
    private long uploadTimestamp;
    @SerializedName("hash")
    private String hash;
    @SerializedName("isFolder")
    private boolean isFolder;
    @SerializedName("isTrashed")
    private boolean isTrashed;
    @SerializedName("bookmarked")
    private boolean bookmarked;
    @SerializedName("imageInfo")
    private ImageInfo imageInfo;
    /**
     * Starts as an empty ThumbnailInfo rather than null, so hasRequiredData fails on this field
     * only when JSON or setThumbnailInfo sets it to null.
     */
    @SerializedName("thumbnailInfo")
    private ThumbnailInfo thumbnailInfo = new ThumbnailInfo();
    @SerializedName("shareInfo")
    private ShareInfo shareInfo;
    @SerializedName("documentInfo")
    private DocumentInfo documentInfo;
    @SerializedName("parentInfos")
    private List<Parent> parentInfos;
    @SerializedName("driveInfo")
    private DriveRootInfo driveInfo;
    @SerializedName("relatedUsers")
    private List<RelatedUser> relatedUsers;
    @SerializedName("mimeType")
    private String mimeType;
    @SerializedName("tagInfos")
    private List<TagInfo> tagInfos;
    private boolean hasTag = false;

    public long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public boolean getHasTag() {
        return hasTag;
    }

    public String getHash() {
        return hash;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    /**
     * The object id serves as the FileObject key, so two items with the same objectId share a key.
     */
    @Override
    public String getKey() {
        return objectId;
    }

    @Override
    public String getObjectName() {
        return objectName;
    }

    @Override
    public Long getObjectSize() {
        return objectSize;
    }

    @Override
    public Long getModifiedTimestamp() {
        // The primitive field is boxed on return, so this never returns null.
        return modifiedTimestamp;
    }

    public String getDriveId() {
        return driveId;
    }

    @Override
    public String getDirectory() {
        // Uses the first entry of parentInfos as the containing folder; with no parents, or an
        // empty list, the directory name is the empty string.
        Parent parent = MetaObjectConfig.getParent(this);
        return parent == null ? "" : parent.getObjectName();
    }

    @Override
    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    @Override
    public void setFolder(Boolean folder) {
        isFolder = folder;
    }

    @Override
    public boolean isBookmarked() {
        return bookmarked;
    }

    @Override
    public Boolean isFolder() {
        return isFolder;
    }

    public boolean isTrashed() {
        return isTrashed;
    }

    public void setDriveId(String driveId) {
        this.driveId = driveId;
    }

    public void setObjectSize(long size) {
        objectSize = size;
    }

    @Override
    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getIconType() {
        return iconType;
    }

    public void setIconType(String iconType) {
        this.iconType = iconType;
    }

    public long getUploadTimestamp() {
        return uploadTimestamp;
    }

    public void setUploadTimestamp(long uploadTimestamp) {
        this.uploadTimestamp = uploadTimestamp;
    }

    /**
     * Calls have no effect here; thumbnail data lives only in thumbnailInfo.
     */
    @Override
    public void setThumbnailUrl(String thumbnailUrl) {
    }

    public String getObjectSizeHumanReadable() {
        return StringUtils.formatFileSize(objectSize);
    }

    /**
     * The pattern uses the default locale and the default time zone as read when the class loads,
     * and both formatter and calendar are shared by every instance.
     */
    private static final SimpleDateFormat HEADER_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private static final GregorianCalendar defaultCalendar = new GregorianCalendar(TimeZone.getDefault());

    /**
     * Converts uploadTimestamp, taken as epoch milliseconds, to a calendar date in the default
     * zone; for example 86399999 gives "1970-01-01" in UTC but "1970-01-02" in a UTC+9 zone.
     */
    public String getUploadTimeYmd() {
        // This is the shared static calendar, not a copy, so each call overwrites its time before
        // formatting.
        GregorianCalendar cal = defaultCalendar;
        cal.setTimeInMillis(uploadTimestamp);

        return HEADER_FORMAT.format(cal.getTime());
    }

    /**
     * Tells whether the fields needed to show the item are present; of the five fields checked,
     * only objectSize and thumbnailInfo can be non-null before any JSON or setter touches them.
     */
    public boolean hasRequiredData() {
        return objectId != null
                && thumbnailInfo != null
                && iconType != null
                && objectName != null
                && objectSize != null;
    }

    public void setCreatedTimestamp(long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public void setModifiedTimestamp(long modifiedTimestamp) {
        this.modifiedTimestamp = modifiedTimestamp;
    }

    public void setTrashed(boolean isTrashed) {
        this.isTrashed = isTrashed;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public ThumbnailInfo getThumbnailInfo() {
        return thumbnailInfo;
    }

    public void setThumbnailInfo(ThumbnailInfo thumbnailInfo) {
        this.thumbnailInfo = thumbnailInfo;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public DocumentInfo getDocumentInfo() {
        return documentInfo;
    }

    public void setDocumentInfo(DocumentInfo documentInfo) {
        this.documentInfo = documentInfo;
    }

    public List<Parent> getParentInfos() {
        return parentInfos;
    }

    public void setParentInfos(List<Parent> parentInfos) {
        this.parentInfos = parentInfos;
    }

    public DriveRootInfo getDriveInfo() {
        return driveInfo;
    }

    public void setDriveInfo(DriveRootInfo driveInfo) {
        this.driveInfo = driveInfo;
    }

    public void setHasTag(boolean hasTag) {
        this.hasTag = hasTag;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getMetaDriveType() {
        return metaDriveType;
    }

    public void setMetaDriveType(String metaDriveType) {
        this.metaDriveType = metaDriveType;
    }

    public List<RelatedUser> getRelatedUsers() {
        return relatedUsers;
    }

    public void setRelatedUsers(List<RelatedUser> relatedUsers) {
        this.relatedUsers = relatedUsers;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public List<TagInfo> getTagInfos() {
        return tagInfos;
    }

    public void setTagInfos(List<TagInfo> tagInfos) {
        this.tagInfos = tagInfos;
    }

    /**
     * Rebuilds an object in exactly the order writeToParcel uses: twelve scalar fields, a
     * three-flag array, four parcelables, the parent list, the drive info, the related-user list,
     * the mime type and the tag list.
     */
    public static final Parcelable.Creator<MetaObject> CREATOR
            = new Parcelable.Creator<MetaObject>() {
        @Override
        public MetaObject createFromParcel(final Parcel in) {

            // Starts from the no-argument constructor, so hasTag stays false because the parcel
            // does not carry it.
            MetaObject object = new MetaObject();

            object.setObjectId(in.readString());
            object.setDriveId(in.readString());
            // The long read here is boxed by setObjectSize, so a parceled object never has a null
            // objectSize.
            object.setObjectSize(in.readLong());
            object.setOwnerId(in.readLong());
            object.setObjectName(in.readString());
            object.setObjectType(in.readString());
            object.setMetaDriveType(in.readString());
            object.setIconType(in.readString());
            object.setCreatedTimestamp(in.readLong());
            object.setModifiedTimestamp(in.readLong());
            object.setUploadTimestamp(in.readLong());
            object.setHash(in.readString());

            // The length must equal the three flags written by writeToParcel, because
            // readBooleanArray expects the incoming array to have the same length.
            boolean[] values = new boolean[3];
            in.readBooleanArray(values);
            // Index order is folder, trashed, bookmarked, matching the array built in
            // writeToParcel.
            object.setFolder(values[0]);
            object.setTrashed(values[1]);
            object.setBookmarked(values[2]);

            object.setImageInfo(in.readParcelable(ImageInfo.class.getClassLoader()));
            object.setThumbnailInfo(in.readParcelable(ThumbnailInfo.class.getClassLoader()));
            object.setShareInfo(in.readParcelable(ShareInfo.class.getClassLoader()));
            object.setDocumentInfo(in.readParcelable(DocumentInfo.class.getClassLoader()));

            // Each list is read into a fresh ArrayList, so after unparceling parentInfos,
            // relatedUsers and tagInfos are never null, even if the writer held null.
            List<Parent> parents = new ArrayList<>();
            in.readList(parents, Parent.class.getClassLoader());
            object.setParentInfos(parents);

            object.setDriveInfo(in.readParcelable(DriveRootInfo.class.getClassLoader()));

            List<RelatedUser> relatedUsers = new ArrayList<>();
            in.readList(relatedUsers, RelatedUser.class.getClassLoader());
            object.setRelatedUsers(relatedUsers);

            object.setMimeType(in.readString());

            List<TagInfo> tagInfos = new ArrayList<>();
            in.readList(tagInfos, TagInfo.class.getClassLoader());
            object.setTagInfos(tagInfos);

            return object;
        }

        @Override
        public MetaObject[] newArray(final int size) {
            return new MetaObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {

        parcel.writeString(getObjectId());
        parcel.writeString(getDriveId());
        // getObjectSize returns a Long that is unboxed for writeLong, so objectSize must be
        // non-null at this point.
        parcel.writeLong(getObjectSize());
        parcel.writeLong(getOwnerId());
        parcel.writeString(getObjectName());
        parcel.writeString(getObjectType());
        parcel.writeString(getMetaDriveType());
        parcel.writeString(getIconType());
        parcel.writeLong(getCreatedTimestamp());
        parcel.writeLong(getModifiedTimestamp());
        parcel.writeLong(getUploadTimestamp());
        parcel.writeString(getHash());

        // The three flags travel as one array in the order folder, trashed, bookmarked.
        boolean[] values = new boolean[] {
                isFolder(),
                isTrashed(),
                isBookmarked()
        };
        parcel.writeBooleanArray(values);

        parcel.writeParcelable(getImageInfo(), i);
        parcel.writeParcelable(getThumbnailInfo(), i);
        parcel.writeParcelable(getShareInfo(), i);
        parcel.writeParcelable(getDocumentInfo(), i);
        // writeList writes elements by value type, so the list elements must be types that Parcel
        // can write; the reader restores them with the Parent class loader.
        parcel.writeList(getParentInfos());
        parcel.writeParcelable(getDriveInfo(), i);
        parcel.writeList(getRelatedUsers());
        parcel.writeString(getMimeType());
        parcel.writeList(getTagInfos());
    }

    @Override
    public String toString() {
        // The string form is the object's JSON produced by JsonUtil, not a short summary.
        return JsonUtil.toJson(this);
    }

}
