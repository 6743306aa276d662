/*
 * Holds an image's pixel size, resolution, shoot time, location and orientation as Gson maps them
 * from JSON, and moves them through Parcels. The three nested Parcelable types each write their
 * own two numbers. ImageInfo writes them with writeParcelable, so each is tagged with its class
 * and may be null. The shoot time is kept as text, and getShootDateTimeYmd and
 * getShootDateTimestamp derive a date string and epoch milliseconds from it on demand.
 */
package com.milevo.toast.file.model.object.optional;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ImageInfo implements Parcelable {
    /**
     * Date text that getShootDateTimeYmd returns when no shoot time is set.
     */
    public static final String EMPTY_DATE_YMD = "0000-00-00";
    /**
     * Shared by every instance, it parses text in the yyyy-MM-dd HH:mm:ss form using the device's
     * default locale and, as SimpleDateFormat does by default, the default time zone.
     */
    private static final SimpleDateFormat SHOOT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    @SerializedName("size")
    private Size size;

    @SerializedName("resolution")
    private Resolution resolution;

    @SerializedName("shootDateTime")
    private String shootDateTime;

    @SerializedName("location")
    private Location location;

    /**
     * Defaults to 0 when the JSON has no orientation key.
     */
    @SerializedName("orientation")
    private int orientation;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nested object is written with its class name, so it must be read back with
        // readParcelable at the same position. A null value is written as a null marker and comes
        // back as null.
        dest.writeParcelable(getSize(), flags);
        dest.writeParcelable(getResolution(), flags);
        dest.writeString(getShootDateTime());
        dest.writeParcelable(getLocation(), flags);
        dest.writeInt(getOrientation());
    }

    public static final Parcelable.Creator<ImageInfo> CREATOR = new Parcelable.Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel source) {
            ImageInfo result = new ImageInfo();
            // The explicit type argument and the nested class's loader let readParcelable locate
            // Size.CREATOR. The read order must match the write order in writeToParcel.
            result.setSize(source.<Size>readParcelable(Size.class.getClassLoader()));
            result.setResolution(source.<Resolution>readParcelable(Resolution.class.getClassLoader()));
            result.setShootDateTime(source.readString());
            result.setLocation(source.<Location>readParcelable(Location.class.getClassLoader()));
            result.setOrientation(source.readInt());
            return result;
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };
    public static Parcelable.Creator<ImageInfo> getCreator() {
        return CREATOR;
    }

    public Location getLocation() {
        return location;
    }

    public int getOrientation() {
        return orientation;
    }

    public Resolution getResolution() {
        return resolution;
    }

    public String getShootDateTime() {
        return shootDateTime;
    }

    public String getShootDateTimeYmd() {
        // Returns the text before the first space, which for the yyyy-MM-dd HH:mm:ss form is the
        // yyyy-MM-dd date part. When there is no shoot time it returns EMPTY_DATE_YMD.
        return (shootDateTime == null) ? EMPTY_DATE_YMD : shootDateTime.substring(0, shootDateTime.indexOf(" "));
    }

    public long getShootDateTimestamp() {
        // The result is -1 both when there is no shoot time and when parsing fails, so callers
        // cannot tell the two cases apart.
        long millis = -1;

        try {
            if (shootDateTime != null) {
                // parse reads from the start of the string and returns the instant in the default
                // time zone, so the same text maps to different millisecond values on devices set
                // to different zones.
                millis = SHOOT_DATE_FORMAT.parse(shootDateTime).getTime();
            }
        }
        catch (ParseException exception) {
            // A parse failure is only logged at debug level and reported as -1; it is not
            // rethrown.
            BaseLog.d("Parsing error! : " + shootDateTime + " // " + exception.getMessage());
            millis = -1;
        }

        return millis;
    }

    public Size getSize() {
        return size;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setResolution(Resolution resolution) {
        this.resolution = resolution;
    }

    public void setShootDateTime(String shootDateTime) {
        this.shootDateTime = shootDateTime;
    }

    public void setSize(Size size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

    /** Pixel size of the image. */
    public static class Size implements Parcelable {
        @SerializedName("width")
        private int width;

        @SerializedName("height")
        private int height;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes width then height. createFromParcel reads them back in that order straight into
         * the fields, since Size has no setters.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(width);
            dest.writeInt(height);
        }

        public static final Parcelable.Creator<Size> CREATOR = new Parcelable.Creator<Size>() {
            @Override
            public Size createFromParcel(Parcel source) {
                Size result = new Size();
                result.width = source.readInt();
                result.height = source.readInt();
                return result;
            }

            @Override
            public Size[] newArray(int size) {
                return new Size[size];
            }
        };
    }

    /** Horizontal and vertical resolution (dots per inch). */
    public static class Resolution implements Parcelable {
        @SerializedName("horizontal")
        private int horizontal;

        @SerializedName("vertical")
        private int vertical;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes horizontal then vertical, and CREATOR reads them back in the same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(horizontal);
            dest.writeInt(vertical);
        }

        public static final Parcelable.Creator<Resolution> CREATOR = new Parcelable.Creator<Resolution>() {
            @Override
            public Resolution createFromParcel(Parcel source) {
                Resolution result = new Resolution();
                result.horizontal = source.readInt();
                result.vertical = source.readInt();
                return result;
            }

            @Override
            public Resolution[] newArray(int size) {
                return new Resolution[size];
            }
        };
    }

    /** Where the image was taken. */
    public static class Location implements Parcelable {
        @SerializedName("latitude")
        private double latitude;

        @SerializedName("longitude")
        private double longitude;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes latitude then longitude as doubles, so no precision is lost across the parcel.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(latitude);
            dest.writeDouble(longitude);
        }

        public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
            @Override
            public Location createFromParcel(Parcel source) {
                Location result = new Location();
                result.latitude = source.readDouble();
                result.longitude = source.readDouble();
                return result;
            }

            @Override
            public Location[] newArray(int size) {
                return new Location[size];
            }
        };
    }
}
