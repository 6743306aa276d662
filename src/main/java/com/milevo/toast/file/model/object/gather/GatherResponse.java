/*
 * Models one page of a gather listing: a cursor, a has-more flag, a list of MetaObject entries and
 * a total count, filled by Gson and passed around as a Parcelable. writeToParcel and CREATOR must
 * stay in step: string, one-element boolean array, typed list, then long. MetaObject.CREATOR has
 * to read exactly what each element wrote.
 */
package com.milevo.toast.file.model.object.gather;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.model.object.MetaObject;

import java.util.ArrayList;
import java.util.List;

public class GatherResponse implements Parcelable {
    @SerializedName("lastCursor")
    private String lastCursor;

    @SerializedName("hasMore")
    private boolean hasMore;

    @SerializedName("list")
    private List<MetaObject> list;

    /**
     * Stays 0 when the JSON has no totalCount key, since Gson leaves absent fields at their
     * initial value.
     */
    @SerializedName("totalCount")
    private long totalCount = 0;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getLastCursor());
        // The flag travels as a one-element array, so the reader must allocate a matching array of
        // length 1.
        dest.writeBooleanArray(new boolean[]{getHasMore()});
        dest.writeTypedList(getList());
        dest.writeLong(getTotalCount());
    }

    public static final Creator<GatherResponse> CREATOR = new Creator<GatherResponse>() {
        @Override
        public GatherResponse createFromParcel(Parcel source) {
            GatherResponse result = new GatherResponse();
            result.setLastCursor(source.readString());
            boolean[] hasMore = new boolean[1];
            // readBooleanArray fills the array it is given and expects that array's length to
            // match the written length of 1.
            source.readBooleanArray(hasMore);
            result.setHasMore(hasMore[0]);
            List<MetaObject> list = new ArrayList<>();
            source.readTypedList(list, MetaObject.CREATOR);
            result.setList(list);
            result.setTotalCount(source.readLong());
            return result;
        }

        @Override
        public GatherResponse[] newArray(int size) {
            return new GatherResponse[size];
        }
    };
    public static Creator<GatherResponse> getCreator() {
        return CREATOR;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public String getLastCursor() {
        return lastCursor;
    }

    public List<MetaObject> getList() {
        return list;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setLastCursor(String lastCursor) {
        this.lastCursor = lastCursor;
    }

    public void setList(List<MetaObject> list) {
        this.list = list;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }
}
