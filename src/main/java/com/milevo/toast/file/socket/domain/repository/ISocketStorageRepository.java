package com.milevo.toast.file.socket.domain.repository;

import android.util.Pair;

import com.milevo.toast.file.socket.SocketStorageException;
import com.milevo.toast.file.socket.domain.entity.SocketRawFile;
import com.milevo.toast.file.socket.domain.entity.setting.SocketClientSetting;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Operations on the connected remote storage. Path arguments are full paths. renameFile receives
 * the complete target path, which SocketStorageUseCase builds from a parent path and a name.
 * getInputStream and isConnected answer directly rather than through a returned u, and
 * getInputStream reports failure by throwing SocketStorageException. copyFiles and moveFiles
 * return the affected files, but SocketStorageUseCase keeps only their count.
 */
public interface ISocketStorageRepository {

    /**
     * @param socketClientSetting 접속할 SocketClientSetting
     * @return 접속 결과
     */
    Completable connectToServer(SocketClientSetting socketClientSetting);

    /**
     * @param socketRawFiles 복사 할 소스 RawFile 리스트
     * @param targetPath 타겟 경로
     * @return 복사된 RawFile 리스트
     */
    Single<List<SocketRawFile>> copyFiles(List<SocketRawFile> socketRawFiles, String targetPath);

    /**
     * @param socketRawFiles 삭제할 소스 RawFile 리스트
     * @return 삭제된 소스 RawFile 리스트
     */
    Single<List<SocketRawFile>> deleteFiles(List<SocketRawFile> socketRawFiles);

    /**
     * @return 접속 해제 결과
     */
    Completable disconnect();

    /**
     * @param targetPath 다운 받을 파일 경로
     * @param os 다운 받을 파일이 작성될 OutputStream
     * @return 다운 결과
     */
    Completable downloadFile(String targetPath, OutputStream os);

    /**
     * @param directoryPath 조회할 directory
     * @return directoryPath 해당하는 하위 파일 및 디렉토리 리스트
     */
    Single<List<SocketRawFile>> getFiles(String directoryPath);

    /**
     * @param directoryPath 조회할 directory
     * @param isFileOnly 파일만 조회 여부
     * @return directoryPath 해당하는 하위 파일 및 디렉토리 리스트
     */
    Single<List<SocketRawFile>> getFiles(String directoryPath, boolean isFileOnly);

    /**
     * @param relativePath 생성할 directory path
     * @return relativePath에 생성 결과 pair
     */
    Single<Pair<String, String>> makeDirectory(String relativePath);

    /**
     * @param socketRawFiles 이동 할 소스 RawFile 리스트
     * @param targetPath 타겟 경로
     * @return 이동된 RawFile 리스트
     */
    Single<List<SocketRawFile>> moveFiles(List<SocketRawFile> socketRawFiles, String targetPath);

    /**
     * @param fromSocketRawFilePath 파일명을 변경할 파일 경로
     * @param toSocketRawFilePath 변경될 파일 경로
     * @return 파일명 변경 결과
     */
    Completable renameFile(String fromSocketRawFilePath, String toSocketRawFilePath);

    /**
     * @param socketClientSettingId 조회할 SocketClientSetting ID
     * @return socketClientSettingId에 해당하는 SocketClientSetting
     */
    Single<SocketClientSetting> getSocketClientSetting(String socketClientSettingId);

    /**
     * @return 파일 stream
     */
    InputStream getInputStream(String targetPath) throws SocketStorageException;

    /**
     * @return 접속 여부
     */
    boolean isConnected();

}
