package com.milevo.toast.file.model.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Class for Summary Data according to Type.
 */
public class Summary implements Parcelable {
    /**
     * Reads seven entries in writeToParcel's order: TOTAL, VIDEO, DOCUMENT, PHOTO, FILE, TRASH,
     * AUDIO. TypeSummary's class loader is used to resolve the nested objects. A null that was
     * written comes back null and replaces the empty default.
     */
    public static final Parcelable.Creator<Summary> CREATOR = new Parcelable.Creator<Summary>() {
        @Override public Summary createFromParcel(Parcel source) {
            Summary S = new Summary();
            ClassLoader classLoader = TypeSummary.class.getClassLoader();
            S.setTOTAL(source.<TypeSummary>readParcelable(classLoader));
            S.setVIDEO(source.<TypeSummary>readParcelable(classLoader));
            S.setDOCUMENT(source.<TypeSummary>readParcelable(classLoader));
            S.setPHOTO(source.<TypeSummary>readParcelable(classLoader));
            S.setFILE(source.<TypeSummary>readParcelable(classLoader));
            S.setTRASH(source.<TypeSummary>readParcelable(classLoader));
            S.setAUDIO(source.<TypeSummary>readParcelable(classLoader));
            return S;
        }

        @Override public Summary[] newArray(int size) {
            return new Summary[size];
        }
    };
    // field
    @SerializedName("TOTAL")
    private TypeSummary TOTAL = new TypeSummary();

    @SerializedName("VIDEO")
    private TypeSummary VIDEO = new TypeSummary();

    @SerializedName("DOCUMENT")
    private TypeSummary DOCUMENT = new TypeSummary();

    @SerializedName("PHOTO")
    private TypeSummary PHOTO = new TypeSummary();

    /**
     * The JSON key is "DRIVE_FILE", not the field name. Renaming the field keeps the mapping, but
     * changing this key does not.
     */
    @SerializedName("DRIVE_FILE")
    private TypeSummary FILE = new TypeSummary();

    @SerializedName("TRASH")
    private TypeSummary TRASH = new TypeSummary();

    @SerializedName("AUDIO")
    private TypeSummary AUDIO = new TypeSummary();

    /**
     * gets CREATOR.
     *
     * @return CREATOR
     */
    public static Parcelable.Creator<Summary> getCreator() {
        return CREATOR;
    }

    /**
     * gets audio data according to Type.
     *
     * @return AUDIO
     */
    public TypeSummary getAUDIO() {
        return AUDIO;
    }

    /**
     * gets document data according to Type.
     *
     * @return DOCUMENT
     */
    public TypeSummary getDOCUMENT() {
        return DOCUMENT;
    }

    /**
     * gets file data according to Type.
     *
     * @return FILE
     */
    public TypeSummary getFILE() {
        return FILE;
    }

    /**
     * gets photo data according to Type.
     *
     * @return PHOTO
     */
    public TypeSummary getPHOTO() {
        return PHOTO;
    }

    /**
     * gets total data according to Type.
     *
     * @return TOTAL
     */
    public TypeSummary getTOTAL() {
        return TOTAL;
    }

    /**
     * gets trash data according to Type.
     *
     * @return TRASH
     */
    public TypeSummary getTRASH() {
        return TRASH;
    }

    /**
     * gets video data according to Type.
     *
     * @return VIDEO
     */
    public TypeSummary getVIDEO() {
        return VIDEO;
    }

    /**
     * sets audio data according to Type.
     *
     * @param AUDIO AUDIO
     */
    public void setAUDIO(TypeSummary AUDIO) {
        // Setters accept null. After that, the matching getter returns null instead of an empty
        // summary.
        this.AUDIO = AUDIO;
    }

    /**
     * sets document data according to Type.
     *
     * @param DOCUMENT DOCUMENT
     */
    public void setDOCUMENT(TypeSummary DOCUMENT) {
        this.DOCUMENT = DOCUMENT;
    }

    /**
     * sets file data according to Type.
     *
     * @param FILE FILE
     */
    public void setFILE(TypeSummary FILE) {
        this.FILE = FILE;
    }

    /**
     * sets photo data according to Type.
     *
     * @param PHOTO PHOTO
     */
    public void setPHOTO(TypeSummary PHOTO) {
        this.PHOTO = PHOTO;
    }

    /**
     * sets total data according to Type.
     *
     * @param TOTAL TOTAL
     */
    public void setTOTAL(TypeSummary TOTAL) {
        this.TOTAL = TOTAL;
    }

    /**
     * sets trash data according to Type.
     *
     * @param TRASH TRASH
     */
    public void setTRASH(TypeSummary TRASH) {
        this.TRASH = TRASH;
    }

    /**
     * sets video data according to Type.
     *
     * @param VIDEO VIDEO
     */
    public void setVIDEO(TypeSummary VIDEO) {
        this.VIDEO = VIDEO;
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * writeParcelable also records each entry's class name, which the reading side resolves with a
     * class loader. Keep this order identical to createFromParcel.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(getTOTAL(), flags);
        dest.writeParcelable(getVIDEO(), flags);
        dest.writeParcelable(getDOCUMENT(), flags);
        dest.writeParcelable(getPHOTO(), flags);
        dest.writeParcelable(getFILE(), flags);
        dest.writeParcelable(getTRASH(), flags);
        dest.writeParcelable(getAUDIO(), flags);
    }
}
