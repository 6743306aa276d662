/*
 * Persists saved socket client settings in the default Realm and exposes each read or write as a
 * deferred RxJava Single or Completable. Each database access opens its own Realm instance and
 * closes it in finally. Writes cancel any still-open transaction before closing, so an exception
 * mid-write discards the partial changes. Reads copy results out of Realm before closing, so
 * callers hold detached objects, and getClientSettings maps those copies to domain settings. Rows
 * are matched on the "primaryKey" field.
 */
package com.milevo.toast.file.repository.socket;

import androidx.core.util.ObjectsCompat;

import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.common.util.RealmUtils;
import com.milevo.toast.file.model.socket.SocketClientSettingRealm;
import com.milevo.toast.file.model.socket.SocketStorageMapper;
import com.milevo.toast.file.socket.SocketStorageException;
import com.milevo.toast.file.socket.domain.entity.setting.SocketClientSetting;
import com.milevo.toast.file.socket.domain.repository.ISocketClientListRepository;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.realm.RealmResults;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class SocketClientListRepositoryImpl implements ISocketClientListRepository {
    private static SocketClientListRepositoryImpl instance;

    /**
     * The private constructor leaves getInstance as the only way to obtain the shared instance.
     */
    private SocketClientListRepositoryImpl() {}

    public static synchronized SocketClientListRepositoryImpl getInstance() {
        if (instance == null) {
            instance = new SocketClientListRepositoryImpl();
        }

        return instance;
    }

    /**
     * copyFromRealm detaches the rows so they stay readable after the instance closes. A null or
     * empty query result leaves the empty ArrayList as the answer.
     */
    public Single<List<SocketClientSettingRealm>> loadClientSettingRealms() {
        return Single.fromCallable(() -> {
            List<SocketClientSettingRealm> list = new ArrayList<>();
            Realm realm = null;
            try {
                realm = Realm.getDefaultInstance();
                RealmResults<SocketClientSettingRealm> realmQuery = realm.where(SocketClientSettingRealm.class).findAll();
                if (!RealmUtils.isNullOrEmpty(realmQuery)) {
                    list = realm.copyFromRealm(realmQuery);
                }
            } finally {
                // realm stays null if getDefaultInstance throws, so closing is skipped in that
                // case.
                if (realm != null) {
                    IoUtils.closeQuietly(realm);
                }
            }

            return list;
        });
    }

    @Override
    public Completable deleteClientSetting(String id) {
        return Completable.fromAction(() -> {
            Realm realm = null;
            try {
                realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                // An id with no matching row deletes nothing, and the Completable still completes.
                realm.where(SocketClientSettingRealm.class).equalTo("primaryKey", id).findAll().deleteAllFromRealm();
                realm.commitTransaction();
            } finally {
                // Whether or not the steps above threw, the instance is closed here; cancelTransaction() runs
                // first only while isInTransaction() holds.
                if (realm != null) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    IoUtils.closeQuietly(realm);
                }
            }
        });
    }

    @Override
    public Completable editClientSetting(final String orgId, SocketClientSetting socketSetting) {
        return Completable.fromAction(() -> {
            Realm realm = null;
            try {
                realm = Realm.getDefaultInstance();
                // When the id is unchanged, insertOrUpdate overwrites the row with that primary
                // key. Otherwise the old row under orgId is deleted and the new one inserted in
                // the same transaction. Example: orgId "a" renamed to "b" deletes "a" and inserts
                // "b". If "b" already exists, insert throws, and the finally block cancels the
                // transaction, so "a" is kept as well.
                boolean isSameId = ObjectsCompat.equals(orgId, socketSetting.getId());
                SocketClientSettingRealm realmObject = SocketStorageMapper.mapToClientSettingRealmObject(socketSetting);
                // A setting the mapper cannot convert fails before any transaction is opened.
                if (realmObject == null) {
                    throw new SocketStorageException(0);
                }

                realm.beginTransaction();
                if (isSameId) {
                    realm.insertOrUpdate(realmObject);
                } else {
                    realm.where(SocketClientSettingRealm.class).equalTo("primaryKey", orgId).findAll().deleteAllFromRealm();
                    realm.insert(realmObject);
                }
                realm.commitTransaction();
            } finally {
                if (realm != null) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    IoUtils.closeQuietly(realm);
                }
            }
        });
    }

    @Override
    public Single<List<SocketClientSetting>> getClientSettings() {
        // Each stored row is mapped in order, and no stored settings yields an empty list.
        return loadClientSettingRealms().flatMap(list
                -> Observable.fromIterable(list).map(SocketStorageMapper::mapToSocketClientSetting).toList());
    }

    @Override
    public Single<String> saveClientSetting(SocketClientSetting setting) {
        return Single.fromCallable(() -> {
            // The mapping is checked before a Realm instance is opened, so a null mapping never
            // touches the database.
            SocketClientSettingRealm realmObject = SocketStorageMapper.mapToClientSettingRealmObject(setting);
            if (realmObject == null) {
                throw new SocketStorageException(0);
            }

            Realm realm = null;
            try {
                realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                // insert, unlike insertOrUpdate, throws when the primary key already exists. The
                // finally block then cancels the transaction, and the Single errors.
                realm.insert(realmObject);
                realm.commitTransaction();
            } finally {
                if (realm != null) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    IoUtils.closeQuietly(realm);
                }
            }

            // The key comes from the mapped object, so it is known only after the commit succeeds.
            return realmObject.getPrimaryKey();
        });
    }
}
