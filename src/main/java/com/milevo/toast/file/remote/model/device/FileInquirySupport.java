/*
 * Lists which kinds of file request a device can answer: APK, audio, document, download folder,
 * photo and video. Each is a flag that starts false and maps to a Gson key of the same name. Only
 * setters come from Lombok, while the getters are written out and used by writeToParcel. Each flag
 * is parceled as its own one-element boolean array, and CREATOR reads six arrays back in the same
 * fixed order, so a new flag must be added at the same position on both sides.
 */
package com.milevo.toast.file.remote.model.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@NoArgsConstructor
public class FileInquirySupport implements Parcelable {
    public static final Creator<FileInquirySupport> CREATOR = new Creator<FileInquirySupport>() {
        @Override
        public FileInquirySupport createFromParcel(Parcel source) {
            FileInquirySupport support = new FileInquirySupport();
            // One buffer of length 1 is reused for all six reads; each readBooleanArray overwrites
            // slot 0, and its length must equal the written length of 1.
            boolean[] readBooleanBuf = new boolean[1];

            source.readBooleanArray(readBooleanBuf);
            support.setApk(readBooleanBuf[0]);

            source.readBooleanArray(readBooleanBuf);
            support.setAudio(readBooleanBuf[0]);

            source.readBooleanArray(readBooleanBuf);
            support.setDocument(readBooleanBuf[0]);

            source.readBooleanArray(readBooleanBuf);
            support.setDownloadFolder(readBooleanBuf[0]);

            source.readBooleanArray(readBooleanBuf);
            support.setPhoto(readBooleanBuf[0]);

            source.readBooleanArray(readBooleanBuf);
            support.setVideo(readBooleanBuf[0]);

            return support;
        }

        @Override
        public FileInquirySupport[] newArray(int size) {
            return new FileInquirySupport[size];
        }
    };

    /**
     * Android Package File (APK file) 요청에 대한 기능 지원 여부
     */
    @SerializedName("apk")
    private boolean apk = false;

    /**
     * 오디오 ,음원 파일 요청에 대한 기능 지원 여부
     */
    @SerializedName("audio")
    private boolean audio = false;

    /**
     * Document (Docx, Text, Excel, Power Point, PDF etc...) 요청에 대한 기능 지원 여부
     */
    @SerializedName("document")
    private boolean document = false;

    /**
     * Download Root Folder 요청에 대한 기능 지원 여부
     */
    @SerializedName("downloadFolder")
    private boolean downloadFolder = false;

    /**
     * 이미지 , 사진 파일 요청에 대한 기능 지원 여부
     */
    @SerializedName("photo")
    private boolean photo = false;

    /**
     * Video File 요청에 대한 기능 지원 여부
     */
    @SerializedName("video")
    private boolean video = false;

    public boolean getApk() {
        return apk;
    }

    public boolean getAudio() {
        return audio;
    }

    public boolean getDocument() {
        return document;
    }

    public boolean getDownloadFolder() {
        return downloadFolder;
    }

    public boolean getPhoto() {
        return photo;
    }

    public boolean getVideo() {
        return video;
    }

    @Override
    public String toString() {
        // Returns the JSON text that JsonUtil builds from this object.
        return JsonUtil.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is apk, audio, document, downloadFolder, photo, video, and it must match
        // the reads in CREATOR, or flags land in the wrong fields.
        dest.writeBooleanArray(new boolean[]{getApk()});
        dest.writeBooleanArray(new boolean[]{getAudio()});
        dest.writeBooleanArray(new boolean[]{getDocument()});
        dest.writeBooleanArray(new boolean[]{getDownloadFolder()});
        dest.writeBooleanArray(new boolean[]{getPhoto()});
        dest.writeBooleanArray(new boolean[]{getVideo()});
    }
}
