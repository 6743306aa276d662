/*
 * Specialises the file list for FileInfo items held on a device identified by deviceId. EventBus
 * events for deletions, move-outs, additions, changes and job errors are accepted only for the
 * same device. Additions and changes are also dropped in read-only mode, and accepted events go to
 * abstract hooks. A playing-file key and a flag mark which item shows as playing, both on freshly
 * loaded lists and on rows already shown. Job errors become text posted to messageLiveData.
 */
package com.milevo.toast.file.view.base.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.google.common.collect.Iterables;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.error.ErrorMessageHelper;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.event.RemoteAddFileEvent;
import com.milevo.toast.file.remote.event.RemoteChangeFileEvent;
import com.milevo.toast.file.remote.event.RemoteDeleteFileEvent;
import com.milevo.toast.file.remote.event.RemoteMessageDialogEvent;
import com.milevo.toast.file.remote.event.RemoteMoveOutFileEvent;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.file.FileInfoForAction;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.Status;
import com.milevo.toast.file.view.GATHER_TYPE;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class RemoteFileViewModel
		extends FileObjectListViewModel<FileInfo, FileInfoForAction> {
	protected String rootPath;
	protected String currentPath;
	protected boolean enabled = true;
	protected String searchKeyword = null;
	protected String previousKeyword = null;
	protected String deviceId;
	protected RemoteConfig.TYPE remoteType;
	protected boolean local;
	protected GATHER_TYPE gatherType;

	/**
	 * Key of the playing item; empty means none, and setPlayingFileKey then also clears isPlaying.
	 */
	private String playingFileKey = "";
	private boolean isPlaying = false;

	protected MediatorLiveData<Resource<Boolean>> loadingLiveData = new MediatorLiveData<>();
	protected MediatorLiveData<String> messageLiveData = new MediatorLiveData<>();

	protected RemoteFileViewModel(Application application) {
		super(application);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getCurrentPath() {
		return currentPath;
	}

	public GATHER_TYPE getGatherType() {
		return gatherType;
	}

	public String getSearchKeyword() {
		return searchKeyword;
	}

	/**
	 * Counts items only while a search keyword is set; otherwise returns 0.
	 */
	public int getSearchResultCount() {
		return hasSearchKeyword() ? getItemCount() : 0;
	}

	public String getRootPath() {
		return rootPath;
	}

	public boolean hasSearchKeyword() {
		return searchKeyword != null;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isLoading() {
		return loadingLiveData.getValue() != null && loadingLiveData.getValue().status == Status.LOADING;
	}

	public boolean isLocal() {
		return this.local;
	}

	public void observeMessage(@NonNull LifecycleOwner owner, @NonNull Observer<String> observer) {
		messageLiveData.observe(owner, observer);
	}

	public void observeLoading(@NonNull LifecycleOwner owner, @NonNull Observer<Resource<Boolean>> observer) {
		loadingLiveData.observe(owner, observer);
	}

	@Override
	public void reset() {
		super.reset();
		searchKeyword = null;
	}

	/**
	 * Stores the flag and, when asked to update and a key is set, refreshes the matching row.
	 */
	public void updatePlaying(boolean isPlaying, boolean isUpdate) {
		this.isPlaying = isPlaying;
		if(!TextUtils.isEmpty(playingFileKey) && isUpdate) {
			setItemPlaying(isPlaying, getPosition(playingFileKey));
		}
	}

	/**
	 * Marks the first item in the given list whose key matches, and only while playback is on;
	 * rows already displayed are updated through setItemPlaying instead.
	 */
	protected void applyPlayingState(List<FileInfo> fileInfoList) {
		if(!TextUtils.isEmpty(playingFileKey) && isPlaying) {
			FileInfo fileInfo = Iterables.find(fileInfoList, (item) -> {
				return isPlayingFile(item);
			}, null);
			if (fileInfo != null) {
				fileInfo.setPlaying(true);
			}
		}
	}

	/**
	 * The old position is read before the key changes so the previous row can be cleared. If the
	 * file at position 2 was playing and the new key belongs to position 5, row 2 is switched off
	 * and row 5 takes the current playing flag.
	 */
	public void setPlayingFileKey(@NonNull String newKey, boolean isUpdate) {
		if (ObjectsCompat.equals(newKey, playingFileKey)) {
			return;
		}

		int oldPosition = getPosition(playingFileKey);
		this.playingFileKey = newKey;

		if (TextUtils.isEmpty(newKey)) {
			isPlaying = false;
		}

		if(isUpdate) {
			setItemPlaying(false, oldPosition);
			setItemPlaying(isPlaying, getPosition(newKey));
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(RemoteDeleteFileEvent event) {
		// Events from other devices are ignored.
		if (!StringUtils.equalsNonNull(event.deviceId, deviceId)) {
			return;
		}
		removeItems(event.deletedFileInfoList);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(RemoteMoveOutFileEvent event) {
		if (!StringUtils.equalsNonNull(event.deviceId, deviceId)) {
			return;
		}
		removeItems(Collections.singletonList(event.deletedFileInfo));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(RemoteAddFileEvent event) {
		// Read-only lists ignore additions and changes; removals still apply.
		if (readOnly || !StringUtils.equalsNonNull(event.deviceId, deviceId)) {
			return;
		}
		addItem(event.fileInfo, event.shouldScrollToTop);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(RemoteChangeFileEvent event) {
		if (readOnly || !StringUtils.equalsNonNull(event.deviceId, deviceId)) {
			return;
		}
		changeItem(event.fileInfo, event.directory, event.objectName);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(RemoteMessageDialogEvent event) {
		if (!StringUtils.equalsNonNull(event.deviceId, deviceId)) {
			return;
		}
		// The error text names the local device by its own name and any other device by its
		// display name. postValue lets this run from any thread.
		String deviceName = local
				? DriveDeviceState.getInstance().getMyDeviceName()
				: DriveDeviceState.getInstance().getDeviceDisplayName(deviceId);
		String message = ErrorMessageHelper.getRemoteJobErrorMessage(event.type, event.errorCode, deviceName);
		messageLiveData.postValue(message);
	}

	/**
	 * Each hook is implemented per screen; changeItem receives the event's directory and object
	 * name as its second and third arguments.
	 */
	protected abstract void addItem(FileInfo fileInfo, boolean shouldShowAtTop);

	protected abstract void removeItems(List<FileInfoForAction> FileInfos);

	protected abstract void changeItem(FileInfo fileInfo, String prevObjectName, String newObjectName);

	private boolean isPlayingFile(FileInfo fileInfo) {
		return fileInfo != null && Objects.equals(playingFileKey, fileInfo.getKey());
	}

	/**
	 * Positions outside the list are ignored because getItem returns null; the row position is
	 * emitted so the view redraws only that row.
	 */
	private void setItemPlaying(boolean isPlaying, int position) {
		FileInfo fileInfo = getItem(position);
		if(fileInfo != null) {
			fileInfo.setPlaying(isPlaying);
			selectedCountLiveData.setValue(position);
		}
	}
}
