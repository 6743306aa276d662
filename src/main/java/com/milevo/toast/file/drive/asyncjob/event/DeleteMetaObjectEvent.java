/*
 * Immutable event carrying an object id and the list of folder ids it was removed from.
 */
package com.milevo.toast.file.drive.asyncjob.event;

import java.util.List;

public class DeleteMetaObjectEvent {

    public final String objectId;
    public final List<String> fromFolderIds;

    public DeleteMetaObjectEvent(String objectId, List<String> fromFolderIds) {
        this.objectId = objectId;
        this.fromFolderIds = fromFolderIds;
    }
}
