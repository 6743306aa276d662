/*
 * Keeps a per-device queue of uploads carried out by remote devices, stored in Realm as
 * RemoteUploadDevice records that hold DownloadItem rows, and runs its work on one background
 * HandlerThread. A new request is validated and sent through RemoteMessageUpDownloadRequestManager
 * while its batch waits in pendingRequest. The items are written with WAIT status only when
 * resumeStoredRequest accepts the reply, and onTimeout fails the batch if no reply comes. Start,
 * progress and status messages from the remote side then update items matched by message id,
 * directory and file name. Network changes, timeouts and disconnects ask for status again, fail
 * the active items or cancel them. After each change, uploadingCount is recounted and EventBus
 * events report devices, item status and per-device counts.
 */
package com.milevo.toast.file.updownload.remoteupload;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.application.receiver.NetworkChangeReceiver;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.common.util.RealmUtils;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.error.ErrorCodeMapper;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.updownload.driveupload.FileUploadFileInfo;
import com.milevo.toast.file.remote.model.updownload.driveupload.FileUploadRequestFileInfo;
import com.milevo.toast.file.remote.model.updownload.driveupload.FileUploadStartFileInfo;
import com.milevo.toast.file.remote.model.updownload.driveupload.FileUploadStatusFileInfo;
import com.milevo.toast.file.updownload.IconUpDownloadConfig;
import com.milevo.toast.file.updownload.StatusConfig.STATUS;
import com.milevo.toast.file.updownload.StatusConfig.VIEW_KIND;
import com.milevo.toast.file.updownload.TransferValidator;
import com.milevo.toast.file.updownload.base.NetworkTimeoutChecker;
import com.milevo.toast.file.updownload.base.RemoteTimeoutStateResult;
import com.milevo.toast.file.updownload.event.RemoteDeviceUploadCountEvent;
import com.milevo.toast.file.updownload.event.RemoteRequestUploadStatusEvent;
import com.milevo.toast.file.updownload.event.UpDownloadReadyEvent;
import com.milevo.toast.file.updownload.event.remote.RemoteUpDownloadRequestFailEvent;
import com.milevo.toast.file.updownload.event.remote.RemoteUploadDeviceUpdateEvent;
import com.milevo.toast.file.updownload.model.DownloadItem;
import com.milevo.toast.file.updownload.model.RemoteUploadDevice;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadConfig;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadRequestManager;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * The type parameters bind the timeout checker to DownloadItem rows and RemoteUploadDevice
 * records; the protected overrides near the end answer its queries and receive its callbacks.
 */
public class RemoteUploadRequestManager extends NetworkTimeoutChecker<DownloadItem, RemoteUploadDevice> {
	private static volatile RemoteUploadRequestManager instance;
	/**
	 * True from creation until the first network or setting change, when resumeIfPending clears it
	 * and cancels the active items once.
	 */
	private boolean needsResume;
	private AtomicBoolean initialized;
	private final Handler workerHandler;
	private final Handler mainHandler;
	/**
	 * Total of WAIT plus PROGRESS items over all devices, as last counted by updateUploadCount;
	 * zero makes the resume, stop and network-check paths return early.
	 */
	private int uploadingCount = 0;
	/**
	 * Batch sent to the remote side and not yet accepted; it is created lazily, reused for later
	 * requests, and reset after a reply or a timeout.
	 */
	private UploadSession pendingRequest;

	private RemoteUploadRequestManager() {
		// Every private Realm step posted by the public Async and on-methods runs on this one
		// thread, so those steps run one at a time in posting order.
		HandlerThread handlerThread = new HandlerThread("RemoteUploadRequestManager", 10);
		handlerThread.start();
		workerHandler = new Handler(handlerThread.getLooper());
		// Main-thread handler, used only to post UI events after a 100 ms delay.
		mainHandler = new Handler(Looper.getMainLooper());
		// Tasks that the base class schedules run on the same worker thread as everything else.
		super.setExecutor(workerHandler::post);
	}

	/**
	 * Deletes the record of a device other than this one; a null key or the own device id is
	 * ignored.
	 */
	private void removeDevice(String key) {
		if (key == null || key.equals(AppSession.getCurrentDeviceId())) {
			return;
		}

		Realm realm = Realm.getDefaultInstance();
		try {
			RemoteUploadDevice device = realm
					.where(RemoteUploadDevice.class)
					.equalTo("deviceId", key)
					.findFirst();
			if (RealmUtils.isValidObject(device)) {
				realm.beginTransaction();
				device.deleteFromRealm();
				realm.commitTransaction();
			}
		} catch (Throwable t) {
			BaseLog.d("Realm.Transaction.OnError(RemoteUploadRequest)-removeDevice: " + t);
		} finally {
			RealmUtils.cancelTransactionQuietly(realm);
		}

		// Runs even when no record was found; with the record gone, the count event carries zero
		// for every count and for the timestamp.
		postDeviceCountEvent(key);
		postDeviceUpdateEvent();
	}

	/**
	 * Moves the start offset to now, so the since-offset counts in postDeviceCountEvent stop
	 * including earlier failed, cancelled and completed items.
	 */
	private void resetDeviceCount(String key) {
		long timeMillis = System.currentTimeMillis();
		resetCount(key, timeMillis);
	}

	/**
	 * After the network comes back, asks each remote device for the status of every message that
	 * still has waiting or running items.
	 */
	private void resumeUploadAfterNetworkChanged() {
		if (uploadingCount == 0) {
			return;
		}

		cancelNetworkCheck();
		// Device keys are gathered before any per-device lookup, and each device maps to its own
		// list of message ids.
		List<String> keyList = new ArrayList<>();
		HashMap<String, List<String>> messageIdMap = new HashMap<>();

		Realm realm = Realm.getDefaultInstance();
		try {
			for (RemoteUploadDevice device : realm.where(RemoteUploadDevice.class).findAll()) {
				keyList.add(device.getKey());
			}

			for (String key : keyList) {
				List<String> messageIdList = new ArrayList<>();
				messageIdMap.put(key, messageIdList);

				RemoteUploadDevice device = realm
						.where(RemoteUploadDevice.class)
						.equalTo("deviceId", key)
						.findFirst();
				if (RealmUtils.isValidObject(device)) {
					RealmList downloadItemList = device.getItems();
					if (RealmUtils.isLoaded(downloadItemList)) {
						RealmResults<DownloadItem> downloadItems = downloadItemList
								.where()
								.equalTo("status", STATUS.WAIT.ordinal())
								.or()
								.equalTo("status", STATUS.PROGRESS.ordinal())
								.findAll();
						// Ids are kept without duplicates, so three active items of one message
						// lead to a single status request.
						for (DownloadItem item : downloadItems) {
							String messageId = item.getMessageId();
							if (!messageIdList.contains(messageId)) {
								messageIdList.add(messageId);
							}
						}
					}
				}
			}
		} catch (Throwable t) {
			BaseLog.w("resumeUploadAfterNetworkChangedOrSettingChanged: " + t);
		} finally {
			IoUtils.closeQuietly(realm);

			// Status requests go out from finally, after the Realm is closed, so ids gathered
			// before an error are still asked about.
			for (String deviceId : keyList) {
				for (String messageId : messageIdMap.get(deviceId)) {
					RemoteMessageUpDownloadRequestManager.getInstance().requestUploadStatusAsync(deviceId, messageId);
				}
			}
		}
	}

	/**
	 * Entry point for a new upload: it checks the list, checks for room, sends the request and
	 * parks the batch in pendingRequest; nothing is written to Realm here.
	 */
	private void processUploadRequest(List<FileInfo> fileInfos, String deviceId, String posixPath, String rootPath, String originPath) {
		// Works on its own LinkedList copy of the caller's list.
		List<FileInfo> newFileList = new LinkedList<>(fileInfos);

		// A list rejected by TransferValidator fails with code -1.
		if (!TransferValidator.validateFileList(newFileList, deviceId, true)) {
			postRequestFailEvent(deviceId, -1);
			return;
		}

		// When the device cannot take the batch, the fail code is 914 for a disconnected device
		// and 1004 for a connected one; a device with no record is also refused by
		// hasRoomForRequest.
		if (!hasRoomForRequest(newFileList.size(), deviceId)) {
			if (!DriveDeviceState.getInstance().isDeviceConnected(deviceId)) {
				postRequestFailEvent(deviceId, 914);
			} else {
				postRequestFailEvent(deviceId, 1004);
			}
		} else {
			// Each request gets a new message id, which is also passed to setBatch.
			String messageId = RemoteMessageUpDownloadConfig.createMessageId();

			// The session is reused. setBatch replaces any earlier batch, and it is stored only
			// when resumeStoredRequest accepts the reply. scheduleOnExecutor leads to onTimeout if no
			// reply comes.
			if (pendingRequest == null) {
				pendingRequest = new UploadSession();
			}
			pendingRequest.setBatch(newFileList, deviceId, posixPath, rootPath, originPath, messageId);
			RemoteMessageUpDownloadRequestManager.getInstance().requestDriveUploadAsync(newFileList, deviceId, posixPath, originPath, messageId);
			scheduleOnExecutor();
		}
	}

	/**
	 * Runs on network timeout. Every WAIT or PROGRESS item on any device becomes FAIL, with 900
	 * written to progress, the field sendStatusMessage uses for a failed item's error code.
	 */
	private void stopUploadRequests() {
		// There is nothing to stop when the last count found no active items.
		if (uploadingCount == 0) {
			return;
		}

		List<String> deviceIdList = new ArrayList<>();
		List<String> changedDevices = new ArrayList<>();

		Realm realm = Realm.getDefaultInstance();
		try {
			for (RemoteUploadDevice device : realm.where(RemoteUploadDevice.class).findAll()) {
				deviceIdList.add(device.getKey());
			}

			for (String id : deviceIdList) {
				RemoteUploadDevice device = realm
						.where(RemoteUploadDevice.class)
						.equalTo("deviceId", id)
						.findFirst();
				if (RealmUtils.isValidObject(device)) {
					RealmList downloadItemList = device.getItems();
					if (RealmUtils.isLoaded(downloadItemList)) {
						RealmResults<DownloadItem> downloadItems = downloadItemList
								.where()
								.equalTo("status", STATUS.WAIT.ordinal())
								.or()
								.equalTo("status", STATUS.PROGRESS.ordinal())
								.findAll();

						// Only devices that had active items get status and count events
						// afterwards.
						if (!downloadItems.isEmpty()) {
							changedDevices.add(id);
						}

						realm.beginTransaction();
						for (DownloadItem item : downloadItems) {
							item.setStatus(STATUS.FAIL.ordinal());
							item.setProgress(900);
						}
						realm.commitTransaction();
					}
				}
			}
		} catch (Throwable t) {
			BaseLog.d("Realm.Transaction.OnError(RemoteUploadRequest)-stopUpload: " + t);
		} finally {
			RealmUtils.cancelTransactionQuietly(realm);

			for (String deviceId : changedDevices) {
				postRequestStatusEvent(deviceId, null, null, null);
				postDeviceCountEvent(deviceId);
			}

			// Recounts in finally, so uploadingCount and the base class state follow the items
			// that were just failed.
			updateUploadCount();
		}
	}

	/**
	 * Syncs the stored records with the connected device list in one transaction. Records of
	 * devices that are no longer connected are deleted, and connected devices other than this one
	 * get a new record.
	 */
	private void updateDevices() {
		List<String> deviceIdList = DriveDeviceState.getInstance().getConnectedDeviceIds();
		List<String> keyList = new ArrayList<>();
		List<String> deletedDevices = new ArrayList<>();

		Realm realm = Realm.getDefaultInstance();
		try {
			for (RemoteUploadDevice device : realm.where(RemoteUploadDevice.class).findAll()) {
				keyList.add(device.getKey());
			}

			realm.beginTransaction();

			for (String key : keyList) {
				if (!deviceIdList.contains(key)) {
					RemoteUploadDevice device = realm
							.where(RemoteUploadDevice.class)
							.equalTo("deviceId", key)
							.findFirst();
					if (RealmUtils.isValidObject(device)) {
						device.deleteFromRealm();
					}
					// The key is reported as deleted even if its record was already gone, so its
					// count event still fires, carrying zeros.
					deletedDevices.add(key);
				}
			}

			for (String connectDevice : deviceIdList) {
				// The own device id never gets a record, which matches addDevice and removeDevice.
				if (!keyList.contains(connectDevice) && !connectDevice.equals(AppSession.getCurrentDeviceId())) {
					realm.createObject(RemoteUploadDevice.class).setKey(connectDevice);
				}
			}

			realm.commitTransaction();
		} catch (Throwable t) {
			BaseLog.d("Realm.Transaction.OnError(RemoteUploadRequest)-updateDevice: " + t);
		} finally {
			RealmUtils.cancelTransactionQuietly(realm);
			postDeviceUpdateEvent();
			for (String key : deletedDevices) {
				postDeviceCountEvent(key);
			}
		}
	}

	private void postResumeIfQueued() {
		workerHandler.post(this::resumeIfQueued);
	}

	// Refuses when the device is unknown or when the oldest items that would be pushed out are still active.
	private boolean hasRoomForRequest(int count, String deviceId) {
		// A batch must hold 1 to 1000 files. Because count is at most 1000, surplus never exceeds
		// the number of stored items, so items.get(i) stays in range.
		if (count > 1000 || count <= 0) {
			return false;
		} else {
			// Stays false when the device has no record.
			boolean isValid = false;
			Realm realm = Realm.getDefaultInstance();
			RemoteUploadDevice deviceItems = realm
					.where(RemoteUploadDevice.class)
					.equalTo("deviceId", deviceId)
					.findFirst();
			if (RealmUtils.isValidObject(deviceItems)) {
				RealmResults<DownloadItem> items = deviceItems
						.getItems()
						.where()
						.sort("timestamp", Sort.ASCENDING)
						.findAll();

				isValid = true;
				// Example: 995 stored items and a 10-file batch give a surplus of 5, so the 5
				// oldest items are checked, and any one of them in WAIT or PROGRESS refuses the
				// batch.
				int surplus = count + items.size() - 1000;
				if (surplus > 0) {
					for (int i = 0; i < surplus; ++i) {
						DownloadItem item = items.get(i);
						if (RealmUtils.isValidObject(item)) {
							int status = item.getStatus();
							if (status == STATUS.WAIT.ordinal() || status == STATUS.PROGRESS.ordinal()) {
								isValid = false;
								break;
							}
						}
					}
				}
			}

			realm.close();
			return isValid;
		}
	}

	/**
	 * Sets the device's start offset, the timestamp after which postDeviceCountEvent counts
	 * failed, cancelled and completed items; a missing device is left alone.
	 */
	private void resetCount(String key, long timestamp) {
		Realm realm = Realm.getDefaultInstance();
		try {
			RemoteUploadDevice device = realm
					.where(RemoteUploadDevice.class)
					.equalTo("deviceId", key)
					.findFirst();
			if (RealmUtils.isValidObject(device)) {
				realm.beginTransaction();
				device.setStartOffset(timestamp);
				realm.commitTransaction();
			}
		} catch (Throwable t) {
			BaseLog.d("Realm.Transaction.OnError(RemoteUploadRequest)-resetCount: " + t);
		} finally {
			RealmUtils.cancelTransactionQuietly(realm);
		}
	}

	/**
	 * The two callers here pass false for both flags. That marks every WAIT or PROGRESS item of
	 * each device as CANCEL through cancelUploadsCause, on the calling thread. With closeRealm
	 * true, it would post cancelUploadAll for each device instead.
	 */
	private void notifyDevices(boolean cancelUpload, boolean closeRealm) {
		List<String> deviceList = new ArrayList<>();
		Realm realm = RealmUtils.getDefaultInstance();
		// A null Realm ends the call with nothing cancelled.
		if (realm == null) {
			return;
		}

		RealmResults<RemoteUploadDevice> devices = realm.where(RemoteUploadDevice.class).findAll();
		if (RealmUtils.isValidList(devices)) {
			for (RemoteUploadDevice device : devices) {
				deviceList.add(device.getKey());
			}
		}
		// Keys are copied out and this Realm closed before cancelling; each cancel opens its own
		// instance.
		realm.close();

		if (closeRealm) {
			for (String key : deviceList) {
				cancelUploadAllAsync(cancelUpload, key);
			}
		} else {
			for (String key : deviceList) {
				cancelUploadsCause(key, null, null);
			}
		}
	}

	/**
	 * Only once per instance, at the first network or setting change, cancels every item still in
	 * WAIT or PROGRESS at that moment; later calls do nothing.
	 */
	private void resumeIfPending() {
		if (!needsResume) {
			return;
		}

		// The flag is cleared before cancelling, so a repeated call does not cancel again.
		needsResume = false;
		notifyDevices(false, false);
	}

	private void postResumeAfterNetworkChange() {
		workerHandler.post(this::resumeUploadAfterNetworkChanged);
	}

	/**
	 * Writes an accepted batch as WAIT items under the device, creating its record if needed,
	 * after old items are trimmed to make room.
	 */
	private void storeRequest(List<FileInfo> fileInfoList, String deviceId, String posixPath, String rootPath, String originPath, String requestId) {
		int size = fileInfoList.size();
		// Room is checked again against the items stored now; a refusal here fails with 1004.
		if (!hasRoomForRequest(size, deviceId)) {
			postRequestFailEvent(deviceId, 1004);
		} else {
			deleteOldItems(fileInfoList, deviceId);
			long requestTime = System.currentTimeMillis();
			// This result is stored in each new item's deleted flag.
			boolean isSupportDrivePendingData = DriveDeviceState.getInstance().isSupportedDevice(deviceId);

			Realm realm = Realm.getDefaultInstance();
			boolean isEmpty = false;

			try {
				RemoteUploadDevice device = realm
						.where(RemoteUploadDevice.class)
						.equalTo("deviceId", deviceId)
						.findFirst();
				realm.beginTransaction();
				if (device == null) {
					device = realm.createObject(RemoteUploadDevice.class);
					device.setKey(deviceId);
				}

				device.setTimestamp(requestTime);
				markResponseReceived(device);
				// Read before the new items are added: true means the device had no items, so the
				// start offset is moved in finally.
				isEmpty = device.getItems().isEmpty();

				for (int i = 0; i < size; ++i) {
					FileInfo info = fileInfoList.get(i);
					DownloadItem items = realm.createObject(DownloadItem.class);
					items.setMessageId(requestId);
					items.setLocalPath(info.getDirectory());
					items.setDestination(posixPath);
					items.setFileName(info.getObjectName());
					// The remark starts as the object name; sendStatusMessage replaces it with the
					// uploaded name on COMPLETE.
					items.setRemark(info.getObjectName());
					// requestTime + i gives each item its own ascending timestamp, so sorting by
					// timestamp keeps batch order. Example: with requestTime 5000, a 3-file batch
					// gets 5000, 5001 and 5002.
					items.setTimestamp(requestTime + i);
					items.setStatus(STATUS.WAIT.ordinal());
					items.setFileSize(info.getObjectSize());
					// The paused flag carries the folder flag, and changeProgressRemoteStatus
					// reads it to choose between file-index and chunk-index progress.
					items.setPaused(info.isFolder());
					items.setUrl(rootPath);
					items.setTag(originPath);
					items.setDeleted(isSupportDrivePendingData);

					device.getItems().add(items);
					items.setExtra(IconUpDownloadConfig.getIconTypeName(originPath, null));
				}

				realm.commitTransaction();
			} catch (Throwable t) {
				BaseLog.d("Realm.Transaction.OnError(RemoteUploadRequest)-storeRequest: " + t);
			} finally {
				RealmUtils.cancelTransactionQuietly(realm);
				// An offset of requestTime - 1 sits just below the first new timestamp, so the
				// since-offset counts cover the whole batch: 4999 against 5000, 5001 and 5002.
				if (isEmpty) {
					resetCount(deviceId, requestTime - 1L);
				}

				// Events, the recount and the counter in preferences all run even when the
				// transaction failed.
				postRequestStatusEvent(deviceId, null, null, null);
				postDeviceCountEvent(deviceId);
				updateUploadCount();
				postUploadReadyEvent();
				AppPreferences.incrementRemoteUpdownloadCount();
			}
		}
	}

	// Keeps at most 1000 items per device, dropping the oldest first.
	private void deleteOldItems(List<FileInfo> paths, String deviceId) {
		List<String> messageIdList = new ArrayList<>();
		int size = paths.size();
		// Only a list of more than 1000 entries is trimmed, from its front. For 1005 entries,
		// shouldRemoveCount is 5, entries are removed while count runs 0 to 4, and the loop breaks
		// when count reaches 5.
		if (size > 1000) {
			int shouldRemoveCount = size - 1000;
			int count = 0;
			Iterator<FileInfo> iterator = paths.iterator();

			while (iterator.hasNext()) {
				if (count++ >= shouldRemoveCount) {
					break;
				} else {
					try {
						iterator.next();
						iterator.remove();
					} catch (ConcurrentModificationException e) {
						BaseLog.d("ConcurrentModificationException: " + e);
						break;
					}
				}
			}

			// The size is taken again so the limit below uses the trimmed batch.
			size = paths.size();
		}

		Realm realm = Realm.getDefaultInstance();
		try {
			RemoteUploadDevice device = realm
					.where(RemoteUploadDevice.class)
					.equalTo("deviceId", deviceId)
					.findFirst();
			if (RealmUtils.isValidObject(device)) {
				RealmResults<DownloadItem> oldItems = device
						.getItems()
						.where()
						.sort("timestamp", Sort.ASCENDING)
						.findAll();

				// deleteCount is how many stored items must go for the batch to fit. It equals the
				// surplus that hasRoomForRequest checked in storeRequest just before, so these are
				// the same oldest items it found not active.
				int deleteCount = oldItems.size() + size - 1000;
				if (deleteCount > 0) {
					// Here the batch alone fills the limit, so all of this device's items are
					// deleted.
					if (size >= 1000) {
						for (DownloadItem item : oldItems) {
							if (!messageIdList.contains(item.getMessageId())) {
								messageIdList.add(item.getMessageId());
							}
						}

						realm.beginTransaction();
						oldItems.deleteAllFromRealm();
						realm.commitTransaction();
					} else {
						// Indices deleteCount-1 down to 0 are the oldest items, and deleting from
						// the top down keeps each lower index on its item. Example: 995 stored and
						// 10 new give 5, so indices 4 to 0 are deleted.
						--deleteCount;
						realm.beginTransaction();
						while (deleteCount >= 0) {
							oldItems.deleteFromRealm(deleteCount);
							--deleteCount;
						}
						realm.commitTransaction();
					}
				}
			}
		} catch (Throwable t) {
			BaseLog.d("Realm.Transaction.OnError(RemoteUploadRequest)-deleteOldItem: " + t);
		} finally {
			RealmUtils.cancelTransactionQuietly(realm);
		}
	}

	/**
	 * Counts WAIT and PROGRESS items across all devices, not just one, and passes that total to
	 * the base class as both arguments.
	 */
	private void updateUploadCount() {
		int totalCount;
		Realm realm = Realm.getDefaultInstance();
		totalCount = (int) realm
				.where(DownloadItem.class)
				.equalTo("status", STATUS.WAIT.ordinal())
				.or()
				.equalTo("status", STATUS.PROGRESS.ordinal()).count();
		realm.close();

		uploadingCount = totalCount;
		notifyStateChange(totalCount, totalCount);
	}

	/**
	 * True only when the device's record exists and has at least one WAIT or PROGRESS item.
	 */
	private boolean hasActiveUploads(String deviceId) {
		boolean hasActiveUploads = false;
		Realm realm = Realm.getDefaultInstance();
		RemoteUploadDevice device = realm
				.where(RemoteUploadDevice.class)
				.equalTo("deviceId", deviceId)
				.findFirst();
		if (RealmUtils.isValidObject(device)) {
			RealmList list = device.getItems();
			if (RealmUtils.isLoaded(list) && (int) list
					.where()
					.equalTo("status", STATUS.WAIT.ordinal())
					.or()
					.equalTo("status", STATUS.PROGRESS.ordinal())
					.count() > 0) {
				hasActiveUploads = true;
			}
		}
		realm.close();
		return hasActiveUploads;
	}

	private void postDeviceUpdateEvent() {
		// UI events go to the main thread after 100 ms and are posted only when someone
		// subscribes.
		mainHandler.postDelayed(() -> {
			if (EventBus.getDefault().hasSubscriberForEvent(RemoteUploadDeviceUpdateEvent.class)) {
				EventBus.getDefault().post(new RemoteUploadDeviceUpdateEvent());
			}
		}, 100L);
	}

	private void postRequestStatusEvent(String deviceId, String key, String path, String name) {
		mainHandler.postDelayed(() -> {
			if (EventBus.getDefault().hasSubscriberForEvent(RemoteRequestUploadStatusEvent.class)) {
				EventBus.getDefault().post(new RemoteRequestUploadStatusEvent(deviceId, key, path, name));
			}
		}, 100L);
	}

	private void postUploadReadyEvent() {
		// Unlike the delayed events, this one is posted at once on the calling thread.
		if (EventBus.getDefault().hasSubscriberForEvent(UpDownloadReadyEvent.class)) {
			EventBus.getDefault().post(new UpDownloadReadyEvent(VIEW_KIND.REMOTE_UPLOAD));
		}
	}

	public static RemoteUploadRequestManager getInstance() {
		// The instance is built and its fields set while the class lock is held, so no caller gets
		// it before needsResume is true.
		synchronized (RemoteUploadRequestManager.class) {
			if (instance == null) {
				synchronized (RemoteUploadRequestManager.class) {
					if (instance == null) {
						instance = new RemoteUploadRequestManager();
						instance.initFields();
					}
				}
			}
			return instance;
		}
	}

	private void initFields() {
		initialized = new AtomicBoolean(true);
		needsResume = true;
	}

	/**
	 * Creates a record for a device other than this one if none exists; the update event is posted
	 * either way.
	 */
	private void addDevice(String key) {
		if (key.equals(AppSession.getCurrentDeviceId())) {
			return;
		}

		Realm realm = Realm.getDefaultInstance();
		try {
			RemoteUploadDevice device = realm.where(RemoteUploadDevice.class)
					.equalTo("deviceId", key)
					.findFirst();
			if (device == null) {
				realm.beginTransaction();
				realm.createObject(RemoteUploadDevice.class).setKey(key);
				realm.commitTransaction();
			}
		} catch (Throwable t) {
			BaseLog.d("Realm.Transaction.OnError(RemoteUploadRequest)-addDevice: " + t);
		} finally {
			RealmUtils.cancelTransactionQuietly(realm);
			postDeviceUpdateEvent();
		}
	}

	private void cancelUploadAll(String deviceId, boolean isCancel) {
		// Checked before deleting: once the items are deleted, the device would have no active
		// items and the remote cancel below would never be sent.
		boolean hasActiveUploads = hasActiveUploads(deviceId);
		if (isCancel) {
			Realm realm = Realm.getDefaultInstance();
			try {
				RemoteUploadDevice device = realm
						.where(RemoteUploadDevice.class)
						.equalTo("deviceId", deviceId)
						.findFirst();
				if (RealmUtils.isValidObject(device)) {
					RealmList items = device.getItems();
					if (RealmUtils.isLoaded(items)) {
						realm.beginTransaction();
						// The device's items are deleted outright rather than marked CANCEL, and
						// the start offset then moves to now.
						items.deleteAllFromRealm();
						realm.commitTransaction();
					}
				}
			} catch (Throwable t) {
				BaseLog.d("Realm.Transaction.OnError(RemoteUploadRequest)-cancelUploadAll: " + t);
			} finally {
				RealmUtils.cancelTransactionQuietly(realm);
				postRequestStatusEvent(deviceId, null, null, null);
				postDeviceCountEvent(deviceId);
				updateUploadCount();
				resetCount(deviceId, System.currentTimeMillis());
			}
		}

		if (hasActiveUploads) {
			RemoteMessageUpDownloadRequestManager.getInstance().cancelDriveUpload(deviceId, null, null);
		}
	}

	/**
	 * Records progress reported by the remote side for items of one message, matched by message
	 * id, directory and file name.
	 */
	private void changeProgressRemoteStatus(String deviceId, List<FileUploadFileInfo> fileInfoList, String messageId) {
		Realm realm = Realm.getDefaultInstance();
		try {
			RemoteUploadDevice device = realm
					.where(RemoteUploadDevice.class)
					.equalTo("deviceId", deviceId)
					.findFirst();
			if (RealmUtils.isValidObject(device)) {

				// The response mark is committed in its own transaction before any item is
				// touched, so it is kept even if no item matches.
				realm.beginTransaction();
				markResponseReceived(device);
				realm.commitTransaction();

				DownloadItem item;
				RealmList items = device.getItems();
				if (RealmUtils.isLoaded(items)) {
					for (FileUploadFileInfo info : fileInfoList) {
						// The first entry with no directory or name ends the loop, and later
						// entries are not looked at.
						if (info.getDirectory() == null || info.getObjectName() == null) {
							break;
						}

						item = (DownloadItem) items
								.where()
								.equalTo("messageId", messageId)
								.equalTo("directory", info.getDirectory())
								.equalTo("fileName", info.getObjectName())
								.findFirst();

						if (RealmUtils.isValidObject(item)) {
							realm.beginTransaction();
							// Folder items track the file index in startTime, and files track the
							// chunk index in priority. Both values only grow, so a late message
							// with a smaller index changes nothing.
							if (item.isPaused()) {
								long historyItemIndex = info.getFileIndex();
								if (historyItemIndex > item.getStartTime()) {
									item.setStartTime(historyItemIndex);
								}
							} else {
								int fileSize = info.getChunkIndex();
								if (fileSize > item.getPriority()) {
									item.setPriority(fileSize);
								}
							}

							realm.commitTransaction();
						}
					}
				}
			}
		} catch (Throwable t) {
			BaseLog.d("Realm.Transaction.OnError(RemoteUploadRequest)-changeProgressRemoteStatus: " + t);
		} finally {
			RealmUtils.cancelTransactionQuietly(realm);
		}
	}

	/**
	 * Moves each matched item of the message to PROGRESS, stores its chunk layout and size as
	 * announced, and posts a status event for it after its commit.
	 */
	private void changeStartRemoteStatus(String deviceId, List<FileUploadStartFileInfo> fileInfoList, String messageId) {
		Realm realm = Realm.getDefaultInstance();
		try {
			RemoteUploadDevice device = realm
					.where(RemoteUploadDevice.class)
					.equalTo("deviceId", deviceId)
					.findFirst();
			if (RealmUtils.isValidObject(device)) {
				realm.beginTransaction();
				markResponseReceived(device);
				realm.commitTransaction();

				DownloadItem item;
				RealmList items = device.getItems();
				if (RealmUtils.isLoaded(items)) {
					for (FileUploadStartFileInfo info : fileInfoList) {
						String objectName = info.getObjectName();
						String directory = info.getDirectory();
						// An entry missing its name or directory stops the loop for all entries
						// after it.
						if (objectName == null || directory == null) {
							break;
						}
						item = (DownloadItem) items
								.where()
								.equalTo("messageId", messageId)
								.equalTo("directory", directory)
								.equalTo("fileName", objectName)
								.findFirst();

						if (RealmUtils.isValidObject(item)) {
							realm.beginTransaction();
							item.setStatus(STATUS.PROGRESS.ordinal());
							// retryCount holds the chunk count and transferredSize the chunk size.
							// offset is set only when a total count is given.
							item.setRetryCount(info.getChunkCount());
							item.setTransferredSize(info.getChunkSize());
							item.setFileSize(info.getObjectSize());
							if (info.getTotalCount() != null) {
								item.setOffset(info.getTotalCount());
							}

							realm.commitTransaction();
							postRequestStatusEvent(deviceId, messageId, directory, objectName);
						}
					}
				}
			}
		} catch (Throwable t) {
			BaseLog.d("Realm.Transaction.OnError(RemoteUploadRequest)-changeStartRemoteStatus: " + t);
		} finally {
			RealmUtils.cancelTransactionQuietly(realm);
		}
	}

	/**
	 * Applies per-file status reports; hasDeviceItems tells finally whether the device's items
	 * were reachable and events should be posted.
	 */
	private void sendStatusMessage(String deviceId, List<FileUploadStatusFileInfo> validFileInfoList, String messageId) {
		Realm realm = Realm.getDefaultInstance();
		boolean hasDeviceItems = false;
		try {
			RemoteUploadDevice device = realm
					.where(RemoteUploadDevice.class)
					.equalTo("deviceId", deviceId)
					.findFirst();
			if (RealmUtils.isValidObject(device)) {
				realm.beginTransaction();
				markResponseReceived(device);
				realm.commitTransaction();

				DownloadItem item;
				RealmList items = device.getItems();
				if (RealmUtils.isLoaded(items)) {
					hasDeviceItems = true;
					for (FileUploadStatusFileInfo info : validFileInfoList) {
						String objectName = info.getObjectName();
						String directory = info.getDirectory();

						// An entry missing its name, directory or status stops the loop, while an
						// entry with no matching item is only skipped.
						if (objectName == null || directory == null || info.getStatus() == null) {
							break;
						}
						item = (DownloadItem) items
								.where()
								.equalTo("messageId", messageId)
								.equalTo("directory", directory)
								.equalTo("fileName", objectName)
								.findFirst();
						if (!RealmUtils.isValidObject(item)) {
							continue;
						}
						int localStatus = item.getStatus();
						// Items that are already finished keep their state, so a late report
						// cannot change a cancelled, failed or completed item.
						if (localStatus != STATUS.WAIT.ordinal() && localStatus != STATUS.PROGRESS.ordinal()) {
							continue;
						}

						STATUS updateStatus = RemoteMessageUpDownloadConfig.stringToStatus(info.getStatus());
						// A failed item keeps the normalized error code in its progress field.
						if (updateStatus == STATUS.FAIL) {
							int errorCode = ErrorCodeMapper.normalizeCode(info.getErrorCode());

							realm.beginTransaction();
							item.setProgress(errorCode);
							item.setStatus(updateStatus.ordinal());
							realm.commitTransaction();
						} else if (updateStatus == STATUS.COMPLETE) {
							String uploadedObjectName = info.getUploadedObjectName();
							realm.beginTransaction();
							item.setStatus(updateStatus.ordinal());
							// The stored name is replaced by the name the remote side reported,
							// when one is given.
							if (!TextUtils.isEmpty(uploadedObjectName)) {
								item.setRemark(uploadedObjectName);
							}
							realm.commitTransaction();
						} else {
							realm.beginTransaction();
							item.setStatus(updateStatus.ordinal());
							realm.commitTransaction();
						}
					}
				}
			}
		} catch (Throwable t) {
			BaseLog.d("Realm.Transaction.OnError(RemoteUploadRequest)-sendStatusMessage: " + t);
		} finally {
			RealmUtils.cancelTransactionQuietly(realm);
			if (hasDeviceItems) {
				postDeviceCountEvent(deviceId);
				updateUploadCount();
				// Reports of up to two files get one status event per file; larger reports get one
				// device-wide event with null key, path and name.
				if (validFileInfoList.size() <= 2) {
					for (FileUploadStatusFileInfo info : validFileInfoList) {
						String directory = info.getDirectory();
						String objectName = info.getObjectName();
						if (directory == null || objectName == null) {
							break;
						}
						postRequestStatusEvent(deviceId, messageId, directory, objectName);
					}
				} else {
					postRequestStatusEvent(deviceId, null, null, null);
				}
			}
		}
	}

	/**
	 * Builds the pair the base class observes. The first value is whether any item is in PROGRESS;
	 * the second is the device id when any item is WAIT or PROGRESS, else null. A missing record
	 * gives false and null.
	 */
	private Pair<Boolean, String> getHasProgressPair(String userId) throws Exception {
		boolean hasProgressRecord = false;
		Realm realm = Realm.getDefaultInstance();

		try {
			RemoteUploadDevice device = realm
					.where(RemoteUploadDevice.class)
					.equalTo("deviceId", userId)
					.findFirst();

			if (!RealmUtils.isValidObject(device)) {
				return new Pair<>(false, null);
			}

			RealmQuery<DownloadItem> query = device
					.getItems()
					.where()
					.equalTo("status", STATUS.PROGRESS.ordinal());
			hasProgressRecord = !RealmUtils.isNullOrEmpty(query.findAll());

			boolean hasWaitRecord = !RealmUtils.isNullOrEmpty(queryRecords(realm, userId));
			return new Pair<>(hasProgressRecord, !hasWaitRecord ? null : userId);
		} catch (Exception e) {
			BaseLog.w("getHasProgressObservable> e: " + e);
			// On an error, the PROGRESS result, if already found, is kept and the id is dropped.
			return new Pair<>(hasProgressRecord, null);
		} finally {
			IoUtils.closeQuietly(realm);
		}
	}

	/**
	 * When active items are left, starts the base class's network check.
	 */
	private void resumeIfQueued() {
		if (uploadingCount == 0) {
			return;
		}

		scheduleNetworkCheck();
	}

	/**
	 * Handles the reply to the request sent in processUploadRequest. The batch is stored only when
	 * a session is waiting, storage is valid and requestUserId equals the session key;
	 * requestUserId then becomes each item's message id.
	 */
	private void resumeStoredRequest(boolean isValidStorage, String requestUserId, int errorCode) {
		boolean request = pendingRequest != null && !pendingRequest.isEmpty() && isValidStorage && requestUserId != null && requestUserId.equals(pendingRequest.key);

		if (request) {
			UploadSession info = pendingRequest;
			storeRequest(info.fileInfos, info.userId, info.path, info.rootPath, info.targetPath, requestUserId);
		}

		// A reply that is not stored fails with 926 only when errorCode is -1; any other code
		// posts nothing here.
		if (!request && errorCode == -1) {
			if (pendingRequest != null) {
				postRequestFailEvent(pendingRequest.userId, 926);
			} else {
				postRequestFailEvent(null, 926);
			}
		}

		// The session is cleared in every case, so a later onTimeout finds it empty and reports
		// nothing.
		if (pendingRequest != null) {
			pendingRequest.reset();
		}
	}

	@Override
	protected void onNetworkTimeout() {
		// A network timeout from the base class fails the active items on the worker thread.
		workerHandler.post(this::stopUploadRequests);
	}

	public void addDeviceAsync(String key) {
		workerHandler.post(() -> addDevice(key));
	}

	public void resumeStoredRequestAsync(String requestUserId, boolean isValidStorage, int errorCode) {
		// The arguments are passed on in a different order: validity first, then the id, then the
		// code.
		workerHandler.post(() -> resumeStoredRequest(isValidStorage, requestUserId, errorCode));
	}

	public void removeDeviceAsync(String key) {
		workerHandler.post(() -> removeDevice(key));
	}

	public void sendMessageForDevice(String deviceId, String messageId, String path, String fileName) {
		// Asks the remote side to cancel one file from the worker thread; the local item is not
		// changed here.
		workerHandler.post(() -> RemoteMessageUpDownloadRequestManager.getInstance().cancelDriveUploadFile(deviceId, messageId, path, fileName));
	}

	public void cancelUploadAllAsync(boolean isCancel, String userId) {
		workerHandler.post(() -> cancelUploadAll(userId, isCancel));
	}

	public void resetDeviceCountAsync(String key) {
		workerHandler.post(() -> resetDeviceCount(key));
	}

	/**
	 * Runs on the calling thread, not the worker. With a message id and a file list, it cancels
	 * only the listed files of that message; with only a message id, every item of that message;
	 * with neither, every item of the device. Only WAIT and PROGRESS items turn CANCEL.
	 */
	public void cancelUploadsCause(String userId, String messageId, List<FileUploadRequestFileInfo> validFileInfoList) {
		boolean isValidParams = messageId != null && validFileInfoList != null;

		Realm realm = Realm.getDefaultInstance();
		try {
			RealmResults<DownloadItem> items;
			RemoteUploadDevice device = realm
					.where(RemoteUploadDevice.class)
					.equalTo("deviceId", userId)
					.findFirst();
			if (!RealmUtils.isValidObject(device)) {
				// Early returns still run finally, so count and status events go out even for a
				// device with no record.
				return;
			}

			realm.beginTransaction();
			markResponseReceived(device);
			realm.commitTransaction();

			RealmList list = device.getItems();
			if (!RealmUtils.isLoaded(list)) {
				return;
			}

			if (isValidParams) {
				for (FileUploadRequestFileInfo info : validFileInfoList) {
					String objectName = info.getObjectName();
					String directory = info.getDirectory();

					if (objectName == null || directory == null) {
						break;
					}

					DownloadItem item = (DownloadItem) list
							.where()
							.equalTo("messageId", messageId)
							.equalTo("directory", directory)
							.equalTo("fileName", objectName)
							.findFirst();

					if (RealmUtils.isValidObject(item)) {
						int status = item.getStatus();
						if (status == STATUS.WAIT.ordinal() || status == STATUS.PROGRESS.ordinal()) {
							realm.beginTransaction();
							item.setStatus(STATUS.CANCEL.ordinal());
							realm.commitTransaction();
						}
					}
				}
			} else {
				if (messageId != null) {
					items = list.where().equalTo("messageId", messageId).findAll();
				} else {
					items = list.where().findAll();
				}

				if (RealmUtils.isValidList(items)) {
					realm.beginTransaction();
					for (DownloadItem item : items) {
						int status = item.getStatus();
						if (status == STATUS.WAIT.ordinal() || status == STATUS.PROGRESS.ordinal()) {
							item.setStatus(STATUS.CANCEL.ordinal());
						}
					}
					realm.commitTransaction();
				}
			}
		} catch (Throwable t) {
			BaseLog.d("Realm.Transaction.OnError(RemoteUploadRequest)-cancelUploadsCause: " + t);
		} finally {
			RealmUtils.cancelTransactionQuietly(realm);
			postDeviceCountEvent(userId);
			updateUploadCount();

			// Listed files each get their own status event; otherwise one event with the message
			// id, or null, and no path.
			if (isValidParams) {
				for (FileUploadRequestFileInfo info : validFileInfoList) {
					postRequestStatusEvent(userId, messageId, info.getDirectory(), info.getObjectName());
				}
			} else {
				postRequestStatusEvent(userId, messageId, null, null);
			}
		}
	}

	public void onRemoteProgress(String deviceId, String messageId, List<FileUploadFileInfo> fileInfoList) {
		// The remote callbacks below only move their work to the worker thread before Realm is
		// touched.
		workerHandler.post(() -> this.changeProgressRemoteStatus(deviceId, fileInfoList, messageId));
	}

	public void requestUpload(List<FileInfo> fileInfoList, String deviceId, String posixPath, String rootPath, String originPath) {
		workerHandler.post(() -> this.processUploadRequest(fileInfoList, deviceId, posixPath, rootPath, originPath));
	}

	public void onRemoteStart(String deviceId, String messageId, List<FileUploadStartFileInfo> fileInfoList) {
		workerHandler.post(() -> this.changeStartRemoteStatus(deviceId, fileInfoList, messageId));
	}

	public void onRemoteStatus(String deviceId, String messageId, List<FileUploadStatusFileInfo> validFileInfoList) {
		workerHandler.post(() -> this.sendStatusMessage(deviceId, validFileInfoList, messageId));
	}

	public void updateDevicesAsync() {
		workerHandler.post(this::updateDevices);
	}

	public void postRequestFailEvent(String userId, int errorCode) {
		if (EventBus.getDefault().hasSubscriberForEvent(RemoteUpDownloadRequestFailEvent.class)) {
			EventBus.getDefault().post(new RemoteUpDownloadRequestFailEvent(userId, errorCode));
		}
	}

	@Override
	protected void onTimeout() {
		// An empty session means the reply reached resumeStoredRequest before the timeout that
		// processUploadRequest scheduled.
		if (pendingRequest == null || pendingRequest.isEmpty()) {
			return;
		}

		postRequestFailEvent(pendingRequest.userId, 902);
		pendingRequest.reset();
	}

	/**
	 * Builds the per-device count event on the calling thread. totalCount, failCount and
	 * cancelCount cover all active, failed and cancelled items. errorCount, totalFetchedCount and
	 * successCount cover only failed, cancelled and completed items timestamped strictly after the
	 * start offset. A missing record gives zeros and a timestamp of 0.
	 */
	public void postDeviceCountEvent(String userId) {
		if (userId == null) {
			return;
		}

		long lastFetchTimestamp = 0L;
		int totalCount = 0;
		int failCount = 0;
		int totalFetchedCount = 0;
		int cancelCount = 0;
		int errorCount = 0;
		int successCount = 0;

		Realm realm = Realm.getDefaultInstance();
		RemoteUploadDevice device = realm
				.where(RemoteUploadDevice.class)
				.equalTo("deviceId", userId)
				.findFirst();

		if (RealmUtils.isValidObject(device)) {
			RealmList items = device.getItems();

			if (RealmUtils.isLoaded(items)) {
				long lastCheckTimestamp = device.getStartOffset();

				totalCount = (int) items
						.where()
						.equalTo("status", STATUS.WAIT.ordinal())
						.or()
						.equalTo("status", STATUS.PROGRESS.ordinal())
						.count();
				failCount = (int) items
						.where()
						.equalTo("status", STATUS.FAIL.ordinal())
						.count();
				cancelCount = (int) items
						.where()
						.equalTo("status", STATUS.CANCEL.ordinal())
						.count();
				// The comparison is strict: with an offset of 4999, an item at 4999 is left out
				// and one at 5000 is counted.
				errorCount = (int) items
						.where()
						.equalTo("status", STATUS.FAIL.ordinal())
						.greaterThan("timestamp", lastCheckTimestamp)
						.count();
				totalFetchedCount = (int) items
						.where()
						.equalTo("status", STATUS.CANCEL.ordinal())
						.greaterThan("timestamp", lastCheckTimestamp)
						.count();
				successCount = (int) items
						.where()
						.equalTo("status", STATUS.COMPLETE.ordinal())
						.greaterThan("timestamp", lastCheckTimestamp)
						.count();
			}

			// The timestamp is the device's last stored request time, set in storeRequest.
			lastFetchTimestamp = device.getTimestamp();
		}
		realm.close();

		if (EventBus.getDefault().hasSubscriberForEvent(RemoteDeviceUploadCountEvent.class)) {
			// The constructor takes the counts in a different order from their computation:
			// totalCount, errorCount, totalFetchedCount, successCount, failCount, then
			// cancelCount.
			EventBus.getDefault().post(new RemoteDeviceUploadCountEvent(userId, lastFetchTimestamp, totalCount, errorCount, totalFetchedCount, successCount, failCount, cancelCount));
		}
	}

	public boolean hasPendingRequest() {
		// Read under the base class lock; a session counts as pending while its userId is set.
		synchronized (lock) {
			return pendingRequest != null && pendingRequest.userId != null;
		}
	}

	public boolean hasUploadsQueued() {
		synchronized (lock) {
			return uploadingCount > 0;
		}
	}

	@Override
	protected void onTimeoutResult(RemoteTimeoutStateResult result) {
		// SHOULD_REQUEST_STATUS asks the remote side again for each message, TIMEOUT only
		// refreshes the UI, and DISCONNECT cancels all active items of the device.
		switch (result.state) {
			case SHOULD_REQUEST_STATUS:
				for (String messageId : result.getMessageIds()) {
					RemoteMessageUpDownloadRequestManager.getInstance().requestUploadStatusAsync(result.deviceId, messageId);
				}
				break;
			case TIMEOUT:
				postRequestStatusEvent(result.deviceId, null, null, null);
				postDeviceCountEvent(result.deviceId);
				break;
			case DISCONNECT:
				cancelUploadsCause(result.deviceId, null, null);
				break;
		}

		// Every state, including ones with no case above, ends with a recount.
		updateUploadCount();
	}

	/**
	 * Per-device form of hasUploadsQueued that reads Realm while holding the base class lock.
	 */
	public boolean hasUploadsInProgress(String userId) {
		boolean hasUploadsInProgress;
		synchronized (lock) {
			Realm realm = Realm.getDefaultInstance();
			RemoteUploadDevice device = realm
					.where(RemoteUploadDevice.class)
					.equalTo("deviceId", userId)
					.findFirst();

			int count = 0;
			if (RealmUtils.isValidObject(device)) {
				RealmList items = device.getItems();
				RealmQuery<DownloadItem> query = items
						.where()
						.equalTo("status", STATUS.WAIT.ordinal())
						.or()
						.equalTo("status", STATUS.PROGRESS.ordinal());
				count = (int) query.count();
			}
			realm.close();

			hasUploadsInProgress = count > 0;
		}
		return hasUploadsInProgress;
	}

	@Override
	public void handleNetworkChangedOrSettingChanged() {
		// resumeIfPending runs on the calling thread before either branch. A blocked network
		// starts the base class network check, and an open one asks for the status of active
		// messages.
		resumeIfPending();
		if (NetworkChangeReceiver.isNetworkBlocked()) {
			postResumeIfQueued();
		} else {
			postResumeAfterNetworkChange();
		}
	}

	@Override
	protected Class<RemoteUploadDevice> getRecordClass() {
		return RemoteUploadDevice.class;
	}

	@Override
	protected RealmResults<DownloadItem> queryRecords(Realm realm, String deviceId) {
		// Returns the device's WAIT and PROGRESS items, or null when the device has no record.
		RemoteUploadDevice device = realm
				.where(RemoteUploadDevice.class)
				.equalTo("deviceId", deviceId)
				.findFirst();

		if (RealmUtils.isValidObject(device)) {
			return device
					.getItems()
					.where()
					.equalTo("status", STATUS.WAIT.ordinal())
					.or()
					.equalTo("status", STATUS.PROGRESS.ordinal())
					.findAll();
		}

		return null;
	}

	@Override
	protected Observable<Pair<Boolean, String>> createPairObservable(String key) {
		// The callable runs at subscription, and getHasProgressPair opens and closes its own
		// Realm.
		return Observable.fromCallable(() -> getHasProgressPair(key));
	}

	@Override
	public void stopAll() {
		// Marks every active item of every device CANCEL without deleting items or messaging the
		// remote side.
		notifyDevices(false, false);
	}
}
