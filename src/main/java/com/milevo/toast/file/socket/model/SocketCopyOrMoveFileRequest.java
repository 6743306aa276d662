/*
 * Holds a copy-or-move request: a destination and a list of socket file objects. Gson reads it
 * from JSON through the names "destination" and "list", and toJsonString writes it back the same
 * way. It can also pass through an Android Parcel: writeToParcel writes the destination string and
 * then the list, and CREATOR reads them back in that same order.
 */
package com.milevo.toast.file.socket.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.model.socket.SocketFileObject;

import java.util.ArrayList;
import java.util.List;

public class SocketCopyOrMoveFileRequest implements Parcelable {

    @SerializedName("destination")
    private String destination;
    @SerializedName("list")
    private List<SocketFileObject> fileList;

    /**
     * Static access to the same CREATOR instance that the Parcelable framework uses.
     */
    public static Parcelable.Creator<SocketCopyOrMoveFileRequest> getCreator() {
        return CREATOR;
    }

    public String getDestination() {
        return destination;
    }

    public List<SocketFileObject> getFileList() {
        return fileList;
    }

    /**
     * True only when both fields are set; an empty list still counts as present.
     */
    public boolean hasRequiredData() {
        return (destination != null && fileList != null);
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setFileList(List<SocketFileObject> fileList) {
        this.fileList = fileList;
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }

    /*
     * Parcelable Implements
     */
    public static final Parcelable.Creator<SocketCopyOrMoveFileRequest> CREATOR  = new Parcelable.Creator<SocketCopyOrMoveFileRequest>() {

        @Override
        public SocketCopyOrMoveFileRequest createFromParcel(Parcel source) {

            SocketCopyOrMoveFileRequest data = new SocketCopyOrMoveFileRequest();
            data.setDestination(source.readString());

            List<SocketFileObject> list = new ArrayList<>();
            // The list is read into a fresh ArrayList using the SocketFileObject class loader so
            // its elements can be rebuilt. The read order must match writeToParcel: string first,
            // then list.
            source.readList(list, SocketFileObject.class.getClassLoader());
            data.setFileList(list);

            return data;
        }

        @Override
        public SocketCopyOrMoveFileRequest[] newArray(int size) {
            return new SocketCopyOrMoveFileRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getDestination());
        dest.writeList(getFileList());
    }
}
