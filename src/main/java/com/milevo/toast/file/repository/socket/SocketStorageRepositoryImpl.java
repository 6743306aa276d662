/*
 * Performs file operations on a remote server through one SocketConnection held in a field,
 * wrapping each call as a deferred RxJava Single or Completable. It also reads saved connection
 * settings from Realm and stamps them. connectToServer must succeed before the file operations,
 * which dereference the connection field without a null check, and disconnect clears that field
 * again. Listing changes the working directory first, then fetches entries and sorts them with
 * directories first in the default order. Batch copy, move and delete process every item even when
 * some fail.
 */
package com.milevo.toast.file.repository.socket;

import android.util.Log;
import android.util.Pair;

import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.SortConfig;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.common.util.RealmUtils;
import com.milevo.toast.file.model.socket.SocketClientSettingRealm;
import com.milevo.toast.file.model.socket.SocketStorageMapper;
import com.milevo.toast.file.socket.SocketConnectionFactory;
import com.milevo.toast.file.socket.SocketStorageException;
import com.milevo.toast.file.socket.connection.base.SocketConnection;
import com.milevo.toast.file.socket.domain.entity.SocketRawFile;
import com.milevo.toast.file.socket.domain.entity.setting.SocketClientSetting;
import com.milevo.toast.file.socket.domain.repository.ISocketStorageRepository;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.realm.Realm;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class SocketStorageRepositoryImpl implements ISocketStorageRepository {
    /**
     * Replaced on each connectSocket call and set to null by closeConnection.
     */
    private SocketConnection connection;
    /**
     * Assigned in updateLastConnected, closed there, and closed again by releaseRealm.
     * closeRealm's isClosed check makes the second close do nothing.
     */
    private Realm realm = null;

    private void renameRemote(String src, String dest) throws Exception {
        connection.rename(src, dest);
    }

    private List<SocketRawFile> sortFiles(List<SocketRawFile> list) {
        // The default order is an index into FILE_ORDER_BY. Names containing "ASC" give direction
        // 1, so NAME_ASC is 1 and NAME_DESC is -1.
        SortConfig.FILE_ORDER_BY fileOrderBy = SortConfig.FILE_ORDER_BY.values()[SortConfig.getDefaultOrder()];
        int direction = fileOrderBy.name().contains("ASC") ? 1 : -1;

        Collections.sort(list, (o1, o2) -> {
            // Sort with Directory Priority
            if (o1.isDirectory() && !o2.isDirectory()) {
                return -1;
            } else if (!o1.isDirectory() && o2.isDirectory()) {
                return 1;
            }

            int compare = 0;
            if (fileOrderBy == SortConfig.FILE_ORDER_BY.NAME_DESC || fileOrderBy == SortConfig.FILE_ORDER_BY.NAME_ASC) {
                // Example: with NAME_DESC, comparing "a" with "b" is negative, and multiplying by
                // -1 makes it positive, so "b" sorts first.
                compare = SortConfig.compareNameIgnoreCase(o1.getObjectName(), o2.getObjectName()) * direction;
            } else if (fileOrderBy == SortConfig.FILE_ORDER_BY.MODIFY_TIME_DESC || fileOrderBy == SortConfig.FILE_ORDER_BY.MODIFY_TIME_ASC) {
                compare = SortConfig.compareLong(o1.getModifiedTimestamp(), o2.getModifiedTimestamp()) * direction;
            } else if (fileOrderBy == SortConfig.FILE_ORDER_BY.SIZE_DESC || fileOrderBy == SortConfig.FILE_ORDER_BY.SIZE_ASC) {
                // When sorting by size, two directories compare equal. Collections.sort is stable,
                // so they keep their listing order.
                if (o1.isDirectory() && o2.isDirectory()) {
                    return 0;
                }

                compare = SortConfig.compareLong(o1.getObjectSize(), o2.getObjectSize()) * direction;
            }
            // An order matching no branch leaves compare at 0, so non-directory entries keep their
            // listing order.
            return compare;
        });

        // The list is sorted in place, and the same instance is returned.
        return list;
    }

    private Completable changeDirectoryAsync(String directory) {
        return Completable.fromAction(() -> changeWorkingDirectory(directory));
    }

    private void closeRealm(Realm realm) {
        // Null or already closed instances are skipped, and a pending transaction is cancelled
        // before closing.
        if (realm != null && !realm.isClosed()) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }

            IoUtils.closeQuietly(realm);
        }
    }

    private Single<SocketClientSettingRealm> loadSettingRealm(final String id) {
        // doFinally releases the Realm after success, error or disposal.
        return Single.fromCallable(() -> updateLastConnected(id))
                .doFinally(() -> releaseRealm());
    }

    private void changeWorkingDirectory(String path) throws Exception {
        connection.changeWorkingDirectory(path);
    }

    private Object connectSocket(SocketClientSetting socketClientSetting) throws Exception {
        // Builds a connection for this setting and connects it. The returned true only satisfies
        // fromCallable.
        connection = SocketConnectionFactory.getSocketConnection(socketClientSetting);
        connection.connectToServer(AppApplication.appContext);

        return true;
    }

    private SingleSource copyFileOrDirectory(String dest, SocketRawFile src) throws Exception {
        String srcPath = src.getFilepath();

        if (src.isDirectory()) {
            connection.copyDirectory(srcPath, dest);
        } else {
            connection.copyFile(srcPath, dest);
        }

        // Emits the source item, so a successful batch lists the items that were copied.
        return Single.just(src);
    }

    private SingleSource deleteFileOrDirectory(SocketRawFile removeRemoteFile) throws Exception {
        String removeRemoteFilePath = removeRemoteFile.getFilepath();
        Log.d("@TEST", "deleteFiles: " + removeRemoteFilePath
                + ", " + removeRemoteFilePath
                + ", isDirectory: " + removeRemoteFile.isDirectory());

        if (removeRemoteFile.isDirectory()) {
            connection.removeDirectory(removeRemoteFilePath);
        } else {
            connection.deleteFile(removeRemoteFilePath);
        }

        // Emits the removed item, so a successful batch lists what was deleted.
        return Single.just(removeRemoteFile);
    }

    private void closeConnection() throws Exception {
        // Disconnects only a live connection, but the field is cleared in either case.
        if (connection != null && connection.isConnected()) {
            connection.disconnect();
        }

        connection = null;
    }

    private void downloadRemoteFile(String remotePath, OutputStream out) throws Exception {
        connection.downloadFile(remotePath, out);
    }

    /**
     * In one transaction, finds the setting by primaryKey, stamps it with the current time and
     * takes a detached copy. If no row matches, the transaction still commits and requireNonNull
     * throws after the Realm is closed, which surfaces as a Single error.
     */
    private SocketClientSettingRealm updateLastConnected(String id) throws Exception {
        SocketClientSettingRealm realmObject = null;
        try {
            realm = Realm.getDefaultInstance();
            if (realm == null) {
                throw new NullPointerException();
            }

            realm.beginTransaction();
            SocketClientSettingRealm realmQuery = realm.where(SocketClientSettingRealm.class)
                                                       .equalTo("primaryKey", id)
                                                       .findFirst();
            if (RealmUtils.isValidObject(realmQuery)) {
                realmQuery.setLastConnectedTimestamp(System.currentTimeMillis());
                realmObject = realm.copyFromRealm(realmQuery);
            }
            realm.commitTransaction();
        } finally {
            closeRealm(realm);
        }

        Objects.requireNonNull(realmObject);
        return realmObject;
    }

    private void releaseRealm() throws Exception {
        closeRealm(realm);
    }

    private List listFiles(String currentDirectory, boolean recursive) throws Exception {
        return connection.getFiles(currentDirectory, recursive);
    }

    private Pair makeRemoteDirectory(String directory) throws Exception {
        Log.d("@TEST", "4.makeDirectory> directory: " + directory + ", socketConnection: " + connection.getClass());
        return connection.makeDirectory(directory);
    }

    private SingleSource moveFileOrDirectory(String dest, SocketRawFile src) throws Exception {
        String srcPath = src.getFilepath();

        if (src.isDirectory()) {
            connection.moveDirectory(srcPath, dest);
        } else {
            connection.moveFile(srcPath, dest);
        }

        return Single.just(src);
    }

    @Override
    public Completable connectToServer(SocketClientSetting socketClientSetting) {
        // While connected, this completes at once without rebuilding the connection. A different
        // setting passed in is then not used.
        if (connection != null && connection.isConnected()) {
            return Completable.complete();
        }

        return Completable.fromCallable(() -> connectSocket(socketClientSetting))
                .doOnError(e -> BaseLog.w("[SocketStorage] connectToServer: " + socketClientSetting.getId(), e));
    }

    @Override
    public Single<List<SocketRawFile>> copyFiles(List<SocketRawFile> srcList, String destDirectory) {
        // With delayed errors, every item is attempted. If any item fails, the Single errors after
        // all items finish, and no list is emitted.
        return Observable.fromIterable(srcList).flatMapSingle(srcFile -> copyFileOrDirectory(destDirectory, srcFile), true).toList();
    }

    @Override
    public Single<List<SocketRawFile>> deleteFiles(List<SocketRawFile> files) {
        return Observable.fromIterable(files).flatMapSingle(removeRemoteFile -> deleteFileOrDirectory(removeRemoteFile), true).toList();
    }

    @Override
    public Completable disconnect() {
        return Completable.fromAction(() -> closeConnection());
    }

    @Override
    public Completable downloadFile(String remotePath, OutputStream out) {
        return Completable.fromAction(() -> downloadRemoteFile(remotePath, out));
    }

    @Override
    public Single<List<SocketRawFile>> getFiles(String currentDirectory) {
        return getFiles(currentDirectory, false);
    }

    @Override
    public InputStream getInputStream(String fullPath) throws SocketStorageException {
        // Runs synchronously on the caller's thread and requires an existing connection.
        return connection.getInputStream(fullPath);
    }

    @Override
    public Single<SocketClientSetting> getSocketClientSetting(String id) {
        // Stamps the last-connected time as a side effect of loading, then maps the detached copy.
        return loadSettingRealm(id).map(SocketStorageMapper::mapToSocketClientSetting);
    }

    @Override
    public boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    @Override
    public Single<Pair<String, String>> makeDirectory(String pathName) {
        return Single.fromCallable(() -> makeRemoteDirectory(pathName));
    }

    @Override
    public Single<List<SocketRawFile>> moveFiles(List<SocketRawFile> srcList, String destDirectory) {
        return Observable.fromIterable(srcList).flatMapSingle(srcFile -> moveFileOrDirectory(destDirectory, srcFile), true).toList();
    }

    @Override
    public Completable renameFile(String src, String dest) {
        return Completable.fromAction(() -> renameRemote(src, dest));
    }

    @Override
    public Single<List<SocketRawFile>> getFiles(String currentDirectory, boolean recursive) {
        // toSingle calls listFiles only after the directory change completes. A failed change
        // skips listing and sorting.
        return changeDirectoryAsync(currentDirectory).toSingle(() -> listFiles(currentDirectory, recursive))
                .map(list -> sortFiles(list));
    }
}
