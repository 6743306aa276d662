/*
 * Applies the server's About response to local state, and wipes the previous user's data when the
 * account has changed. applyAboutInfo compares the returned user with the stored login and calls
 * clearUserData if they differ. It then saves the user, the toast drive's ids and the storage
 * info. clearUserData resets the session, preferences, drive state and notifications, then deletes
 * every per-user Realm table in one background transaction.
 */
package com.milevo.toast.file.repository.service;

import android.content.Context;

import androidx.core.util.ObjectsCompat;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.application.preferences.UserPreferences;
import com.milevo.toast.file.drive.asyncjob.AsyncJobRecord;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.model.initialinfo.User;
import com.milevo.toast.file.model.service.About;
import com.milevo.toast.file.model.service.MetaDrive;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.cache.CachedResponse;
import com.milevo.toast.file.network.cache.FileActionCacheEntry;
import com.milevo.toast.file.push.notification.NotificationHelper;
import com.milevo.toast.file.remote.storage.FileRecord;
import com.milevo.toast.file.remote.storage.MessageRecord;
import com.milevo.toast.file.remote.storage.UploadRecord;
import com.milevo.toast.file.updownload.autoupload.AutoUploadManager;
import com.milevo.toast.file.updownload.model.DeviceEntity;
import com.milevo.toast.file.updownload.model.DeviceRecord;
import com.milevo.toast.file.updownload.model.DeviceUploadDownloadRecord;
import com.milevo.toast.file.updownload.model.RemoteCacheEntry;
import com.milevo.toast.file.updownload.model.RemoteUploadDevice;
import com.milevo.toast.file.updownload.model.TransferRecord;
import com.milevo.toast.file.updownload.model.UploadRecord2;
import com.milevo.toast.file.view.main.tab.current.favorite.FavoriteFolderItem;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.realm.Realm;

import java.util.List;

/**
 * Process-wide holder of the steps that set up and tear down per-user state when the signed-in
 * user changes.
 */
public class UserSessionManager {
	/**
	 * Created lazily on the first getInstance call. The class holds no fields, so every instance
	 * behaves the same.
	 */
	private static UserSessionManager instance;

	private UserSessionManager() {
	}

	public static UserSessionManager getInstance() {
		if (instance == null) {
			instance = new UserSessionManager();
		}

		return instance;
	}

	/* ========================================================
	 * Private methods
	 * ======================================================== */

	private void storeDriveIds(Context context, List<MetaDrive> metaDrives) {
		// Only the first drive whose provider equals the toast_file_provider string is stored. If
		// none matches, nothing is written to DriveDeviceState.
		for (MetaDrive metaDrive : metaDrives) {
			// The string is read inside the loop, once per drive. An empty drive list writes
			// nothing.
			String toastDriveProvider = context.getString(R.string.toast_file_provider);
			// ObjectsCompat.equals treats two nulls as equal and does not throw when the provider
			// is null.
			if (ObjectsCompat.equals(metaDrive.getDriveProvider(), toastDriveProvider)) {
				// The drive id and root object id come from the same MetaDrive, so they always
				// describe the same drive.
				DriveDeviceState.getInstance().setDriveId(metaDrive.getDriveId());
				DriveDeviceState.getInstance().setRootObjectId(metaDrive.getRootObjectId());
				break;
			}
		}
	}

	/* ========================================================
	 * Public methods
	 * ======================================================== */

	public void clearUserData(Context context) {
		// The session, drive state, preferences and notifications are cleared synchronously. The
		// Realm wipe below is asynchronous, so rows may still exist when this method returns.
		AppSession.clearSessionData();
		DriveDeviceState.getInstance().clearAll();
		UserPreferences.clearAll();
		NotificationHelper.getInstance(context).cancelAllNotifications();

		// The instance stays open until the async transaction reports back, and both callbacks
		// close it. Realm delivers these callbacks on the calling thread, so that thread needs a
		// Looper.
		Realm realm = Realm.getDefaultInstance();
		Realm.Transaction transaction = transactionRealm -> {
			// Every Realm model holding per-user data must be listed here. A model left out keeps
			// the previous user's rows after a user change.
			Class[] realmObjectClasses = new Class[] {
					DeviceUploadDownloadRecord.class,
					UploadRecord2.class,
					TransferRecord.class,
					DeviceEntity.class,
					DeviceRecord.class,
					RemoteUploadDevice.class,
					RemoteCacheEntry.class,
					CachedResponse.class,
					FileActionCacheEntry.class,
					FileRecord.class,
					UploadRecord.class,
					MessageRecord.class,
					AsyncJobRecord.class,
					FavoriteFolderItem.class
			};
			// All deletions run in one transaction, so they commit together or not at all.
			for (Class realmObj : realmObjectClasses) {
				transactionRealm.delete(realmObj);
			}
		};
		realm.executeTransactionAsync(
				transaction,
				realm::close,
				error -> {
					realm.close();
					BaseLog.d("Realm.Transaction.OnError-clearUserData: " + error);
				});

		// The server folder is cleared only when auto upload is enabled.
		if (AppPreferences.isCanAutoUpload()) {
			AutoUploadManager.getInstance().clearServerFolder();
		}
	}

	public void applyAboutInfo(Context context, About about) {
		User user = about.getUser();
		// about.getUser() must be non-null, because user is dereferenced below without a check.
		if (LoginConfig.isUserChanged(user)) {
			// The login id is read before the wipe and written back after it. It therefore ends up
			// the same as before clearUserData ran.
			String loginId = LoginConfig.getLoginId();
			clearUserData(context);
			LoginConfig.setLoginId(loginId);
		}

		// The new user is saved after the wipe, so clearUserData cannot erase it.
		UserPreferences.setUserNo(user.getUserNo());
		// The user is stored twice: once as the object and once as its JSON text.
		AppSession.saveUser(user, user.toJsonString());
		// about.getMetadrives() must be non-null, because storeDriveIds iterates over it directly.
		storeDriveIds(context, about.getMetadrives());
		// Storage is set on every call, whether or not the user changed.
		DriveDeviceState.getInstance().setStorage(about.getStorage());
	}
}
