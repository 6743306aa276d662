/*
 * Classifies files by extension, type name or MIME string, giving each a category, an icon
 * drawable name and a localized label, and builds display paths for drive objects. The nested Type
 * enum holds, for each category, a string resource, a drawable name containing a {type}
 * placeholder and an optional extension list. Extension lookups scan Type.values() in declaration
 * order, take the first match and fall back to ETC. The static predicates upper-case a type name,
 * parse it with Type.valueOf, and return false for unknown or null names. Localized labels come
 * from AppApplication, so it must be initialised before they are read.
 */
package com.milevo.toast.file.application;

import androidx.annotation.StringRes;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.object.MetaObjectConfig;
import com.milevo.toast.file.model.object.optional.DriveRootInfo;
import com.milevo.toast.file.model.object.optional.Parent;
import com.milevo.toast.file.network.DriveDeviceState;

import java.util.Locale;

public class FileTypeConfig {

    /**
     * Used only by isDocumentExtension; it is a separate list from the Type extension lists, so a
     * name can count as a document here while its Type is not a document, or the reverse.
     */
    private static String[] documentExts = {"doc", "dot", "rtf", "ppt", "pot", "pps", "xls", "xlt", "docx",
            "dotx", "pptx", "potx", "ppsx", "xlsx", "xltx", "pdf", "cvs", "hwp", "csv"};

    /**
     * Each constant stores a fixed word that getReplaceWord returns; GRID stores "tile", not
     * "grid".
     */
    public enum Size {
        LIST("list"),
        GRID("tile"),
        VIEW("view");

        private final String mReplaceWord;

        Size(String replaceWord) {
            mReplaceWord = replaceWord;
        }

        public String getReplaceWord() {
            return mReplaceWord;
        }
    }

    public enum Type {
        /**
         * ETC's list holds the empty string, and ETC is declared first, so an empty extension
         * matches ETC before ONENOTE, which has the same list.
         */
        ETC(R.string.type_etc, "ic_{type}_etc", new String[]{""}),
        /**
         * A null list matches only a null extension in hasExt; FOLDER is the first such constant,
         * so extension lookups with null land here.
         */
        FOLDER(R.string.type_folder, "ic_{type}_folder", null),
        AUTO_UPLOAD_FOLDER(R.string.type_folder, "ic_{type}_folder_auto_upload", null),
        WORD(R.string.type_document, "ic_{type}_document", new String[]{"doc", "docx"}),
        PPT(R.string.type_document, "ic_{type}_presentation", new String[]{"ppt", "pptx"}),
        EXCEL(R.string.type_document, "ic_{type}_excel", new String[]{"xls", "xlsx", "csv", "rtf"}),
        PDF(R.string.type_document, "ic_{type}_pdf", new String[]{"pdf"}),
        HWP(R.string.type_document, "ic_{type}_hwp", new String[]{"hwp"}),
        XPS(R.string.type_document, "ic_{type}_xps", new String[]{"xps"}),
        TXT(R.string.type_document, "ic_{type}_txt", new String[]{"txt"}),

        /**
         * Declared after TXT with the same list, so first-match extension lookups return TXT for
         * "txt"; DOCUMENT is reached only by name.
         */
        DOCUMENT(R.string.type_document, "ic_{type}_txt", new String[]{"txt"}),

        KEYNOTE(R.string.type_document, "ic_{type}_keynote", new String[]{"key", "keynote"}),
        PAGES(R.string.type_document, "ic_{type}_pages", new String[]{"pages"}),
        NUMBERS(R.string.type_document, "ic_{type}_numbers", new String[]{"numbers"}),
        GDOC(R.string.type_document, "ic_{type}_g_doc", new String[]{"gdoc"}),
        GSHEET(R.string.type_document, "ic_{type}_g_sheet", new String[]{"gsheet"}),
        GSLIDES(R.string.type_document, "ic_{type}_g_slides", new String[]{"gslides"}),
        GETC(R.string.type_document, "ic_{type}_g_etc", new String[]{"getc"}),
        ONENOTE(R.string.type_document, "ic_{type}_onenote", new String[]{""}),
        OWORD(R.string.type_document, "ic_{type}_document", new String[]{"odt"}),
        OPPT(R.string.type_document, "ic_{type}_presentation", new String[]{"odp"}),
        OEXCEL(R.string.type_document, "ic_{type}_excel", new String[]{"ods"}),
        PHOTO(R.string.type_image, "ic_{type}_img", new String[]{"bmp", "eps", "gif", "jpg", "jpeg", "png", "tiff", "tif", "svg"}),
        PSD(R.string.type_etc, "ic_{type}_psd", new String[]{"psd"}),
        AI(R.string.type_etc, "ic_{type}_ai", new String[]{"ai"}),
        RAW(R.string.type_etc, "ic_{type}_raw", new String[]{"dng", "cr2", "cr3", "crw", "arw", "srf", "sr2", "raf", "nef", "nrw", "orf", "srw", "pef"}),
        AUDIO(R.string.type_audio, "ic_{type}_audio", new String[]{"aac", "flac", "m4a", "mp3", "oga", "wav", "wma"}),
        VIDEO(R.string.type_video, "ic_{type}_video", new String[]{"3gp", "3gpp", "3gpp2", "avi", "dv", "flv", "m2t", "m4v", "mkv", "mov", "mp4", "mpeg", "mpg", "mts", "ts", "vob", "wmv", "asf"}),
        CODE(R.string.type_etc, "ic_{type}_code", new String[] {"css", "html", "php", "c", "cpp", "h", "hpp", "js"}),
        ARCHIVE(R.string.type_etc, "ic_{type}_zip", new String[]{"zip", "rar", "tar", "gzip", "gz", "7z", "jar", "bz", "tgz"}),
        APK(R.string.type_etc, "ic_{type}_apk", new String[]{"apk"}),

        WININTHD(R.string.type_disk, "ic_{type}_drive", null),
        WINEXTHD(R.string.type_ext_hd, "ic_{type}_device_r_hdd", null),
        USB(R.string.type_usb, "ic_{type}_device_usb", null),
        NETWORK(R.string.type_network_storage, "ic_{type}_network_drive", null),
        AOSMEMORY(R.string.type_gather_folder, "ic_{type}_device_android_memory", null),
        SDCARD(R.string.type_gather_sdcard, "ic_{type}_device_sd_card", null),
        AOSUSB(R.string.type_usb_storage_name, "ic_{type}_device_external_storage", null);

        /**
         * Resource id rather than text, so getTypeName resolves the label in the current locale on
         * each call.
         */
        @StringRes
        private final int typeNameRes;
        private final String mDrawableName;
        /**
         * Null means no extension matches, apart from a null extension.
         */
        private final String[] mExtList;

        Type(@StringRes int typeNameRes, String drawableName, String[] extList) {
            this.typeNameRes = typeNameRes;
            mDrawableName = drawableName;
            mExtList = extList;
        }

        /**
         * Returns the drawable name of the first Type in declaration order that claims ext; for
         * example "JPG" matches PHOTO and yields "ic_{type}_img", while an unknown "xyz" falls
         * back to ETC's name.
         */
        public static String getDrawableNameFromExt(String ext) {
            for (Type type : Type.values()) {
                if (type.hasExt(ext)) {
                    return type.getDrawableName();
                }
            }
            return ETC.getDrawableName();
        }

        /**
         * mType must not be null, because toLowerCase is called on it before any check; the match
         * on the constant name ignores case.
         */
        public static String getDrawableNameFromType(String mType) {
            for (Type type : Type.values()) {
                if (type.name().equalsIgnoreCase(mType.toLowerCase())) {
                    return type.getDrawableName();
                }
            }
            return ETC.getDrawableName();
        }

        /**
         * isFolder wins over ext, so a folder named "x.pdf" still yields "FOLDER"; otherwise the
         * result is the first matching constant's name, or "ETC".
         */
        public static String getObjectTypeFromExt(String ext, boolean isFolder) {
            if (isFolder) {
                return FOLDER.name();
            }

            for (Type type : Type.values()) {
                if (type.hasExt(ext)) {
                    return type.name();
                }
            }
            return ETC.name();
        }

        public static String getTypeNameFromExt(String ext) {
            for (Type type : Type.values()) {
                if (type.hasExt(ext)) {
                    return type.getTypeName();
                }
            }
            return ETC.getTypeName();
        }

        /**
         * Matches the constant name ignoring case, so "gdoc" and "GDOC" both give the document
         * label; unknown or null names give ETC's label.
         */
        public static String getTypeNameFromObjectType(String objectType) {
            for (Type type : Type.values()) {
                if (type.name().equalsIgnoreCase(objectType)) {
                    return type.getTypeName();
                }
            }
            return ETC.getTypeName();
        }

        /**
         * Starts from ETC so that an unknown extension ends in the false branch; break keeps the
         * first match in declaration order.
         */
        public static boolean isRemovableTypeFromExt(String ext) {
            Type type = Type.ETC;

            for (Type checkType : Type.values()) {
                if (checkType.hasExt(ext)) {
                    type = checkType;
                    break;
                }
            }

            // CODE, ETC and FOLDER give false and every other type gives true; a null extension
            // resolves to FOLDER and an empty one to ETC, so both give false.
            switch (type) {
                case CODE:
                case ETC:
                case FOLDER:
                    return false;
                default:
                    return true;
            }
        }

        public String getDrawableName() {
            return mDrawableName;
        }

        public String getTypeName() {
            // Resolves the string on each call, so the label follows the current locale.
            return AppApplication.getInstance().getString(typeNameRes);
        }

        public boolean hasExt(String ext) {

            // With either side null, only null matched against a null list counts as a match; a
            // non-null ext against a null list is false.
            if (ext == null || mExtList == null) {
                return ext == null && mExtList == null;
            }

            for (String extension : mExtList) {
                // Lists are lower case, and equalsIgnoreCase already makes "PDF" match "pdf".
                if (extension.equalsIgnoreCase(ext.toLowerCase())) {
                    return true;
                }
            }
            return false;
        }
    }

    public static boolean isDocumentExtension(String ext) {

        // Null and empty are rejected up front, so the loop only sees real extensions.
        if (ext == null || ext.isEmpty()) {
            return false;
        }

        for (String candidate : documentExts) {
            if (candidate.equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isImageType(String type) {
        try {
            // Locale.ROOT keeps upper-casing independent of the device locale; a null type throws
            // NullPointerException and an unknown name throws IllegalArgumentException, and both
            // are caught below.
            final Type mType = Type.valueOf(type.toUpperCase(Locale.ROOT));
            return (mType == Type.PHOTO || mType == Type.PSD || mType == Type.AI);
        } catch (IllegalArgumentException | NullPointerException e) {
            return false;
        }
    }

    /**
     * A video counts only when its drive provider equals the Google Drive or OneDrive provider
     * string; ONENOTE or a Google Apps MIME counts for any other type.
     */
    public static boolean isCloudFile(String type, String fileMimeType, String objectDriveId) {
        try {
            final Type mType = Type.valueOf(type.toUpperCase(Locale.ROOT));
            if (mType == Type.VIDEO) {
                // If findDrive returns null the chained call throws NullPointerException, which
                // the catch turns into false.
                final String driveProvider = DriveDeviceState.getInstance().findDrive(objectDriveId).getDriveProvider();
                return driveProvider != null && (driveProvider.equals(AppApplication.appContext.getString(R.string.google_drive_provider))
                        || driveProvider.equals(AppApplication.appContext.getString(R.string.one_drive_provider)));
            } else if (mType == Type.ONENOTE || FileTypeConfig.isGoogleAppsMime(fileMimeType)) {
                return true;
            } else {
                return false;
            }
        } catch (IllegalArgumentException | NullPointerException e) {
            return false;
        }
    }

    /**
     * Root yields only driveName; a child of the root passes driveName, "/", objectName to
     * StringUtils.concat; deeper objects pass "/.." in place of "/", for example drive "D" and
     * object "a.txt" give the pieces "D", "/..", "a.txt".
     */
    public static String buildPath(final String driveName, final String objectName, final boolean isSelectedRoot, final boolean isSelectedShareRoot) {
        if (isSelectedRoot) {
            return StringUtils.concat(driveName);
        }

        if (isSelectedShareRoot) {
            return StringUtils.concat(driveName, "/", objectName);
        }

        return StringUtils.concat(driveName, "/..", objectName);
    }

    public static String getObjectPath(final MetaObject object) {
        // A root object is its own drive, so its name is passed as driveName and the root branch
        // returns it.
        if (MetaObjectConfig.isRootObject(object)) {
            return buildPath(object.getObjectName(), object.getObjectName(), true, false);
        }

        final Parent parentInfo = MetaObjectConfig.getParent(object);
        final DriveRootInfo driveInfo = object.getDriveInfo();

        // Both drive and parent info are needed to tell root, direct child and deeper levels
        // apart; without either the method returns null.
        if (driveInfo != null && parentInfo != null) {
            final String nodeId = object.getObjectId();
            final String rootId = driveInfo.getRootObjectId();
            final String parentId = parentInfo.getObjectId();
            // Checking nodeId against rootId first lets an object that is itself the drive root
            // take the root branch even though it also has a parent.
            return buildPath(driveInfo.getDriveName(), object.getObjectName(), nodeId.equals(rootId), parentId.equals(rootId));
        }

        return null;
    }

    public static boolean isDocumentType(String type) {
        try {
            // Compares resolved label text, not resource ids, so it is true for every Type whose
            // typeNameRes is type_document, including TXT, GDOC and OWORD.
            return Type.valueOf(type.toUpperCase(Locale.ROOT)).getTypeName().equals(AppApplication.appContext.getString(R.string.type_document));
        } catch (IllegalArgumentException | NullPointerException e) {
            return false;
        }
    }

    public static boolean isGoogleAppsMime(String mimeType) {
        if (mimeType == null) {
            return false;
        } else {
            // Nine Google Apps MIME types are matched ignoring case; any other string, including
            // other Google formats, returns false.
            return mimeType.equalsIgnoreCase("application/vnd.google-apps.script")
                    || mimeType.equalsIgnoreCase("application/vnd.google-apps.document")
                    || mimeType.equalsIgnoreCase("application/vnd.google-apps.presentation")
                    || mimeType.equalsIgnoreCase("application/vnd.google-apps.spreadsheet")
                    || mimeType.equalsIgnoreCase("application/vnd.google-apps.form")
                    || mimeType.equalsIgnoreCase("application/vnd.google-apps.drawing")
                    || mimeType.equalsIgnoreCase("application/vnd.google-apps.fusiontable")
                    || mimeType.equalsIgnoreCase("application/vnd.google-apps.map")
                    || mimeType.equalsIgnoreCase("application/vnd.google-apps.site");
        }
    }

    /** Google Docs, Sheets, Slides and other Google files, which open as web links. */
    public static boolean isGoogleDrive(String type) {
        try {
            // Upper-cased with Locale.ROOT so "gdoc" parses as GDOC; unknown and null names fall
            // to the catch and return false.
            switch (Type.valueOf(type.toUpperCase(Locale.ROOT))) {
                case GDOC:
                case GSHEET:
                case GSLIDES:
                case GETC:
                    return true;
                default:
                    return false;
            }
        } catch (IllegalArgumentException | NullPointerException e) {
            return false;
        }
    }

    public static boolean isGoogleOrOneNoteType(String type) {
        try {
            final Type mType = Type.valueOf(type.toUpperCase(Locale.ROOT));
            // GETC is not listed, so unlike isGoogleDrive this returns false for it.
            switch (mType) {
                case ONENOTE:
                case GDOC:
                case GSHEET:
                case GSLIDES:
                    return true;
                default:
                    return false;
            }
        } catch (IllegalArgumentException | NullPointerException e) {
            return false;
        }
    }

    public static boolean isOpenDocumentMime(String mimeType) {
        if (mimeType == null) {
            return false;
        } else {
            // A case-sensitive substring check: "application/vnd.oasis.opendocument.text" matches,
            // "OpenDocument" does not.
            return mimeType.contains("opendocument");
        }
    }

    public static boolean isAudioOrVideoType(String type) {
        try {
            final Type mType = Type.valueOf(type.toUpperCase(Locale.ROOT));
            switch (mType) {
                case AUDIO:
                case VIDEO:
                    return true;
                default:
                    return false;
            }
        } catch (IllegalArgumentException | NullPointerException e) {
            return false;
        }
    }

    public static boolean isViewableExt(String extension, boolean isFolder) {
        // Excludes the same three types that isRemovableTypeFromExt does: folders, unknown
        // extensions (ETC) and CODE types such as "js" are not viewable.
        String objectType = Type.getObjectTypeFromExt(extension, isFolder);

        return !objectType.equals(Type.ETC.name()) &&
                !objectType.equals(Type.CODE.name()) &&
                !objectType.equals(Type.FOLDER.name());
    }

    public static boolean isVideoType(String type) {
        try {
            // Matches only VIDEO; audio types give false, unlike isAudioOrVideoType.
            return Type.valueOf(type.toUpperCase(Locale.ROOT)) == Type.VIDEO;
        } catch (IllegalArgumentException | NullPointerException e) {
            return false;
        }
    }

}
