/*
 * Reports a thumbnail lookup for one file on a remote device, giving directory, file name and the
 * resulting URL.
 */
package com.milevo.toast.file.remote.event;

import com.milevo.toast.file.remote.RemoteConfig;

public class RemoteThumbnailEvent extends RemoteEvent {
    public final String directory;
    public final String fileName;
    /**
     * This field hides the inherited flag, which is always true here because the two-argument base
     * constructor is used.
     */
    public final boolean isSuccessful;
    public final String thumbnailUrl;

    public RemoteThumbnailEvent(RemoteConfig.TYPE type, String deviceId, boolean isSuccessful, String directory, String fileName, String thumbnailUrl) {
        super(type, deviceId);
        this.isSuccessful = isSuccessful;
        this.directory = directory;
        this.fileName = fileName;
        this.thumbnailUrl = thumbnailUrl;
    }
}
