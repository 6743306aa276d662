/*
 * Immutable event carrying an object id and the ids of the folders it moved out of.
 */
package com.milevo.toast.file.drive.asyncjob.event;

import java.util.List;

public class MoveOutMetaObjectEvent {
    public final String objectId;
    public final List<String> fromFolderIds;

    public MoveOutMetaObjectEvent(String objectId, List<String> fromFolderIds) {
        this.objectId = objectId;
        this.fromFolderIds = fromFolderIds;
    }
}
