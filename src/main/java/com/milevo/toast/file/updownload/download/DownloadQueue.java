package com.milevo.toast.file.updownload.download;

import com.milevo.toast.file.remote.model.FileInfo;

import java.util.List;

/**
 * Queues for upload, remote, local and socket downloads, keyed by account, bucket and file name.
 */
public interface DownloadQueue {
	/**
	 * 디바이스에서 업로드하기 위한 다운로드 대기열
	 *
	 * @param accountId
	 * @param bucketName
	 * @param fileList
	 * @param destination
	 * @param fileName
	 */
	void enqueueUpload(String accountId, String bucketName, List<FileInfo> fileList, String destination,String fileName);

	/**
	 * 서버 or 로컬 다이브에서 다운로드 받기 위한 다운로드 대기열
	 *
	 * @param accountId
	 * @param bucketName
	 * @param fileName
	 * @param fileSize
	 */
	void enqueueRemoteDownload(String accountId, String bucketName, String fileName, long fileSize);

	/**
	 * 디바이스에서 다운로드 받기 위한 다운로드 대기열
	 *
	 * @param accountId
	 * @param bucketName
	 * @param fileName
	 * @param fileSize
	 */
	void enqueueLocalDownload(String accountId, String bucketName, String fileName, long fileSize);

	/**
	 * 디바이스에서 Socketstorage Download 다운로드 받기 위한 다운로드 대기열
	 *
	 * @param accountId
	 * @param bucketName
	 * @param fileName
	 * @param fileSize
	 * @param mode
	 */
	void enqueueSocketDownload(String accountId, String bucketName, String fileName, long fileSize, int mode);

	void executeIfSpare();

	boolean isTaskActive(int id);

	/**
	 * Cancels by bucket name only, with no account or file name.
	 */
	void cancel(String bucketName);
	void clearTask(String accountId, String bucketName, String fileName);

	/**
	 * Declared to throw Throwable, so callers must catch Throwable and not only Exception.
	 */
	void executeTransaction(String deviceId, io.realm.Realm transaction) throws Throwable;

	void release();
}
