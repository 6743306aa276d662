/*
 * Carries a single play URL, filled from JSON and passed between Android components as a
 * Parcelable holding one string.
 */
package com.milevo.toast.file.model.object.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VideoPlay implements Parcelable {

  @SerializedName("playUrl")
  private String playUrl;

  public VideoPlay() {

  }

  public String getPlayUrl() {
    return playUrl;
  }

  public void setPlayUrl(String playUrl) {
    this.playUrl = playUrl;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This is the only value in the parcel; the constructor below reads it back, and a null URL
    // stays null.
    dest.writeString(this.playUrl);
  }

  protected VideoPlay(Parcel in) {
    this.playUrl = in.readString();
  }

  public static final Creator<VideoPlay> CREATOR = new Creator<VideoPlay>() {
    @Override
    public VideoPlay createFromParcel(Parcel source) {
      return new VideoPlay(source);
    }

    @Override
    public VideoPlay[] newArray(int size) {
      return new VideoPlay[size];
    }
  };
}
