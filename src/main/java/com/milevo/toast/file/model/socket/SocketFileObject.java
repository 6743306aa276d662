package com.milevo.toast.file.model.socket;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.model.FileObject;

import java.util.Objects;

/**
 * Represents one file or folder listed from a remote connection, tagged with the key of the
 * connection setting it came from. It is shown through the FileObject interface and passed between
 * Android components as a Parcelable. Equality and hashing combine the connection key with path,
 * size, time, folder flag and owner. Bookmarks and thumbnails are not supported, so their setters
 * do nothing.
 */
public class SocketFileObject extends FileObject implements Parcelable {

  /**
   * Starts as "" until set, though the setters and parcel reads can store null.
   */
  @SerializedName("objectName")
  private String objectName = "";
  @SerializedName("filepath")
  private String filepath = "";
  @SerializedName("directory")
  private String directory = "";
  @SerializedName("owner")
  private String owner = "";
  @SerializedName("iconType")
  private String iconType;
  @SerializedName("objectSize")
  private long objectSize;
  @SerializedName("isFolder")
  private boolean isFolder;
  @SerializedName("modifiedTimestamp")
  private long modifiedTimestamp;
  /**
   * Primary key of the SocketClientSettingRealm record this entry was listed from.
   */
  @SerializedName("socketClientKey")
  private String socketClientKey;

  public SocketFileObject() {

  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    // FileObject's own equality must also hold.
    if (!super.equals(o)) {
      return false;
    }

    SocketFileObject that = (SocketFileObject) o;

    if (isFolder != that.isFolder) {
      return false;
    }

    if (objectSize != that.objectSize) {
      return false;
    }

    if (modifiedTimestamp != that.modifiedTimestamp) {
      return false;
    }

    // socketClientKey and filepath are compared by calling equals on this side, so both must be
    // non-null here. objectName, directory and iconType are never compared.
    if (!socketClientKey.equals(that.socketClientKey)) {
      return false;
    }

    if (!filepath.equals(that.filepath)) {
      return false;
    }

    return Objects.equals(owner, that.owner);
  }

  @Override
  public String getDirectory() {
    return directory;
  }

  public String getFilepath() {
    return filepath;
  }

  public String getIconType() {
    return iconType;
  }

  /**
   * The full path serves as the key, e.g. "/pub/a.txt".
   */
  @Override
  public String getKey() {
    return this.filepath;
  }

  @Override
  public Long getModifiedTimestamp() {
    return modifiedTimestamp;
  }

  @Override
  public String getObjectName() {
    return objectName;
  }

  @Override
  public Long getObjectSize() {
    return objectSize;
  }

  public String getOwner() {
    return owner;
  }

  public String getSocketClientKey() {
    return socketClientKey;
  }

  @Override
  public int hashCode() {
    // Uses exactly the subclass fields that equals compares, so equal objects get equal hashes.
    int result = socketClientKey != null ? socketClientKey.hashCode() : 0;
    result = 31 * result + (isFolder ? 1 : 0);
    result = 31 * result + (filepath != null ? filepath.hashCode() : 0);
    // Folds the 64-bit value into 32 bits by XOR-ing its halves: a size of 4294967297 (2^32 + 1)
    // gives 1 ^ 1 = 0.
    result = 31 * result + (int) (objectSize ^ (objectSize >>> 32));
    result = 31 * result + (int) (modifiedTimestamp ^ (modifiedTimestamp >>> 32));
    result = 31 * result + (owner != null ? owner.hashCode() : 0);

    return result;
  }

  @Override
  public Boolean isFolder() {
    return isFolder;
  }

  public void setDirectory(String directory) {
    this.directory = directory;
  }

  public void setFilepath(String filepath) {
    this.filepath = filepath;
  }

  /**
   * The argument is unboxed, so passing null throws NullPointerException.
   */
  @Override
  public void setFolder(Boolean isFolder) {
    this.isFolder = isFolder;
  }

  public void setIconType(String iconType) {
    this.iconType = iconType;
  }

  public void setModifiedTimestamp(long modifiedTimestamp) {
    this.modifiedTimestamp = modifiedTimestamp;
  }

  @Override
  public void setObjectName(String objectName) {
    this.objectName = objectName;
  }

  public void setObjectSize(long objectSize) {
    this.objectSize = objectSize;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  public void setSocketClientKey(String socketClientKey) {
    this.socketClientKey = socketClientKey;
  }

  @NonNull
  @Override
  public String toString() {
    return StringUtils.concat(this.socketClientKey, ">", this.filepath);
  }

  /* Bookmark feature is not available. */
  @Override
  public boolean isBookmarked() {
    return false;
  }

  @Override
  public void setBookmarked(boolean isBookmarked) {
    // Do nothing.
  }

  @Override
  public void setThumbnailUrl(String thumbnailUrl) {
    // Do nothing.
  }

  /**
   * Required by Parcelable; it rebuilds an entry through the protected Parcel constructor.
   */
  public static final Parcelable.Creator<SocketFileObject> CREATOR = new Parcelable.Creator<SocketFileObject>() {
    @Override
    public SocketFileObject createFromParcel(Parcel source) {
      return new SocketFileObject(source);
    }

    @Override
    public SocketFileObject[] newArray(int size) {
      return new SocketFileObject[size];
    }
  };

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags apply.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // SocketFileObject(Parcel) must read in exactly this order. A new field has to be added at the
    // same position in both methods.
    dest.writeString(socketClientKey);
    // The boolean travels as one byte, 1 or 0.
    dest.writeByte((byte) (isFolder ? 1 : 0));
    dest.writeString(objectName);
    dest.writeString(filepath);
    dest.writeString(directory);
    dest.writeLong(objectSize);
    dest.writeLong(modifiedTimestamp);
    dest.writeString(owner);
    dest.writeString(iconType);
  }

  /**
   * Reads the fields in the order writeToParcel wrote them. Any nonzero folder byte counts as
   * true.
   */
  protected SocketFileObject(Parcel in) {
    socketClientKey = in.readString();
    isFolder = in.readByte() != 0;
    objectName = in.readString();
    filepath = in.readString();
    directory = in.readString();
    objectSize = in.readLong();
    modifiedTimestamp = in.readLong();
    owner = in.readString();
    iconType = in.readString();
  }
}
