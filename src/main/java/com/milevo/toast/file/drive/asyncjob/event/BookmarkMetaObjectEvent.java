/*
 * Immutable event carrying a single MetaObject, with no other fields or behavior.
 */
package com.milevo.toast.file.drive.asyncjob.event;

import com.milevo.toast.file.model.object.MetaObject;

public class BookmarkMetaObjectEvent {

    public final MetaObject metaObject;

    public BookmarkMetaObjectEvent(MetaObject metaObject) {
        this.metaObject = metaObject;
    }

}
