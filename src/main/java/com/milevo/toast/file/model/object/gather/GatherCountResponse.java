/*
 * Wraps the list of DriveGatherCount entries found under the JSON key gathers and makes it
 * Parcelable. The list goes into the parcel with writeList and comes back through readList into a
 * fresh ArrayList, using the DriveGatherCount class loader so each element can be rebuilt through
 * its own CREATOR.
 */
package com.milevo.toast.file.model.object.gather;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GatherCountResponse implements Parcelable {
    @SerializedName("gathers")
    List<DriveGatherCount> gathers;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(getGathers());
    }

    public static final Creator<GatherCountResponse> CREATOR = new Creator<GatherCountResponse>() {
        @Override
        public GatherCountResponse createFromParcel(Parcel source) {
            GatherCountResponse result = new GatherCountResponse();
            List<DriveGatherCount> list = new ArrayList<>();
            // readList appends to the list it is given, so a new empty list is passed and then
            // stored; the class loader lets the parcel find DriveGatherCount's CREATOR.
            source.readList(list, DriveGatherCount.class.getClassLoader());
            result.setGathers(list);
            return result;
        }

        @Override
        public GatherCountResponse[] newArray(int size) {
            return new GatherCountResponse[size];
        }
    };
    public static Creator<GatherCountResponse> getCreator() {
        return CREATOR;
    }

    public List<DriveGatherCount> getGathers() {
        return gathers;
    }

    public void setGathers(List<DriveGatherCount> gathers) {
        this.gathers = gathers;
    }
}
