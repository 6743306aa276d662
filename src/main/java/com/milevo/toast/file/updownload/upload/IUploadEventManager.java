/*
 * Callback contract through which upload workers report progress for each session and the
 * completion of each uploaded chunk.
 */
package com.milevo.toast.file.updownload.upload;

public interface IUploadEventManager {
    // 진행율.
    void fireProgressEvent(String sessionId, String remoteFolder, String uploadName, float uploadProgress);

    // 하나의 chunk 업로드 완료시.
    void fireCompletedChunk(int uploadType, String deviceId, String messageId, String directory, String fileName, int chunkIndex, long fileIndex);

}
