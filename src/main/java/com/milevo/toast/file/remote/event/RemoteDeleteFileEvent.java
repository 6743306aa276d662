/*
 * Reports files deleted on a remote device as a list of action entries. The constructor stores the
 * given list reference without copying it, and the base sets success true.
 */
package com.milevo.toast.file.remote.event;

import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.file.FileInfoForAction;

import java.util.List;

public class RemoteDeleteFileEvent extends RemoteEvent {
    public final List<FileInfoForAction> deletedFileInfoList;

    public RemoteDeleteFileEvent(RemoteConfig.TYPE type, String deviceId, List<FileInfoForAction> list) {
        super(type, deviceId);
        this.deletedFileInfoList = list;
    }
}
