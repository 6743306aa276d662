/*
 * Shared base for download tasks: it checks that the destination storage can take the file,
 * provides a temporary file path, moves the finished file into the destination folder and keeps
 * progress and error state between those steps. Every failed check stores a numeric code in
 * mErrorCode and then throws an IOException, so a caller can read the code after catching. Task
 * data comes from a DownloadTaskInfo: destination, name and size are read from it, and the temp
 * path, final path and any changed saved name are written back. SD_CARD and USB destinations get
 * extra mount, support and access checks and a document-based move. Other storage gets a plain
 * File rename.
 */
package com.milevo.toast.file.updownload.download;

import android.content.Context;

import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.DocumentFileManager;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.file.FileOperations;
import com.milevo.toast.file.common.file.FileUriResolver;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.push.notification.NotificationHelper;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.milevo.toast.file.updownload.UpDownloadTask;
import com.milevo.toast.file.view.setting.permission.checker.ExternalStorageChecker;

import java.io.File;
import java.io.IOException;

public abstract class BaseDownloadTask extends UpDownloadTask {

	/**
	 * Status values passed as the first argument of DownloadTaskInfo.updateStatus.
	 * DownloadTaskImpl turns FAILED into message code 3, STARTED into 1 and COMPLETED into 2.
	 */
	public static final int HTTP_STATE_FAILED = 0;
	public static final int HTTP_STATE_STARTED = 1;
	public static final int HTTP_STATE_COMPLETED = 2;

	/**
	 * Taken from the static AppApplication.appContext at construction and passed to every storage,
	 * permission and notification helper below.
	 */
	protected Context context;

	// 마지막 이벤트를 발생한 시간
	protected long mLastFireTimestamp;

	// 다운로드 비율, 마지막으로 event를 발생할 비율을 가지고 있는다.
	protected float mRatio = -1;

	// 비율 출력 fortmat
	protected String mRatioFormat;

	// 에러코드
	protected int mErrorCode;

	// 다운로드(임시) 중인 파일 사이즈
	protected long mDownloadingFileSize;

	protected final DownloadTaskInfo mDownloadTask;

	public BaseDownloadTask(DownloadTaskInfo downloadTaskInfo) {
		this.mDownloadTask = downloadTaskInfo;
		this.context = AppApplication.appContext;
	}

	/** SD 카드에 쓰기 권한이 없는 경우 */
	private void checkHasWriteSDCardPermission() throws IOException {
		// check external storage writability
		if (!isMountedStorage()) {
			// Destinations that are not SD card or USB storage need none of the checks below, so
			// the method returns without error.
			return;
		}

		// SD 카드 쓰기 지원 여부
		if (!VersionUtils.supportsSdCardWrite()) {
			mErrorCode = 959;
			throw new IOException("NOT_SUPPORT_SD_CARD_WRITE");
		}

		ExternalStorageType storageType = ExternalStorageHelper.getStorageType(mDownloadTask.getDestination());
		// SD 카드가 없는 경우
		if (!ExternalStorageHelper.hasStorageType(storageType)) {
			mErrorCode = 957;
			throw new IOException("SD_CARD_UNMOUNT");
		}
		// SD 카드 접근 권한 여부
		if (!FileUriResolver.isStorageAccessible(context, storageType)) {
			// Only this path shows the permission notification before failing. The matching check
			// in checkLeftStorageWithoutDestination sets the same code without notifying, but
			// checkLeftStorage runs this method first.
			NotificationHelper.getInstance(context).showSdCardPermissionNotification(context, storageType);
			mErrorCode = 960;
			throw new IOException("NOT_WRITE_PERMISSION_SD_CARD");
		}
	}

	/** external storage writeablity, 남은 용량과 destination folder 유무를 검사 */
	protected void checkLeftStorage() throws IOException {
		// Order matters: the permission checks run first, so a missing SD card permission is
		// reported with its notification. The storage-space check runs next, and only then is the
		// destination folder's existence checked.
		checkHasWriteSDCardPermission();
		checkLeftStorageWithoutDestination();

		if (!DocumentFileHelper.exists(context, mDownloadTask.getDestination())) {
			mErrorCode = 907;
			throw new IOException("NOT_FOUND_DESTINATION_FOLDER_ERROR");
		}
	}

	/** destination folder 유무를 제외하고 external storage writeablity 와 남은 용량만 검사 */
	protected void checkLeftStorageWithoutDestination() throws IOException {
		// check external storage permission
		if (!ExternalStorageChecker.isExternalStorageGranted()) {
			mErrorCode = 915;
			throw new IOException("EXTERNAL_STORAGE_PERMISSION_ERROR");
		}

		// check external storage writability
		if (isMountedStorage()) {
			ExternalStorageType storageType = ExternalStorageHelper.getStorageType(mDownloadTask.getDestination());
			if (!VersionUtils.supportsSdCardWrite()) {
				mErrorCode = 959;
				throw new IOException("NOT_SUPPORT_SD_CARD_WRITE");
			}

			// SD 카드가 없는 경우
			if (!ExternalStorageHelper.hasStorageType(storageType)) {
				mErrorCode = 957;
				throw new IOException("SD_CARD_UNMOUNT");
			}
			// SD 카드 접근 권한 여부
			if (!FileUriResolver.isStorageAccessible(context, storageType)) {
				mErrorCode = 960;
				throw new IOException("NOT_WRITE_PERMISSION_SD_CARD");
			}
		}

		// check storage size left
		if (!StatusConfig.reserveStorage(mDownloadTask.getFileSize(), ExternalStorageHelper.getStorageType(mDownloadTask.getDestination()))) {
			mErrorCode = 917;
			throw new IOException("EXTERNAL_STORAGE_LACK_ERROR");
		}
		mDownloadingFileSize = mDownloadTask.getFileSize();
	}

	/**
	 * Refines a stored failure code. If the code is 921 and the destination is SD card or USB
	 * storage that is no longer present, the code becomes 957, the same code used for
	 * SD_CARD_UNMOUNT. Any other code is left unchanged.
	 */
	protected void checkSDCardUnmountError() {
		ExternalStorageType storageType = ExternalStorageHelper.getStorageType(mDownloadTask.getDestination());
		if (mErrorCode == 921 && isMountedStorage() && !ExternalStorageHelper.hasStorageType(storageType)) {
			// SD 카드 없음
			mErrorCode = 957;
		}
	}

	public DownloadTaskInfo getTaskRunnableDownloadMethods() {
		return mDownloadTask;
	}

	/**
	 * Asks UpDownloadConfig for a temp path on the destination's storage type. A null path fails
	 * with 905 and the EXCEED_FILE_NAME_ERROR message. Otherwise the path is saved on the task
	 * before the File is returned.
	 */
	protected File getTempFile(String fileName) throws IOException {
		ExternalStorageType storageType = ExternalStorageHelper.getStorageType(mDownloadTask.getDestination());
		String tempPath = UpDownloadConfig.getTempDownloadFilePath(context, storageType, fileName);
		if (tempPath == null) {
			mErrorCode = 905;
			throw new IOException("EXCEED_FILE_NAME_ERROR");
		}
		mDownloadTask.setTempFilePath(tempPath);
		return new File(tempPath);
	}

	protected boolean isMountedStorage() {
		ExternalStorageType storageType = ExternalStorageHelper.getStorageType(mDownloadTask.getDestination());
		// Only SD_CARD and USB count as mounted storage. Every other type takes the
		// internal-storage branches in the checks and in moveTo.
		return (storageType == ExternalStorageType.SD_CARD || storageType == ExternalStorageType.USB);
	}

	protected File moveTo(File file) throws IOException {
		// 이동할 destination
		String destPath = mDownloadTask.getDestination();

		// destination에 들어갈 파일명
		String filename = mDownloadTask.getFileName();

		// 폴더 내에 중복된 이름이 있는지 체크하여 이름을 리턴받음.
		filename = DocumentFileHelper.findAvailableName(context, destPath, filename);
		// A null name means no usable name was found in the destination folder, so nothing is
		// moved and the task fails with 905.
		if (filename == null) {
			mErrorCode = 905;
			throw new IOException("EXCEED_FILE_NAME_ERROR");
		}

		// 최종 등록될 파일 경로 생성
		destPath = destPath + "/" + filename;
		File destFile = new File(destPath);

		// 실제 파일 생성 및 이동 등록
		boolean isMoved;
		// Mounted storage is written through the document helpers: by move where
		// VersionUtils.supportsDocumentMove allows it, and by copy otherwise. Other storage uses
		// File.renameTo, which returns false instead of throwing when the rename fails.
		if (isMountedStorage()) {
			if (VersionUtils.supportsDocumentMove()) {
				isMoved = DocumentFileManager.move(context, file, mDownloadTask.getDestination(), filename);
			} else {
				isMoved = FileOperations.copyFile(context, file, mDownloadTask.getDestination(), filename);
			}
		} else {
			isMoved = file.renameTo(destFile);
		}
		if (!isMoved) {
			mErrorCode = 1005;
			throw new IOException("FAIL_MOVE_TO_DOWNLOAD_FOLDER_ERROR");
		}
		mDownloadTask.setFinalFilePath(destPath);
		// The saved name changes only when findAvailableName returned a name that differs from the
		// requested one. Otherwise the task keeps the name it got at setup.
		if (!mDownloadTask.getFileName().equals(filename)) {
			// 이름이 바뀐 경우 저장된 이름을 갱신
			mDownloadTask.setSavedName(filename);
		}
		return destFile;
	}

	/** 기존 데이터를 clear 한다. */
	protected void recyle() {
		// Puts progress and error state back to unset values: -1 for the timestamp, the ratio and
		// the error code, and zero for the downloading size. A ratio of -1 matches the field's
		// initial value.
		mLastFireTimestamp = -1;
		mRatio = -1;
		mErrorCode = -1;
		mDownloadingFileSize = 0;
	}

	/**
	 * Contract between a download's data and the code that executes it. The base class reads
	 * destination, name and size through it and writes back the temp path, final path and saved
	 * name. DownloadTaskImpl implements it in this package.
	 */
	public interface DownloadTaskInfo {
		public void setThread(Thread thread);

		public String getBucketName();

		public String getFileName();

		public String getToken();

		public String getSavedName();

		public String getSourcePath();

		public String getRemotePath();

		public long getFileSize();

		public long getResumeOffset();

		public long getTimestamp();

		public int getChunkCount();

		public int getChunkIndex();

		public String getDestination();

		public IDownloadEventManager getEventManager();

		public int getType();

		public String getRemoteId();

		public void updateStatus(int state, int httpStateCode);

		public void setSavedName(String savedName);

		public int getErrorCode();

		public void setErrorCode(int errorCode);

		// local drive 에서 파일을 다운로드해야하는 경우
		public String getLocalFilePath();

		public String getAccountId();

		public String getTempFilePath();

		public void setTempFilePath(String strFilePath);

		public void setFinalFilePath(String finalFilePath);

	}
}
