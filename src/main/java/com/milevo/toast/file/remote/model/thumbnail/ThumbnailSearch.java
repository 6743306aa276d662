/*
 * Combines a SearchInfo naming an origin file, a status code and the Thumbnail found for it. Both
 * nested objects are written with writeParcelable, which records each object's class. CREATOR
 * reads them back with those classes' loaders, in the order searchInfo, status, thumbnail.
 */
package com.milevo.toast.file.remote.model.thumbnail;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ThumbnailSearch implements Parcelable {

    public static final Creator<ThumbnailSearch> CREATOR = new Creator<ThumbnailSearch>() {
        @Override
        public ThumbnailSearch createFromParcel(Parcel in) {
            ThumbnailSearch thumbnailSearch = new ThumbnailSearch();
            // Each nested object is read with its own class's loader so the Parcel can locate that
            // class's CREATOR.
            thumbnailSearch.setSearchInfo((SearchInfo)in.readParcelable(SearchInfo.class.getClassLoader()));
            thumbnailSearch.setStatus(in.readInt());
            thumbnailSearch.setThumbnail((Thumbnail)in.readParcelable(Thumbnail.class.getClassLoader()));
            return thumbnailSearch;
        }

        @Override
        public ThumbnailSearch[] newArray(int size) {
            return new ThumbnailSearch[size];
        }
    };

    @SerializedName("searchInfo")
    private SearchInfo searchInfo;

    /**
     * Boxed, so it may be null after parsing, but writeInt unboxes it, and a null status throws
     * NullPointerException when parceled.
     */
    @SerializedName("status")
    private Integer status;

    @SerializedName("thumbnail")
    private Thumbnail thumbnail;

    public ThumbnailSearch() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeParcelable(getSearchInfo(), flags);
        dest.writeInt(getStatus());
        dest.writeParcelable(getThumbnail(), flags);
    }

    public SearchInfo getSearchInfo() {
        return searchInfo;
    }

    public Integer getStatus() {
        return status;
    }

    public Thumbnail getThumbnail() {
        return thumbnail;
    }

    public void setSearchInfo(final SearchInfo searchInfo) {
        this.searchInfo = searchInfo;
    }

    public void setStatus(final Integer status) {
        this.status = status;
    }

    public void setThumbnail(final Thumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }

}
