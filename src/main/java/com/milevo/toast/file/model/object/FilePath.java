/*
 * Holds a list of PathObject entries together with a nextObjectId string and a hasMore flag. Gson
 * maps the list from the key paths. Parcelling writes the list, the string and the flag in that
 * order for CREATOR to read back into a fresh instance.
 */
package com.milevo.toast.file.model.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FilePath implements Parcelable {
    /**
     * The JSON key is paths while the field and accessors use path; Gson leaves the list null when
     * the key is absent.
     */
    @SerializedName("paths")
    private List<PathObject> path;
    @SerializedName("nextObjectId")
    private String nextObjectId;
    @SerializedName("hasMore")
    private boolean hasMore;

    public static Parcelable.Creator<FilePath> getCreator() {
        return CREATOR;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public String getNextObjectId() {
        return nextObjectId;
    }

    public List<PathObject> getPath() {
        return path;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setNextObjectId(String nextObjectId) {
        this.nextObjectId = nextObjectId;
    }

    public void setPath(List<PathObject> path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes the size and then each element; a null list is recorded as -1,
        // readTypedList then adds nothing, and a null path comes back as an empty list.
        dest.writeTypedList(this.getPath());
        dest.writeString(this.getNextObjectId());
        // The flag is wrapped in a one-element array; readBooleanArray requires an array of the
        // same length, which is why booleans below has size 1.
        dest.writeBooleanArray(new boolean[]{this.getHasMore()});
    }

    public static final Parcelable.Creator<FilePath> CREATOR = new Parcelable.Creator<FilePath>() {
        @Override
        public FilePath createFromParcel(Parcel source) {
            FilePath filePath = new FilePath();

            // A fresh ArrayList is passed to readTypedList, which fills it in place using
            // PathObject.CREATOR for each element.
            ArrayList<PathObject> pathList = new ArrayList<>();
            source.readTypedList(pathList, PathObject.CREATOR);
            filePath.setPath(pathList);
            filePath.setNextObjectId(source.readString());

            boolean[] booleans = new boolean[1];
            source.readBooleanArray(booleans);
            filePath.setHasMore(booleans[0]);
            return filePath;
        }

        @Override
        public FilePath[] newArray(int size) {
            return new FilePath[size];
        }
    };
}
