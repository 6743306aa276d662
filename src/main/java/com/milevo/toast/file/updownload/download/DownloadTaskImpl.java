/*
 * Holds the parameters of one queued download and picks the runnable that executes it. One of four
 * setup methods fills the fields for a device upload, remote, local drive or socket storage
 * download. Each setup method sets the type and the isRemote flag before calling applyParams,
 * which derives multiChunk from that flag. getRunnable then chooses among four runnables built
 * around this object. Those runnables report back through updateStatus, which forwards a message
 * code to the shared DownloadManager.
 */
package com.milevo.toast.file.updownload.download;

import com.google.gson.Gson;
import com.milevo.toast.file.socket.runnable.SocketStorageDownloadRunnable;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.download.massive.DownloadRunnable;
import com.milevo.toast.file.updownload.download.massive.MassiveDownloadThread;
import com.milevo.toast.file.updownload.download.massive.RepositoryDownloader;

public class DownloadTaskImpl implements BaseDownloadTask.DownloadTaskInfo {

	private String accountId, savedName, remoteId;

	private String accessToken, remoteUrl, sourcePath, remotePath, bucketName, fileName, localPath, finalFilePath, destination, tempPath;

	private long downloadOffset, timestamp, fileSize;

	/**
	 * status holds the last HTTP status code given to updateStatus, not the task state.
	 * downloadType is an ordinal of StatusConfig.DOWNLOAD_TYPE.
	 */
	private int status, chunkCount, chunkIndex, errorCode, downloadType;

	/**
	 * multiChunk is computed in applyParams and is true only for remote tasks with more than one
	 * chunk.
	 */
	private boolean isRemote, multiChunk, overwrite;

	/**
	 * Read and written only while holding the manager lock, in assignThread and getThread.
	 */
	private Thread thread;

	/**
	 * Each runnable is created at field initialization with this object, so all four exist for
	 * every task even though getRunnable hands out only one of them.
	 */
	private final Runnable localRunnable = new DownloadRunnable(this);

	private final Runnable remoteRunnable = new RepositoryDownloader(this);

	private final Runnable multiChunkRunnable = new MassiveDownloadThread(this);

	private final Runnable socketRunnable = new SocketStorageDownloadRunnable(this);

	/**
	 * Static, so all instances share one reference. It is reassigned from
	 * DownloadManager.getInstance in the constructor and again in every applyParams call.
	 */
	private static DownloadManager manager;

	private Gson gson;

	DownloadTaskImpl() {
		manager = DownloadManager.getInstance();
		gson = new Gson();
	}

	/**
	 * Locks on the shared manager, the same lock getThread takes, so reads and writes of the
	 * thread field do not interleave.
	 */
	private void assignThread(Thread thread) {
		synchronized (manager) {
			this.thread = thread;
		}
	}

	private void notifyStatus(int status) {
		manager.sendMessage(this, status);
	}

	/**
	 * Common tail of every setup method. Callers must set isRemote before calling it, because
	 * multiChunk is computed from it here. savedName starts equal to the file name, and moveTo may
	 * later replace it through setSavedName.
	 */
	private void applyParams(String remoteUrl, String bucketName, String filePath, long downloadOffset, String accessToken, long fileSize, long timestamp, int chunkCount, int chunkIndex, int errorCode, String tempPath, String destination) {
		manager = DownloadManager.getInstance();
		this.remoteUrl = remoteUrl;
		this.bucketName = bucketName;
		this.fileName = filePath;
		this.downloadOffset = downloadOffset;
		this.savedName = filePath;
		this.accessToken = accessToken;
		this.fileSize = fileSize;
		this.timestamp = timestamp;
		this.chunkCount = chunkCount;
		this.chunkIndex = chunkIndex;
		// Example: a remote task with chunkCount 3 gets multiChunk true, the same task with
		// chunkCount 1 gets false, and a local drive task with chunkCount 3 also gets false.
		this.multiChunk = isRemote && chunkCount > 1;
		this.errorCode = errorCode;
		this.tempPath = tempPath;
		this.destination = destination;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Returns the shared DownloadManager, which the runnables then use as the sink for progress
	 * and chunk events.
	 */
	@Override
	public IDownloadEventManager getEventManager() {
		return manager;
	}

	@Override
	public int getChunkIndex() {
		return this.chunkIndex;
	}

	@Override
	public long getResumeOffset() {
		return this.downloadOffset;
	}

	/**
	 * Stores the same fields as setupRemoteTask, with isRemote true: overwrite, remote id, source
	 * path and remote path. Only the DEVICE_UPLOAD type differs.
	 */
	void setupUploadTask(final String remoteUrl, final String bucketName, final String filePath,
						 final long downloadOffset, final String accessToken, final String sourcePath,
						 final String remotePath, final long fileSize, final long timestamp,
						 final int chunkCount, final int chunkIndex, final boolean overwrite,
						 final int errorCode, final String tempPath, final String destination, String remoteId) {
		this.downloadType = StatusConfig.DOWNLOAD_TYPE.DEVICE_UPLOAD.ordinal();
		this.overwrite = overwrite;
		this.isRemote = true;
		this.remoteId = remoteId;
		this.sourcePath = sourcePath;
		this.remotePath = remotePath;
		applyParams(remoteUrl, bucketName, filePath, downloadOffset, accessToken, fileSize, timestamp, chunkCount, chunkIndex, errorCode, tempPath, destination);
	}

	/**
	 * Local drive tasks keep the source path as localPath, store the account id and set isRemote
	 * false, so getRunnable always gives them localRunnable.
	 */
	void setupLocalDriveTask(final String sourcePath, final String remoteUrl, final String bucketName,
							 final String filePath, final long downloadOffset, final String accessToken,
							 final long fileSize, final long timestamp, final int chunkCount, final int chunkIndex,
							 final int errorCode, final String tempPath, final String destination, final String accountId) {
		this.downloadType = StatusConfig.DOWNLOAD_TYPE.LOCAL_DRIVE_DOWNLOAD.ordinal();
		this.isRemote = false;
		this.localPath = sourcePath;
		this.accountId = accountId;
		applyParams(remoteUrl, bucketName, filePath, downloadOffset, accessToken, fileSize, timestamp, chunkCount, chunkIndex, errorCode, tempPath, destination);
	}

	void setupRemoteTask(final String remoteUrl, final String bucketName, final String filePath,
						 final long downloadOffset, final String accessToken, final String sourcePath,
						 final String remotePath, final long fileSize, final long timestamp,
						 final int chunkCount, final int chunkIndex, final boolean overwrite,
						 final int errorCode, final String tempPath, final String destination, String remoteId) {
		this.downloadType = StatusConfig.DOWNLOAD_TYPE.REMOTE_DOWNLOAD.ordinal();
		this.overwrite = overwrite;
		this.isRemote = true;
		this.remoteId = remoteId;
		this.sourcePath = sourcePath;
		this.remotePath = remotePath;
		applyParams(remoteUrl, bucketName, filePath, downloadOffset, accessToken, fileSize, timestamp, chunkCount, chunkIndex, errorCode, tempPath, destination);

	}

	/**
	 * Like setupLocalDriveTask but with the SOCKET_STORAGE_DOWNLOAD type and no account id. The
	 * type alone routes it to socketRunnable.
	 */
	void setupSocketStorageTask(final String sourcePath, final String remoteUrl, final String bucketName,
							 final String filePath, final long downloadOffset, final String accessToken,
							 final long fileSize, final long timestamp, final int chunkCount, final int chunkIndex,
							 final int errorCode, final String tempPath, final String destination) {
		this.downloadType = StatusConfig.DOWNLOAD_TYPE.SOCKET_STORAGE_DOWNLOAD.ordinal();
		this.isRemote = false;
		this.localPath = sourcePath;
		applyParams(remoteUrl, bucketName, filePath, downloadOffset, accessToken, fileSize, timestamp, chunkCount, chunkIndex, errorCode, tempPath, destination);
	}
	/**
	 * Clears only status, final path, file name, token, chunk index and error code. All other
	 * fields keep their current values.
	 */
	void reset() {
		this.status = -1;
		this.finalFilePath = null;
		this.fileName = null;
		this.accessToken = null;
		this.chunkIndex = -1;
		this.errorCode = -1;
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public String getRemotePath() {
		return remotePath;
	}

	@Override
	public String getSourcePath() {
		return sourcePath;
	}

	@Override
	public int getChunkCount() {
		return chunkCount;
	}

	@Override
	public long getFileSize() {
		return fileSize;
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	public Thread getThread() {
		synchronized (manager) {
			return thread;
		}
	}

	@Override
	public String getDestination() {
		return destination;
	}

	@Override
	public int getType() {
		return downloadType;
	}

	@Override
	public String getRemoteId() {
		return remoteId;
	}

	@Override
	public String getToken() {
		return accessToken;
	}

	/**
	 * @return 버킷 명
	 */
	@Override
	public String getBucketName() {
		return bucketName;
	}


	/**
	 * The socket type is tested first because socket tasks have isRemote false and would otherwise
	 * get localRunnable. Remote tasks then split on multiChunk.
	 */
	Runnable getRunnable() {

		if(downloadType == StatusConfig.DOWNLOAD_TYPE.SOCKET_STORAGE_DOWNLOAD.ordinal()){
			return socketRunnable;
		}
		

		if (isRemote) {
			return multiChunk ? multiChunkRunnable : remoteRunnable;
		} else {
			return localRunnable;
		}
	}

	public String getSavedName() {
		return savedName;
	}

	public int getStatus() {
		return status;
	}

	boolean isMultiChunk() {
		return multiChunk;
	}

	@Override
	public String getLocalFilePath() {
		return localPath;
	}

	public String getFinalFilePath() {
		return finalFilePath;
	}

	@Override
	public String getAccountId() {
		return accountId;
	}

	@Override
	public void setSavedName(String savedName) {
		this.savedName = savedName;
	}

	@Override
	public void updateStatus(int state, int httpStateCode) {
		// status keeps the raw HTTP code, while state is mapped to the message code sent to the
		// manager: COMPLETED to 2, STARTED to 1, FAILED to 3. Any other state sends nothing.
		// Example: updateStatus(HTTP_STATE_FAILED, 500) stores 500 and sends message 3.
		this.status = httpStateCode;
		// 다운로드 매니저에 전달할 메시지 코드로 변환
		int code;
		switch (state) {
			case BaseDownloadTask.HTTP_STATE_COMPLETED:
				code = 2;
				break;
			case BaseDownloadTask.HTTP_STATE_STARTED:
				code = 1;
				break;
			case BaseDownloadTask.HTTP_STATE_FAILED:
				code = 3;
				break;
			default:
				code = -1;
				break;
		}
		if (code != -1) {
			notifyStatus(code);
		}
	}

	@Override
	public String getTempFilePath() {
		return tempPath;
	}

	@Override
	public void setTempFilePath(String strFilePath) {
		this.tempPath = strFilePath;
	}

	@Override
	public void setFinalFilePath(String finalFilePath) {
		this.finalFilePath = finalFilePath;
	}

	@Override
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public void setThread(Thread thread) {
		// Delegates to assignThread so the write happens under the manager lock.
		assignThread(thread);
	}
}
