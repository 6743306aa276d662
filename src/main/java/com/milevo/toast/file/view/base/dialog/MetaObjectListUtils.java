/*
 * Turns MetaObject lists or single objects into lists of ids or wrapper lists. The methods filter
 * by folder status, collect parent ids or wrap one value, and each returns a new ArrayList.
 */
package com.milevo.toast.file.view.base.dialog;

import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.object.MetaObjectConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * MetaObjectList 데이터 추출 유틸
 */
public class MetaObjectListUtils {
    /**
     * Wraps one id in a new mutable single-element list.
     */
    public static ArrayList<String> toStringList(String id) {
        ArrayList<String> ids = new ArrayList<>();
        ids.add(id);
        return ids;
    }

    /**
     * Duplicates are skipped with contains, which keeps first-seen order but costs a linear scan
     * per id.
     */
    public static ArrayList<String> collectParentIds(List<MetaObject> data) {
        ArrayList<String> parentIds = new ArrayList<>();
        for (MetaObject f : data) {
            for (String parentId : MetaObjectConfig.getParentIds(f)) {
                if (!parentIds.contains(parentId)) {
                    parentIds.add(parentId);
                }
            }
        }
        return parentIds;
    }

    /**
     * Keeps every object, folder or not, in input order, including duplicates.
     */
    public static List<String> getObjectIds(List<MetaObject> data) {
        List<String> ids = new ArrayList<>();
        for(MetaObject f: data) {
            ids.add(f.getObjectId());
        }
        return ids;
    }

    /**
     * Returns an empty list for a non-folder rather than null.
     */
    public static ArrayList<String> getFolderIdAsList(MetaObject mo) {
        ArrayList<String> folderIds = new ArrayList<>();
        if (mo.isFolder()) {
            folderIds.add(mo.getObjectId());
        }
        return folderIds;
    }

    /**
     * Only folders contribute ids, in input order.
     */
    public static ArrayList<String> getFolderIds(List<MetaObject> data) {
        ArrayList<String> folderIds = new ArrayList<>();
        for(MetaObject f: data) {
            if (f.isFolder()) {
                folderIds.add(f.getObjectId());
            }
        }
        return folderIds;
    }

    public static List<MetaObject> wrapInList(MetaObject metaObject) {
        List<MetaObject> list = new ArrayList<>();
        list.add(metaObject);
        return list;
    }
}
