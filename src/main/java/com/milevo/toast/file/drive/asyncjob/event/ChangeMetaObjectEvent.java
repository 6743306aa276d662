/*
 * Immutable event carrying a changed MetaObject together with the object id of the folder it came
 * from.
 */
package com.milevo.toast.file.drive.asyncjob.event;

import com.milevo.toast.file.model.object.MetaObject;

public class ChangeMetaObjectEvent {
    public final MetaObject metaObject;
    public final String fromFolderObjectId;

    public ChangeMetaObjectEvent(MetaObject metaObject, String fromFolderObjectId) {
        this.metaObject = metaObject;
        this.fromFolderObjectId = fromFolderObjectId;
    }
}
