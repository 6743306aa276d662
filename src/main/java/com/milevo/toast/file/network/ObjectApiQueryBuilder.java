/*
 * Builds the query string for object API calls from conditions, sort orders, include groups, a
 * limit and a page token collected by chained builder calls. Conditions are joined with ' and '
 * and url-encoded together as q; order entries and include groups are joined with an encoded
 * comma. The where methods silently skip empty values, so optional filters can be chained. The
 * enums supply the key text: QueryKey and OrderKey hold explicit strings, IncludeKey uses its
 * lowercased name.
 */
package com.milevo.toast.file.network;

import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.StringRes;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.util.UrlCodecUtils;

import java.util.ArrayList;
import java.util.List;

public class ObjectApiQueryBuilder {
    /**
     * Placed between order entries and between include groups; commas inside one include group
     * stay raw, and in-list commas are encoded later with the whole q value.
     */
    private final static String separator = UrlCodecUtils.urlEncode(",");
    private final List<String> conditions;
    private final List<String> includes;
    private final List<String> orders;
    /**
     * -1 means no limit parameter is emitted; setLimit(0) still emits limit=0.
     */
    private int limit;
    private String nextPageToken;

    private ObjectApiQueryBuilder() {
        this.conditions = new ArrayList<>();
        this.includes = new ArrayList<>();
        this.orders = new ArrayList<>();
        this.limit = -1;
    }

    public static ObjectApiQueryBuilder newBuilder() {
        return new ObjectApiQueryBuilder();
    }

    /**
     * Parts come in fixed order q, order, include, limit, nextPageToken, each preceded by & only
     * if something came before. Example: conditions 'driveId eq d1' and 'isFolder eq true' plus
     * limit 20 give q= followed by the encoded 'driveId eq d1 and isFolder eq true', then
     * &limit=20. With nothing set the result is empty.
     */
    public String toQueryString() {
        StringBuilder builder = new StringBuilder();
        StringBuilder tempBuilder = new StringBuilder();
        int listSize = 0;

        if (!conditions.isEmpty()) {
            listSize = conditions.size();
            for (int i = 0; i < listSize; i++) {
                tempBuilder.append(conditions.get(i));
                // 마지막 조건이 아닐때만 and 조건을 붙인다.
                if (i < listSize - 1) {
                    tempBuilder.append(" and ");
                }
            }

            // Condition values are encoded here, once, not when they are added.
            builder.append("q=").append(UrlCodecUtils.urlEncode(tempBuilder.toString()));
        }

        // The scratch builder is reused, so it is cleared before each section.
        tempBuilder.delete(0, tempBuilder.length());
        if (!orders.isEmpty()) {
            if (builder.length() > 0) {
                builder.append("&");
            }

            listSize = orders.size();
            for (int i = 0; i < listSize; i++) {
                tempBuilder.append(orders.get(i));
                if (i < listSize - 1) {
                    tempBuilder.append(separator);
                }
            }

            // Entries are appended as stored: orderBy entries are already encoded,
            // orderByExpression entries are not.
            builder.append("order=").append(tempBuilder);
        }

        tempBuilder.delete(0, tempBuilder.length());
        if (!includes.isEmpty()) {
            if (builder.length() > 0) {
                builder.append("&");
            }

            listSize = includes.size();
            for (int i = 0; i < listSize; i++) {
                tempBuilder.append(includes.get(i));
                if (i < listSize - 1) {
                    tempBuilder.append(separator);
                }
            }

            builder.append("include=").append(tempBuilder);
        }

        if (this.limit >= 0) {
            if (builder.length() > 0) {
                builder.append("&");
            }

            builder.append("limit=").append(limit);
        }

        if (!TextUtils.isEmpty(nextPageToken)) {
            if (builder.length() > 0) {
                builder.append("&");
            }

            // The token is appended without encoding.
            builder.append("nextPageToken=").append(nextPageToken);
        }

        return builder.toString();
    }

    // eq 조회
    public ObjectApiQueryBuilder whereEquals(QueryKey key, String value) {
        // Empty or null values add no condition.
        if (TextUtils.isEmpty(value)) {
            return this;
        }

        final String condition = key.getKey() + " eq " + value;
        conditions.add(condition);

        return this;
    }

    // in 조회
    public ObjectApiQueryBuilder whereIn(QueryKey key, String... values) {
        // Empty values are dropped; for example a, empty and b under STATUS give 'status in a,b',
        // and if every value is empty no condition is added.
        if (values.length <= 0) {
            return this;
        }

        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                builder.append(value).append(",");
            }
        }

        if (builder.length() > 0) {
            int length = builder.length();
            // Removes the trailing comma left by the loop.
            builder.delete(length - 1, length);
            builder.insert(0, key.getKey() + " in ");
            conditions.add(builder.toString());
        }
        return this;
    }

    // like 조회
    public ObjectApiQueryBuilder whereLike(QueryKey key, String value) {
        if (TextUtils.isEmpty(value)) {
            return this;
        }

        final String condition = key.getKey() + " like " + value;
        conditions.add(condition);

        return this;
    }

    /**
     * Each call adds one comma-joined group, e.g. PHOTO and THUMBNAIL give 'photo,thumbnail';
     * groups from separate calls are joined with the encoded separator. With no keys an empty
     * group is still added.
     */
    public ObjectApiQueryBuilder include(IncludeKey... keys) {
        StringBuilder builder = new StringBuilder();
        for (IncludeKey key : keys) {
            builder.append(key.nameToLowerCase()).append(",");
        }

        if (keys.length > 0) {
            int length = builder.length();
            builder.delete(length - 1, length);
        }

        includes.add(builder.toString());
        return this;
    }

    public ObjectApiQueryBuilder setLimit(@IntRange(from = 0, to = Integer.MAX_VALUE) int limit) {
        this.limit = limit;
        return this;
    }

    public ObjectApiQueryBuilder setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
        return this;
    }

    public ObjectApiQueryBuilder orderBy(OrderKey orderKey, OrderType type) {
        // For example OBJECT_NAME with ASC stores the encoded form of 'objectName ASC'.
        final String value = orderKey.getKey() + " " + type.name();
        orders.add(UrlCodecUtils.urlEncode(value));
        return this;
    }

    /**
     * Added without encoding, so it appears in the query exactly as given.
     */
    public ObjectApiQueryBuilder orderByExpression(String value) {
        orders.add(value);
        return this;
    }

    /**
     * Only the name-search entries carry a string resource for a label; the rest use 0.
     */
    public enum QueryKey {
        OBJECT_TYPE("objectType", 0),
        DRIVE_ID("driveId", 0),
        OBJECT_CREATE_DATE_TIME("objectCreateDateTime", 0),
        STATUS("status", 0),

        // Name
        NAME("name", 0),
        IS_FOLDER("isFolder", 0),
        BOOKMARKED("bookmarked", 0),
        UPLOAD_DATE_TIME("uploadDateTime", 0),

        OLD_UPLOADING("oldUploading", 0),

        // Share
        SHARE_TYPE("shareType", 0),
        SHARE_DIRECTION("shareDirection", 0),
        SHARE_OBJECT_TYPE("shareObjectType", 0),
        SHARE_IS_FOLDER("shareIsFolder", 0),

        // Name search
        TAG("tag", R.string.search_tag),
        FILE_NAME("fileName", R.string.search_file),
        FOLDER_NAME("folderName", R.string.search_folder),
        ALL_NAME("allName", R.string.search_all);

        private final String key;

        @StringRes
        private final int searchNameRes;

        QueryKey(String key, @StringRes int searchNameRes) {
            this.key = key;
            this.searchNameRes = searchNameRes;
        }

        public String getKey() {
            return this.key;
        }

        public String getSearchName() {
            // A resource id of 0 marks keys without a label, which return an empty string without
            // a lookup.
            if (searchNameRes == 0) return "";

            return AppApplication.appContext.getString(searchNameRes);
        }
    }

    public enum OrderKey {
        FOLDER("folder"),
        OBJECT_NAME("objectName"),
        OBJECT_SIZE("objectSize"),
        OBJECT_CREATE_DATE_TIME("objectCreateDateTime"),
        OBJECT_MODIFY_DATE_TIME("objectModifyDateTime"),
        UPLOAD_DATE_TIME("uploadDateTime"),
        OBJECT_HASH("objectHash"),
        SHARE_START_DATE_TIME("share.startDateTime");

        private final String key;

        OrderKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }
    }

    /**
     * Sent as the lowercased constant name, e.g. RELATEDUSER becomes 'relateduser'.
     */
    public enum IncludeKey {
        PHOTO,
        VIDEO,
        THUMBNAIL,
        BOOKMARK,
        HASH,
        SHARE,
        RELATEDUSER,
        TAG,
        DOCUMENT,
        DRIVE,
        PARENTS;

        public String nameToLowerCase() {
            return this.name().toLowerCase();
        }
    }

    /**
     * The constant name is written into the order value as is, e.g. 'DESC'.
     */
    public enum OrderType {
        ASC, DESC
    }
}
