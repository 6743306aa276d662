package com.milevo.toast.file.updownload.download;

/**
 * 파일 다운로드에 대한 이벤트
 */
public interface IDownloadEventManager {
	/* 다운로드 진행율 변화 이벤트 */
	public void fireProgressEvent(String remoteId, String accountId, String bucketName, long fileSize, float ratio);

	/* 청크 다운로드 완료 이벤트 */
	public void fireCompletedChunk(int chunkCount, String remoteId, String accountId, String accessToken, String filename, int chunkIndex, long timeStamp);
}
