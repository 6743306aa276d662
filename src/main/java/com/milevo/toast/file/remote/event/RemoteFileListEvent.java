/*
 * Reports the result of listing a directory on a remote device. All three constructors pass the
 * same base fields and directory through, then fill exactly one payload: a FileListResponse, a
 * GatherListResponse or a NetworkResponseError, leaving the other two null. A listener tells which
 * kind of result arrived by the non-null payload, while isSuccessful and errorCode come straight
 * from the caller.
 */
package com.milevo.toast.file.remote.event;

import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.filelist.FileListResponse;
import com.milevo.toast.file.remote.model.gather.GatherListResponse;

public class RemoteFileListEvent extends RemoteEvent {
    public final String directory;
    public final FileListResponse fileListResponse;
    public final GatherListResponse gatherListResponse;
    public final NetworkResponseError networkResponseError;

    public RemoteFileListEvent(RemoteConfig.TYPE type, String deviceId, String messageId, boolean isSuccessful, Integer errorCode, String directory, FileListResponse fileListResponse) {
        super(type, deviceId, messageId, isSuccessful, errorCode);
        this.directory = directory;
        this.fileListResponse = fileListResponse;
        this.gatherListResponse = null;
        this.networkResponseError = null;
    }

    /**
     * The overload is picked by the static type of the last argument. A bare null literal there
     * would be ambiguous among the three constructors, so callers must pass a typed value or a
     * cast.
     */
    public RemoteFileListEvent(RemoteConfig.TYPE type, String deviceId, String messageId, boolean isSuccessful, Integer errorCode, String directory, GatherListResponse gatherListResponse) {
        super(type, deviceId, messageId, isSuccessful, errorCode);
        this.directory = directory;
        this.gatherListResponse = gatherListResponse;
        this.fileListResponse = null;
        this.networkResponseError = null;
    }

    /**
     * Error path, but isSuccessful is taken as passed; this constructor does not force it to
     * false.
     */
    public RemoteFileListEvent(RemoteConfig.TYPE type, String deviceId, String messageId, boolean isSuccessful, Integer errorCode, String directory, NetworkResponseError networkResponseError) {
        super(type, deviceId, messageId, isSuccessful, errorCode);
        this.directory = directory;
        this.fileListResponse = null;
        this.gatherListResponse = null;
        this.networkResponseError = networkResponseError;
    }
}
