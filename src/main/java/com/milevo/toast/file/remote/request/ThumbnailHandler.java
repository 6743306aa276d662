/*
 * Tracks thumbnail requests to remote devices in Realm, so each file is asked for at most once per
 * 180000 ms window. requestThumbnail checks for a fresh record and sends the request; when the
 * send's first callback runs, it saves a record keyed by the new message id. execute later finds
 * that record by the reply's message id, removes it, and posts a RemoteThumbnailEvent carrying the
 * URL. deleteThumbnailRequests clears all records or only stale ones, as RemoteRequestManager
 * chooses before fetching a remote file list. Each method takes its Realm from
 * RealmUtils.getDefaultInstance.
 */
package com.milevo.toast.file.remote.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.milevo.toast.file.common.util.RealmUtils;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.event.RemoteThumbnailEvent;
import com.milevo.toast.file.remote.storage.FileRecord;
import com.milevo.toast.file.remote.storage.MessageRecord;
import com.milevo.toast.file.remote.model.Headers;
import com.milevo.toast.file.remote.model.thumbnail.ThumbnailRequest;
import com.milevo.toast.file.remote.model.thumbnail.ThumbnailResponse;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadConfig;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.IOException;
import java.lang.reflect.Type;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ThumbnailHandler extends RemoteNotifier {

    public ThumbnailHandler(@NonNull RemoteRequestManager requestManager, @NonNull Gson gson) {
        super(requestManager, gson);
    }

    /**
     * Returns true only when a matching record exists and is younger than 180000 ms. For a record
     * saved at t, a check at t+60000 returns true, while a check at t+200000 deletes it and
     * returns false.
     */
    @WorkerThread
    private boolean checkThumbnailRequested(@NonNull final String deviceId, @NonNull final String directory, @NonNull final String fileName) {
        final Realm realm = RealmUtils.getDefaultInstance();
        boolean isRequested = false;
        try {
            final FileRecord fileRecord = realm.where(FileRecord.class)
                    .equalTo("deviceId", deviceId)
                    .equalTo("directory", directory)
                    .equalTo("fileName", fileName)
                    .findFirst();

            // isValid excludes a managed object that has already been deleted.
            final boolean existThumbnailRequest = fileRecord != null && fileRecord.isValid();
            if (existThumbnailRequest) {
                isRequested = true;
                // A record 3 minutes old or older is removed so the request goes out again; a younger one counts as pending
                if (System.currentTimeMillis() - fileRecord.realmGet$timestamp() >= 180000L) {
                    realm.beginTransaction();
                    fileRecord.deleteFromRealm();
                    realm.commitTransaction();
                    isRequested = false;
                }
            }
        } catch (Throwable t) {
            BaseLog.d("Realm.Transaction.OnError(RemoteRequest)-checkRequestingThumbnail: " + t);
        } finally {
            // Runs whether the lookup and delete succeeded or threw.
            RealmUtils.cancelTransactionQuietly(realm);
        }

        // If the delete throws, the result keeps the true set when the record was found, so the
        // request is still treated as pending.
        return isRequested;
    }

    private void onThumbnailRequestSaved(@NonNull final String deviceId, @NonNull final String messageId, @NonNull final String objectName, @NonNull final String localPath, @NonNull final JSONObject result) {
        // The JSON result of the send is not read; only the fact that this callback ran leads to a
        // saved record.
        saveThumbnailRequest(deviceId, messageId, objectName, localPath);
    }

    @WorkerThread
    private void saveThumbnailRequest(@NonNull final String deviceId, @NonNull final String messageId, @NonNull final String objectName, @NonNull final String localPath) {
        final Realm realm = RealmUtils.getDefaultInstance();
        try {
            realm.beginTransaction();
            final FileRecord fileRecord = realm.createObject(FileRecord.class);
            // These fields are what checkThumbnailRequested and execute later match on. messageId
            // ties the reply back to this request, and the current time starts the 180000 ms
            // window.
            fileRecord.setDeviceId(deviceId);
            fileRecord.realmSet$messageId(messageId);
            fileRecord.setFolderPath(objectName);
            fileRecord.realmSet$fileName(localPath);
            fileRecord.realmSet$timestamp(System.currentTimeMillis());
            realm.commitTransaction();
        } catch (Throwable t) {
            BaseLog.d("Realm.Transaction.OnError(RemoteRequest)-saveThumbnailRequest: " + t);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
        }
    }

    @WorkerThread
    @Override
    public void execute(@Nullable final String deviceId, @NonNull final String messageId, @Nullable final String payload, boolean isSuccessful, @Nullable Integer errorCode, @NonNull String messageType) {
        // When the base-class isRunning check fails for deviceId, the reply is dropped and its
        // record stays until it ages out or is cleared.
        if (!isRunning(deviceId)) return;

        String folderPath = null;
        String objectName = null;

        final Realm realm = RealmUtils.getDefaultInstance();
        try {
            // The reply's messageId comes from its relateTo header and equals the id stored by
            // saveThumbnailRequest.
            final FileRecord fileRecord = realm.where(FileRecord.class)
                    .equalTo("messageId", messageId)
                    .findFirst();
            final boolean existThumbnailRequest = fileRecord != null && fileRecord.isValid();
            if (existThumbnailRequest) {
                folderPath = fileRecord.getFolderPath();
                objectName = fileRecord.realmGet$fileName();
                // Removing the record means a repeated reply with the same id finds nothing and
                // posts no event. It also lets requestThumbnail ask again for that file right
                // away.
                realm.beginTransaction();
                fileRecord.deleteFromRealm();
                realm.commitTransaction();
            }
        } catch (Throwable t) {
            BaseLog.d("Realm.Transaction.OnError(RemoteRequest)-handleResponseThumbnail: " + t);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
        }

        // An event is posted only when a pending record was found and the device reported success.
        // A failed reply still removes the record.
        if (folderPath != null && isSuccessful) {
            try {
                final Type thumbnailResponseType = new TypeToken<ThumbnailResponse>(){}.getType();
                ThumbnailResponse thumbnailResponse = gson.fromJson(payload, thumbnailResponseType);
                // A null payload makes Gson return null, so this call throws and, like missing
                // fields, ends in the catch without an event.
                if (!thumbnailResponse.hasRequiredData()) {
                    throw new IOException("JSON_PARSE_ERROR");
                }
                final String thumbnailUrl = thumbnailResponse.getThumbnailUrl();
                EventBus.getDefault().post(new RemoteThumbnailEvent(RemoteConfig.TYPE.THUMBNAIL_RESPONSE, deviceId, true, folderPath, objectName, thumbnailUrl));
            } catch (Exception e) {
                // Nothing
            }
        }
    }

    @WorkerThread
    public void deleteThumbnailRequests(final boolean deleteAll) {
        final Realm realm = RealmUtils.getDefaultInstance();
        try {
            realm.beginTransaction();
            // deleteAll is RemoteRequestManager's shouldRefresh result; false keeps records from
            // the last 180000 ms. For a check at time 1000000, records stamped below 820000 are
            // removed.
            if (deleteAll) {
                realm.delete(FileRecord.class);
            } else {
                realm.where(FileRecord.class)
                        .lessThan("timestamp", System.currentTimeMillis() - 180000L)
                        .findAll()
                        .deleteAllFromRealm();
            }
            realm.commitTransaction();
        } catch (Throwable t) {
            BaseLog.d("Realm.Transaction.OnError(RemoteRequest)-deleteThumbnailRequest: " + t);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
        }
    }

    @WorkerThread
    public void requestThumbnail(@NonNull String deviceId, @NonNull final String objectName, @NonNull final String localPath) {
        // Skips the send when a record younger than 180000 ms exists for this device, directory
        // and name. An expired record was just deleted by the check, so the request goes out
        // again.
        if (checkThumbnailRequested(deviceId, objectName, localPath)) return;

        final ThumbnailRequest thumbnailRequest = new ThumbnailRequest();
        thumbnailRequest.setDirectory(objectName);
        thumbnailRequest.setObjectName(localPath);

        // A fresh id for each request; it is the key execute uses to match the reply.
        final String messageId = RemoteMessageUpDownloadConfig.createMessageId();
        final Type thumbnailRequestType = new TypeToken<ThumbnailRequest>(){}.getType();
        final String payload = gson.toJson(thumbnailRequest, thumbnailRequestType);
        final Headers headers = RemoteMessageUpDownloadConfig.createSuccessHeaders(RemoteConfig.TYPE.THUMBNAIL_REQUEST.name(), messageId, deviceId, null);
        final Type headerType = new TypeToken<Headers>(){}.getType();

        // The record is written only from the first callback given to sendRemoteMessage, never
        // before the send. The second callback ignores its argument.
        ApiRequests.sendRemoteMessage(gson.toJson(headers, headerType), payload, (result) -> {
                    onThumbnailRequestSaved(deviceId, messageId, objectName, localPath, result);
                }
                , (ignore) -> {
                });

    }

}
