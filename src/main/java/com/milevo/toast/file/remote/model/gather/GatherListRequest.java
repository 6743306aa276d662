/*
 * Describes one page request for a gathered file list, sent as JSON and passed between Android
 * components as a Parcel. Paging can use an offset and limit pair or a next-page token. A fresh
 * instance asks for 100 items from offset 0, sorted by the first configured remote sort order.
 * CREATOR must read the five fields in the order writeToParcel writes them: offset, limit, order,
 * nextPageToken, documentType. Adding a field therefore means changing both in step.
 */
package com.milevo.toast.file.remote.model.gather;

import android.os.Parcel;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.application.SortConfig;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.remote.model.IPayload;

public class GatherListRequest implements IPayload {

    /**
     * Rebuilds a request by reading each value in exactly the order writeToParcel wrote it; a
     * mismatch would shift every later value into the wrong field.
     */
    public static final Creator<GatherListRequest> CREATOR = new Creator<GatherListRequest>() {
        @Override
        public GatherListRequest createFromParcel(Parcel in) {
            GatherListRequest listRequest = new GatherListRequest();
            listRequest.setOffset(in.readInt());
            listRequest.setLimit(in.readInt());
            listRequest.setOrder(in.readString());
            listRequest.setNextPageToken(in.readString());
            listRequest.setDocumentType(in.readString());
            return listRequest;
        }

        @Override
        public GatherListRequest[] newArray(int size) {
            return new GatherListRequest[size];
        }
    };

    /**
     * Starts at 0, so a new request begins at the first item.
     */
    @SerializedName("offset")
    private Integer offset = 0;

    /**
     * Page size, defaulting to 100 items.
     */
    @SerializedName("limit")
    private Integer limit = 100;

    /**
     * Defaults to the first entry of SortConfig.REMOTE_FILE_SORT_ORDERS, so reordering that array
     * changes the default sort of every new request.
     */
    @SerializedName("order")
    private String order = SortConfig.REMOTE_FILE_SORT_ORDERS[0];

    @SerializedName("nextPageToken")
    private String nextPageToken;

    /**
     * May stay null; writeString accepts null, so an absent document type survives the parcel
     * round trip as null.
     */
    @Nullable
    @SerializedName("documentType")
    private String documentType;

    public GatherListRequest() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeInt unboxes offset and limit, so setting either to null makes parceling throw a
     * NullPointerException; the three string fields may be null.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(getOffset());
        dest.writeInt(getLimit());
        dest.writeString(getOrder());
        dest.writeString(getNextPageToken());
        dest.writeString(getDocumentType());
    }

    @Nullable
    public String getDocumentType() {
        return documentType;
    }

    public Integer getLimit() {
        return limit;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public Integer getOffset() {
        return offset;
    }

    public String getOrder() {
        return order;
    }

    public void setDocumentType(final String documentType) {
        this.documentType = documentType;
    }

    public void setLimit(final Integer limit) {
        this.limit = limit;
    }

    public void setNextPageToken(final String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public void setOffset(final Integer offset) {
        this.offset = offset;
    }

    public void setOrder(final String order) {
        this.order = order;
    }

    /**
     * Returns the JSON form produced by JsonUtil instead of the default identity string.
     */
    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

}
