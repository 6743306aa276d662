/*
 * Maps async job types to the string names stored with jobs and back, and screens file names. The
 * private name table is indexed by TYPE ordinal, so its nine entries must stay in the same order
 * as the first nine enum constants; getTypeName, parseType and isFileOperation all depend on that
 * alignment.
 */
package com.milevo.toast.file.drive.asyncjob;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AsyncJobConfig {

    private static final String typeNames[] = {
            "COPY",
            "MOVE",
            "TRASH",
            "SYNC",
            "RESTORE",
            "RESTORE_ALL",
            "DELETE",
            "DELETE_ALL",
            "UPLOAD",
    };
    private static final List<String> typeNameList = new ArrayList<>(Arrays.asList(typeNames));

    public static final String registrationTypeNames[] = {
            "CREATED",
            "MODIFIED",
            "DELETED",
    };

    private static final String forbiddenChars[] = {"<", ">", ":", "\"", "/", "￦", "₩", "\\", "|", "?", "*", "'"};

    /**
     * Returns true for seven names: copy, move, trash, delete, delete all, restore and restore
     * all. "SYNC" and "UPLOAD" give false, and a null argument throws NullPointerException.
     */
    public static boolean isFileOperation(String taskTypeName) {
        return (taskTypeName.equals(typeNames[TYPE.COPY.ordinal()]) ||
                taskTypeName.equals(typeNames[TYPE.MOVE.ordinal()]) ||
                taskTypeName.equals(typeNames[TYPE.DISCARD_FILE_TO_TRASH.ordinal()]) ||
                taskTypeName.equals(typeNames[TYPE.DELETE.ordinal()]) ||
                taskTypeName.equals(typeNames[TYPE.DELETE_ALL.ordinal()]) ||
                taskTypeName.equals(typeNames[TYPE.RESTORE.ordinal()]) ||
                taskTypeName.equals(typeNames[TYPE.RESTORE_ALL.ordinal()])
        );
    }

    public enum TYPE {
        COPY,
        MOVE,
        DISCARD_FILE_TO_TRASH,
        SYNC,
        RESTORE,
        RESTORE_ALL,
        DELETE,
        DELETE_ALL,
        MASSIVE_UPLOAD,
        RENAME_FILE,
        NEW_FOLDER,
        RENAME_DRIVE,
        NONE
    }

    public enum REGISTRATION_TYPE {
        CREATED,
        MODIFIED,
        DELETED
    }

    /**
     * Example: MASSIVE_UPLOAD has ordinal 8 and yields "UPLOAD"; RENAME_FILE has ordinal 9, past
     * the nine-entry table, so it yields its enum name "RENAME_FILE".
     */
    public static String getTypeName(TYPE type) {
        if (type.ordinal() >= typeNameList.size()) {
            return type.name();
        }
        return typeNameList.get(type.ordinal());
    }

    /**
     * Reverse lookup by table position, e.g. "TRASH" at index 2 gives DISCARD_FILE_TO_TRASH; null,
     * and names made only by the enum-name fallback such as "RENAME_FILE", give NONE.
     */
    public static TYPE parseType(String type) {
        int index = typeNameList.indexOf(type);
        if (index == -1) {
            return TYPE.NONE;
        }
        return TYPE.values()[index];
    }

    /**
     * Returns true as soon as any forbidden character occurs anywhere in the name; an empty name
     * gives false.
     */
    public static boolean containsForbiddenChar(String fileName, boolean includeSpace, boolean includeDot) {
        for (String ch : forbiddenChars) {
            if (fileName.contains(ch)) {
                return true;
            }
        }
        return false;
    }

}
