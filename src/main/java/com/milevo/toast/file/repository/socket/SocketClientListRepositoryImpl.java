package com.milevo.toast.file.repository.socket;

import androidx.core.util.ObjectsCompat;

import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.common.util.RealmUtils;
import com.milevo.toast.file.model.socket.SocketClientSettingRealm;
import com.milevo.toast.file.model.socket.SocketStorageMapper;
import com.milevo.toast.file.socket.SocketStorageException;
import com.milevo.toast.file.socket.domain.entity.setting.SocketClientSetting;
import com.milevo.toast.file.socket.domain.repository.ISocketClientListRepository;

import io.reactivex.a;
import io.reactivex.n;
import io.reactivex.u;
import io.realm.e0;
import io.realm.t;

import java.util.ArrayList;
import java.util.List;

public class SocketClientListRepositoryImpl implements ISocketClientListRepository {
    private static SocketClientListRepositoryImpl instance;

    private SocketClientListRepositoryImpl() {}

    public static synchronized SocketClientListRepositoryImpl getInstance() {
        if (instance == null) {
            instance = new SocketClientListRepositoryImpl();
        }

        return instance;
    }

    /**
     * An empty query result leaves the empty ArrayList. The instance is closed in finally whether
     * or not the query throws.
     */
    public u<List<SocketClientSettingRealm>> loadClientSettingRealms() {
        return u.u(() -> {
            List<SocketClientSettingRealm> list = new ArrayList<>();
            t realm = null;
            try {
                realm = t.B0();
                e0<SocketClientSettingRealm> realmQuery = realm.N0(SocketClientSettingRealm.class).o();
                if (RealmUtils.isNotEmpty(realmQuery)) {
                    list = realm.m0(realmQuery);
                }
            } finally {
                if (realm != null) {
                    IoUtils.closeQuietly(realm);
                }
            }

            return list;
        });
    }

    @Override
    public a deleteClientSetting(String id) {
        // Deletes the record whose primaryKey equals id.
        return a.m(() -> {
            t realm = null;
            try {
                realm = t.B0();
                realm.beginTransaction();
                realm.N0(SocketClientSettingRealm.class).i("primaryKey", id).o().e();
                realm.r();
            } finally {
                // Whether or not the steps above threw, the instance is closed here; c() runs
                // first only while a0() holds.
                if (realm != null) {
                    if (realm.a0()) {
                        realm.c();
                    }
                    IoUtils.closeQuietly(realm);
                }
            }
        });
    }

    @Override
    public a editClientSetting(final String orgId, SocketClientSetting socketSetting) {
        return a.m(() -> {
            t realm = null;
            try {
                realm = t.B0();
                // ObjectsCompat.equals treats two null ids as the same id.
                boolean isSameId = ObjectsCompat.equals(orgId, socketSetting.getId());
                // Mapping happens before beginTransaction, so a mapping failure throws
                // SocketStorageException(0) with no transaction begun.
                SocketClientSettingRealm realmObject = SocketStorageMapper.mapToClientSettingRealmObject(socketSetting);
                if (realmObject == null) {
                    throw new SocketStorageException(0);
                }

                realm.beginTransaction();
                if (isSameId) {
                    realm.I0(realmObject);
                } else {
                    realm.N0(SocketClientSettingRealm.class).i("primaryKey", orgId).o().e();
                    realm.H0(realmObject);
                }
                realm.r();
            } finally {
                if (realm != null) {
                    if (realm.a0()) {
                        realm.c();
                    }
                    IoUtils.closeQuietly(realm);
                }
            }
        });
    }

    @Override
    public u<List<SocketClientSetting>> getClientSettings() {
        return loadClientSettingRealms().p(list
                -> n.P(list).V(SocketStorageMapper::mapToSocketClientSetting).u0());
    }

    @Override
    public u<String> saveClientSetting(SocketClientSetting setting) {
        return u.u(() -> {
            // Mapping happens before the instance is opened, so a null result throws without
            // touching storage.
            SocketClientSettingRealm realmObject = SocketStorageMapper.mapToClientSettingRealmObject(setting);
            if (realmObject == null) {
                throw new SocketStorageException(0);
            }

            t realm = null;
            try {
                realm = t.B0();
                realm.beginTransaction();
                realm.H0(realmObject);
                realm.r();
            } finally {
                if (realm != null) {
                    if (realm.a0()) {
                        realm.c();
                    }
                    IoUtils.closeQuietly(realm);
                }
            }

            // Returns the primary key taken from the mapped object that was just stored.
            return realmObject.getPrimaryKey();
        });
    }
}
