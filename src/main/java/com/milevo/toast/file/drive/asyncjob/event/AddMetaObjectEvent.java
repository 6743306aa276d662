/*
 * Immutable event naming the added object, the folder ids it was added to, and whether receivers
 * should scroll to the top.
 */
package com.milevo.toast.file.drive.asyncjob.event;

import com.milevo.toast.file.model.object.MetaObject;

import java.util.List;

/**
 * 폴더에 object 가 add 되었을 때 발행하는 이벤트.
 */
public class AddMetaObjectEvent {

    public final MetaObject metaObject;
    public final List<String> toFolderIds;
    public final boolean shouldScrollToTop;

    public AddMetaObjectEvent(MetaObject metaObject, List<String> toFolderIds, boolean shouldScrollToTop) {
        this.metaObject = metaObject;
        this.toFolderIds = toFolderIds;
        this.shouldScrollToTop = shouldScrollToTop;
    }

}
