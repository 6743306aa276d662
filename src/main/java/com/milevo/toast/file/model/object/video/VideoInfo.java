/*
 * Holds video limits read from JSON through the Gson field names and carries them between Android
 * components as a Parcelable. The parcel constructor reads values in the exact order that
 * writeToParcel writes them, so the two must be changed together.
 */
package com.milevo.toast.file.model.object.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class VideoInfo implements Parcelable {

  @SerializedName("maxEncodeFileSize")
  private long maxEncodeFileSize;

  @SerializedName("playableStatus")
  private String playableStatus;

  @SerializedName("validFileExtensionArray")
  private ArrayList<String> validFileExtensionArray;

  /**
   * Left empty so Gson and other callers can build an instance; the fields start at 0 or null
   * until they are set.
   */
  public VideoInfo() {

  }

  public long getMaxEncodeFileSize() {
    return maxEncodeFileSize;
  }

  public String getPlayableStatus() {
    return playableStatus;
  }

  public ArrayList<String> getValidFileExtensionArray() {
    return validFileExtensionArray;
  }

  public void setMaxEncodeFileSize(long maxEncodeFileSize) {
    this.maxEncodeFileSize = maxEncodeFileSize;
  }

  public void setPlayableStatus(String playableStatus) {
    this.playableStatus = playableStatus;
  }

  public void setValidFileExtensionArray(
      ArrayList<String> validFileExtensionArray) {
    this.validFileExtensionArray = validFileExtensionArray;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The parcel order is size, extension list, then status, which differs from the order the
    // fields are declared in; only this order matters to the reader below.
    dest.writeLong(this.maxEncodeFileSize);
    dest.writeStringList(this.validFileExtensionArray);
    dest.writeString(this.playableStatus);
  }

  protected VideoInfo(Parcel in) {
    this.maxEncodeFileSize = in.readLong();
    // A null list written above comes back as null, not as an empty list.
    this.validFileExtensionArray = in.createStringArrayList();
    this.playableStatus = in.readString();
  }

  public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
    @Override
    public VideoInfo createFromParcel(Parcel source) {
      return new VideoInfo(source);
    }

    @Override
    public VideoInfo[] newArray(int size) {
      return new VideoInfo[size];
    }
  };
}
