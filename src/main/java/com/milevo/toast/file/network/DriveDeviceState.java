package com.milevo.toast.file.network;

import com.android.volley.VolleyError;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.SortConfig;
import com.milevo.toast.file.common.util.DeviceInfo;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.drive.asyncjob.AsyncJobEvent;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.service.DriveInfo;
import com.milevo.toast.file.model.service.MetaDrive;
import com.milevo.toast.file.model.service.Storage;
import com.milevo.toast.file.model.socket.SocketFileObject;
import com.milevo.toast.file.network.error.CustomVolleyError;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.remote.model.Device;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.updownload.download.DownloadManager;
import com.milevo.toast.file.updownload.remoteupload.RemoteUploadRequestManager;
import com.milevo.toast.file.updownload.remoteupload2.RemoteUploadManager;
import com.milevo.toast.file.updownload.upload.UploadManager;
import com.milevo.toast.file.view.MessageHelper;
import com.milevo.toast.file.view.remote.device.DeviceTypeConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * Process-wide singleton holding the drive list, the device list and their connection state, plus
 * index lists derived from them. drives, devices and connectedDeviceIds are CopyOnWriteArrayList,
 * so a loop over them works on a snapshot and may remove entries while iterating. The plain
 * ArrayList fields have no such guarantee.
 */
public class DriveDeviceState {
    private final CopyOnWriteArrayList<MetaDrive> drives = new CopyOnWriteArrayList<>();
    /**
     * -1 means no timestamp yet. setDrives only ever raises it, while setLastUpdateTimestamp
     * overwrites it with any value.
     */
    private long lastUpdateTimestamp = -1;
    private Storage storage;
    private String driveId;
    private String rootObjectId;
    private final CopyOnWriteArrayList<String> connectedDeviceIds = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<Device> devices = new CopyOnWriteArrayList<>();
    /**
     * driveIds and rootObjectIds run parallel to drives: index i of each refers to drives.get(i)
     * as of the last refreshDriveIds.
     */
    private final List<String> driveIds = new ArrayList<>();
    private final List<String> rootObjectIds = new ArrayList<>();
    private final List<FileInfo> mediaFiles = new ArrayList<>();
    private final List<SocketFileObject> socketFiles = new ArrayList<>();
    private final List<MetaObject> metaObjects = new ArrayList<>();
    private FileInfo fileInfo;
    private AtomicBoolean ready = new AtomicBoolean( true );

    /**
     * private 생성자
     */
    private DriveDeviceState() {
    }

    /**
     * remote upload 중 현재 디바이스가 삭제된 경우 동기 처리 및 토스트 메세지
     */
    private void resetMyDeviceSync() {

        // Active uploads or pending remote uploads in either manager trigger the cancel in both
        // and a single toast. With neither, nothing happens.
        boolean hasRemoteUpload =
                RemoteUploadManager.getInstance().hasActiveUploads() ||
                UploadManager.getInstance().hasRemotePending();

        if( hasRemoteUpload ) {
            // 모든 remote upload 대기건 취소
            RemoteUploadManager.getInstance().postCancelAll( false, true );
            UploadManager.getInstance().postCancelUploadAll( false, true );

            // remote upload 중지 안내 토스트 메시지 노출
            MessageHelper.showRemoteUploadStopToast();
        }
    }

    /**
     * 연결이 끊어진 디바이스에 대해 동기 처리 및 토스트 메세지
     *
     * @param deviceId  디바이스 id
     */
    private void resetDeviceSync( String deviceId ) {

        // This only shows the toast and cancels nothing itself. removeDevice purges the device's
        // work separately, but setDevices does not.
        boolean hasRemoteUpload =
                DownloadManager.getInstance().isFileRegistered( deviceId ) ||
                RemoteUploadRequestManager.getInstance().hasUploadsInProgress(deviceId);

        if( hasRemoteUpload ) {
            // remote upload 중지 안내 토스트 메시지 노출
            MessageHelper.showRemoteUploadStopToast();
        }
    }

    /*
     * 멀티 쓰레드 처리를 위한 기본 요소들 정의
     */
    volatile static DriveDeviceState instance;
    /**
     * Double-checked locking is sound here only because instance is volatile, so no thread can see
     * a partly built object.
     */
    static public DriveDeviceState getInstance() {
        if( null == instance ) {
            synchronized ( DriveDeviceState.class ) {
                if( null == instance ) {
                    instance = new DriveDeviceState();
                }
            }
        }

        return instance;
    }

    /**
     * 현재의 드라이브 아이디 반환
     * @return 드라이브 아이디
     */
    public String getDriveId() {
        return driveId;
    }

    /**
     * 현재의 드라이브의 Root 오브젝트 아이디 반환
     * @return root 오브젝트 아이디
     */
    public String getRootObjectId() {
        return rootObjectId;
    }

    /**
     * 현재 선택된 드라이브에 대한 정보를 반환
     * @return 선택된 드라이브, 없으면 null
     */
    public MetaDrive findCurrentDrive() {
        // A null driveId never matches, so the result is null. Every drive must have a non-null id
        // because equals is called on it.
        MetaDrive targetDrive = null;
        for (MetaDrive drive : drives) {
            if (drive.getDriveId().equals(driveId)) {
                targetDrive = drive;
                break;
            }
        }
        return targetDrive;
    }

    /**
     * 현재 디바이스 연결 여부 반환
     * @return 연결 여부
     */
    public boolean isCurrentDeviceConnected() {
        return connectedDeviceIds.contains( AppSession.getCurrentDeviceId() );
    }

    /**
     * 해당 디바이스 연결 여부 반환
     * @param deviceId 디바이스 아이디
     * @return 연결 여부
     */
    public boolean isDeviceConnected( String deviceId ) {
        return connectedDeviceIds.contains( deviceId );
    }

    /**
     * 해당 드라이브가 포함되어있는지 반환
     * @param driveId 드라이브 아이디
     * @return 포함 여부
     */
    public boolean containsDriveId( String driveId ) {
        // The null check matters because driveIds may hold null ids from drives.
        return ((null != driveId) && driveIds.contains( driveId ));
    }

    /**
     * 해당 디바이스 온라인 상태 반환
     * @param deviceId 디바이스 아이디
     * @return 온라인 상태 여부
     */
    public boolean isDeviceOnline( String deviceId ) {
        // In preview login every device counts as online, whatever the device list says.
        if (LoginConfig.isPreviewLogin()) {
            return true;
        }

        Device device = findDeviceById( deviceId );
        return (null != device) && device.getIsConnected();
    }

    /**
     * 선택한 디바이스 로컬 디바이스 여부 반환
     * @param deviceId 디바이스 아이디
     * @return 로컬 디바이스 여부
     */
    public boolean isLocalDevice(String deviceId) {
        return StringUtils.equalsNonNull( deviceId, AppSession.getCurrentDeviceId() );
    }

    /**
     * 드라이브 싱크 완료 상태 반환
     * @param driveId 드라이브 아이디
     * @return 싱크 완료 여부
     */
    public boolean isDriveSyncComplete( String driveId ) {
        // A null or unknown driveId counts as sync complete, so callers are not held waiting on a
        // drive that is not in the list.
        MetaDrive drive = (null != driveId) ? findDrive( driveId ) : null;
        return (null == drive) || drive.getIsCompleteSync();
    }

    /**
     * 해당 디바이스 ios 디바이스인지 구분한다.
     * @param deviceId 지정된 디바이스 아이디
     * @return isIosDevice ios 디바이스 여부
     */
    public boolean isSupportedDevice(String deviceId) {
        // Returns true only when the device is found and is an iOS device. A null or unknown id
        // gives false.
        if (deviceId == null) {
            return false;
        }

        for (Device device : devices) {
            if (device.getDeviceId().equals(deviceId)) {
                return DeviceTypeConfig.isIosDevice(device);
            }
        }
        return false;
    }

    /**
     * 해당 디바이스 안드로이드 또는 ios 디바이스인지 구분한다.
     * @param deviceId 지정된 디바이스 아이디
     * @return isDesktopOs 안드로이드 또는 ios 디바이스 여부
     */
    public boolean isDesktopOs(String deviceId) {
        // True for Android or iOS os types. An unknown device passes a null osType on to both
        // checks.
        Device device = findDeviceById(deviceId);
        String osType = (device != null) ? device.getOsType() : null;
        return DeviceTypeConfig.isAndroidOsType(osType)
                || DeviceTypeConfig.isIosOsType(osType);
    }

    /**
     * 지정된 드라이브가 지정된 프로바이더를 타겟으로 하고 있는지 반환
     * @param driveId 드라이브 아이디
     * @param requestProvider 프로바이더 명
     * @return 타겟으로 하고 있는지 여부
     */
    public boolean isDriveProvider(String driveId, String requestProvider) {
        if (driveId == null || requestProvider == null) {
            return false;
        }
        MetaDrive drive = findDrive(driveId);
        if (drive != null && drive.getDriveProvider() != null) {
            return drive.getDriveProvider().equals(requestProvider);
        }
        return false;
    }

    /**
     * 해당 드라이브 아이디 포함하고 있는지 반환
     * @param driveId 드라이브 아이디
     * @return 포함 여부
     */
    public boolean hasDrive(String driveId) {
        // Unlike containsDriveId there is no null guard. The answer reflects driveIds as of the
        // last refreshDriveIds, not the live drives list.
        return driveIds.contains(driveId);
    }

    /**
     * 지정된 디바이스 삭제
     * @param deviceId 디바이스 아이디
     */
    public void removeDevice( final String deviceId ) {
        // Removing inside the loop is allowed because the loop walks a copy-on-write snapshot.
        // Only the first match is handled. The usage refetch below runs even when nothing matched.
        for( Device device : devices ) {
            if( device.getDeviceId().equals( deviceId ) ) {
                devices.remove( device );
                connectedDeviceIds.remove( deviceId );

                // Losing the local device cancels all of its own remote uploads. For another
                // device, the toast comes first and then queued request, download and upload work
                // for that id is dropped.
                if( deviceId.equals( AppSession.getCurrentDeviceId() ) ) {
                    resetMyDeviceSync();
                } else {
                    resetDeviceSync( deviceId );

                    // remote upload request 쓰레드에 디바이스 삭제 요청
                    RemoteUploadRequestManager.getInstance().removeDeviceAsync( deviceId );

                    // download 및 upload에서 관련된 것들 삭제
                    DownloadManager.getInstance().removeFiles( deviceId );
                    UploadManager.getInstance().stopDeviceUpload( deviceId );

                }
                break;
            }
        }

        // refresh used & total
        // 사용량 재갱신
        FetchDataJobService.enqueueFetch( AppApplication.appContext, FetchDataJobService.KIND.MY_USAGE );
    }

    /**
     * 지정된 드라이브 삭제
     * @param driveId 드라이브 아이디
     */
    public void removeDrive( String driveId ) {
        // Same snapshot removal as removeDevice. The index lists are rebuilt afterwards so they
        // stay aligned with drives.
        for( MetaDrive drive : drives ) {
            if( drive.getDriveId().equals( driveId ) ) {
                drives.remove( drive );
                break;
            }
        }

        // 변경 내용 적용을 위해 재갱신
        this.getInstance().refreshDriveIds();

        // refresh used & total
        // 사용량 재갱신
        FetchDataJobService.enqueueFetch( AppApplication.appContext, FetchDataJobService.KIND.MY_USAGE );
    }

    /**
     * FileInfo 설정
     * @param fileInfo FileInfo
     */
    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }


    /**
     * 전달된 디바이스로 현재 디바이스 정보 조정
     * @param list 디바이스 리스트
     */
    public void setDevices(List<Device> list) {
        // store devices
        devices.clear();
        // list must be non-null. devices is sorted, but connectedDeviceIds below keeps the
        // caller's order.
        devices.addAll( list );

        // sort
        SortConfig.sortDeviceListInPlace(devices);

        // 현재 연결된 디바이스들 정보 보존
        boolean wasCurrentDeviceConnected = connectedDeviceIds.contains( AppSession.getCurrentDeviceId() );
        List<String> oldConnectedDeviceIds = new ArrayList<>( connectedDeviceIds );

        // parsing connected device ids
        connectedDeviceIds.clear();
        // Every listed device counts as connected here, whatever its getIsConnected flag.
        for( Device device : list ) {
            connectedDeviceIds.add( device.getDeviceId() );
        }

        // check if device disconnected
        // current device
        if( wasCurrentDeviceConnected ) {
            // connect >> disconnect 된 경우 발생
            // not connect >> disconnect 은 발생하지 않는다
            if( !isCurrentDeviceConnected() ) {
                resetMyDeviceSync();
            }
        }

        // Example: old ids [A, B, C] and new [B, D] give resetDeviceSync for A and C. D is new and
        // triggers nothing here.
        List<String> disconnectDevices = new ArrayList<>();
        for( String deviceId : oldConnectedDeviceIds ) {
            if( !connectedDeviceIds.contains( deviceId ) ) {
                disconnectDevices.add( deviceId );
            }
        }

        for( String deviceId : disconnectDevices ) {
            resetDeviceSync( deviceId );
        }

        // remote upload request 쓰레드에 디바이스 갱신 요청
        RemoteUploadRequestManager.getInstance().updateDevicesAsync();
        // These three calls run on every setDevices, even when the device set is unchanged.
        DownloadManager.getInstance().flushStatus();
        UploadManager.getInstance().clearUploadRequests();
    }

    /**
     * 전달된 리스트 정보로 현재 미디어 리스트 정보를 설정
     * @param list 전달파일 리스트
     */
    public void setMediaFiles(List<FileInfo> list) {
        // Only images are kept, judged by object name, and PSD is excluded. A null list throws.
        mediaFiles.clear();
        for( FileInfo fileInfo : list ) {
            // add if image & not psd
            if( MediaUtil.isImageExceptPsd( fileInfo.getObjectName() ) ) {
                mediaFiles.add( fileInfo );
            }
        }
    }

    /**
     * 전달된 리스트 정보로 현재 Meta 오브젝트 리스트 설정
     * @param list 메타 오브젝트 리스트
     */
    public void setMetaObjects(List<MetaObject> list) {
        metaObjects.clear();
        for( MetaObject metaObject : list ) {
            // add if image
            if( FileTypeConfig.isImageType( metaObject.getIconType() ) ) {
                metaObjects.add( metaObject );
            }
        }
    }

    /**
     * 전달된 드라이브 리스트로 현재 드라이브 상태 설정
     * @param drives 드라이브 리스트
     */
    public void setDrives(List<MetaDrive> drives) {
        // store before setting
        List<String> noAccessDrives = new ArrayList();
        // The no-access flags are read from the old drive objects before they are replaced, then
        // copied onto the new objects by id. A drive flagged before stays flagged across a reload,
        // and every other drive is set back to accessible.
        for( MetaDrive drive : this.drives ) {
            if( drive.canNotAccess() ) {
                noAccessDrives.add( drive.getDriveId() );
            }
        }

        // 데이터 설정
        this.drives.clear();
        // The parameter shadows the field. this.drives is the stored state and drives is the
        // caller's list, whose objects are changed below.
        this.drives.addAll( drives );

        // 최근 항목 갱신 및 접근 가능 여부 설정
        for( MetaDrive drive : drives ) {
            // set last update timestamp
            lastUpdateTimestamp = Math.max( lastUpdateTimestamp, drive.getLastUpdateDateTimestamp() );

            // set no access flag NAS
            boolean contains = noAccessDrives.contains( drive.getDriveId() );
            drive.setCanNotAccess( contains );
        }

        // 최근 항목 반영
        setLastUpdateTimestamp( lastUpdateTimestamp );
    }

    /**
     * 전달된 소켓 파일 Rx 정보로 현재 소켓 파일 리스트 설정
     * @param socketFileObservable socket file observable rx
     */
    public void setSocketFiles(List<SocketFileObject> socketFileObservable ) {

        // add & filter
        socketFiles.clear();
        // The predicate keeps only non-PSD images by object name, the same filter as
        // setMediaFiles.
        socketFiles.addAll( io.reactivex.Observable
                .fromIterable( socketFileObservable )
                .filter( e -> MediaUtil.isImageExceptPsd( e.getObjectName() ) )
                .toList()
                .blockingGet()
        );
    }

    /**
     * 전달 받은 Storage 정보로 현재 설정
     * @param storage Storage 정보
     */
    public void setStorage( Storage storage ) {
        this.storage = storage;
    }

    /**
     * 최종 업데이트 시간 타임스탬프 반영
     * @param timestamp 타임스탬프(long)
     */
    public void setLastUpdateTimestamp( long timestamp ) {
        // change time stamp
        lastUpdateTimestamp = timestamp;
        // Every call posts SYNC_LAST_UPDATE_TIME carrying the new value, unchanged or not.
        EventBus.getDefault().post( new AsyncJobEvent( AsyncJobEvent.TYPE.SYNC_LAST_UPDATE_TIME, lastUpdateTimestamp ) );
    }

    /**
     * 디바이스 정보를 리스트에 추가
     * @param device 디바이스 정보
     */
    public void addOrUpdateDevice( Device device ) {

        // 이미 연결된 디바이스 인 경우
        if( connectedDeviceIds.contains( device.getDeviceId() ) ) {
            // This relies on every id in connectedDeviceIds having an entry in devices. Only name
            // and modified time are refreshed; the connection flag and os type keep their old
            // values.
            Device target = findDeviceById( device.getDeviceId() );

            // device name & time
            target.setDeviceName( device.getDeviceName() );
            target.setModifiedTimestamp( device.getModifiedTimestamp() );

        } else {
            // add
            devices.add( device );

            // sort
            SortConfig.sortDeviceListInPlace(devices);

            // id add
            connectedDeviceIds.add( device.getDeviceId() );

            // remote upload request 쓰레드에 디바이스 추가 요청
            RemoteUploadRequestManager.getInstance().addDeviceAsync( device.getDeviceId() );
            // Only a newly added device triggers the usage refetch. A rename or time update does
            // not.
            FetchDataJobService.enqueueFetch( AppApplication.appContext, FetchDataJobService.KIND.MY_USAGE );
        }
    }

    /**
     * 드라이브 아이디를 설정한다.
     * @param driveId 드라이브 아이디
     */
    public void setDriveId( String driveId ) {
        this.driveId = driveId;
    }

    /**
     * 지정된 드라이브 정보로 현재 드라이브 조정
     * @param drive DriveInfo
     */
    public void updateDrive(DriveInfo drive) {
        // drives 비어있는 경우
        if( drives.isEmpty() ) {
            // Returning here is required because the insert at index 1 below would throw
            // IndexOutOfBoundsException on an empty list. As a result, no new drive is ever added
            // to an empty list.
            return;
        }

        // id로 찾아서 데이터 반영
        for (MetaDrive existDrive : drives) {
            // For a known id only name, update time and sync flag change. Provider, root id and
            // user keep their values.
            if (existDrive.getDriveId().equals(drive.getDriveId())) {
                existDrive.setDisplayName( drive.getDisplayName() );
                existDrive.setLastUpdateDateTimestamp( drive.getLastUpdateDateTimestamp() );
                existDrive.setIsCompleteSync( drive.getIsCompleteSync() );
                refreshDriveIds();
                return;
            }
        }

        // 없는 경우 신규 생성
        MetaDrive metaDrive = new MetaDrive();
        metaDrive.setDriveId( drive.getDriveId() );
        metaDrive.setDriveProvider( drive.getDriveProvider() );
        metaDrive.setDisplayName( drive.getDisplayName() );
        metaDrive.setRootObjectId( drive.getRootObjectId() );
        metaDrive.setUserId( drive.getUserId() );
        metaDrive.setConnectDateTimestamp( drive.getConnectDateTimestamp() );
        metaDrive.setIsCompleteSync( drive.getIsCompleteSync() );
        metaDrive.setIsNew( true );

        // 두 번째 위치에 추가
        drives.add(1, metaDrive);

        // Must follow the insert so driveIds and rootObjectIds stay index-aligned with drives.
        refreshDriveIds();

        // refresh used & total
        // 사용량 재갱신
        FetchDataJobService.enqueueFetch( AppApplication.appContext, FetchDataJobService.KIND.MY_USAGE );
    }

    /**
     * 선택한 드라이브 Root 오브젝트 아이디 설정
     *
     * @param rootObjectId root 오브젝트 아이디
     */
    public void setRootObjectId( String rootObjectId ) {
        this.rootObjectId = rootObjectId;
    }

    /**
     * 디바이스 상태에 따라 연결됨을 설정
     * @param deviceId 디바이스 아이디
     * @param isConnected 연결됨 반환
     */
    public void updateDeviceConnected( String deviceId, boolean isConnected ) {
        Device device = findDeviceById( deviceId );
        // Unknown ids are ignored. The flag is written only when it actually changes.
        if( (null != device) && (device.getIsConnected() != isConnected) ) {
            device.setIsConnected( isConnected );
        }
    }

    /**
     * 디바이스 상태 강제 적용
     *
     * @param deviceId    디바이스 아이디
     * @param isConnected 연결 상태 여부
     */
    public void forceDeviceConnected( String deviceId, boolean isConnected ) {
        Device device = findDeviceById( deviceId );
        if( (null != device) ) {
            device.setIsConnected( isConnected );
        }
    }

    /**
     * 드라이브 아이디 변경이 필요한 경우 변경
     * 선택한 드라이브를 재연결 한 경우 등
     * @param existDriveId 현재 드라이브 아이디
     * @param targetDriveId 변경 드라이브 아이디
     */
    public void replaceDriveId(String existDriveId, String targetDriveId) {
        // Only the first drive with existDriveId is changed. If none matches, the index lists are
        // left as they were.
        if (drives.isEmpty()) {
            return;
        }

        for (MetaDrive existDrive : drives) {
            if (existDrive.getDriveId().equals(existDriveId)) {
                existDrive.setDriveId(targetDriveId);
                refreshDriveIds();
                return;
            }
        }
    }

    /**
     * 지정된 드라이브 정보 이름 재설정
     * @param targetDriveId 드라이브 아이디
     * @param targetDisplayName 이름
     */
    public void renameDrive(String targetDriveId, String targetDisplayName) {

        // No refreshDriveIds is needed because the ids do not change, and getDriveDisplayName
        // reads names from the drive objects.
        for (MetaDrive existDrive : drives) {
            if (existDrive.getDriveId().equals(targetDriveId)) {
                existDrive.setDisplayName(targetDisplayName);
                break;
            }
        }
    }

    /**
     * Volley Error 핸들링(Drive 에러 처리)
     * @param volleyError Volley 에러
     * @return 핸들링 여부
     */
    public boolean handleVolleyError( VolleyError volleyError ) {

        boolean isHandle = false;

        // Only CustomVolleyError drive errors count as handled. They return true even when the
        // data is null or names no known drive.
        if( volleyError instanceof CustomVolleyError ) {
            CustomVolleyError error = (CustomVolleyError) volleyError;

            // drive connection error
            if( ErrorClassifier.isDriveError( ErrorClassifier.toNetworkResponseError( volleyError ) ) ) {
                isHandle = true;

                // Non-null error data must be a String drive id, otherwise the cast throws
                // ClassCastException.
                String driveId = (error.getData() != null)
                        ? (String) error.getData()
                        : null;

                MetaDrive drive = findDrive( driveId );
                if( null != drive ) {
                    drive.setCanNotAccess( true );
                }
            }
        }

        // return handle
        return isHandle;
    }

    /**
     * 데이터 모두 초기화
     */
    public void clearAll() {
        // clear ids
        driveIds.clear();
        // Only the id lists, drives, metaObjects, devices and connectedDeviceIds are cleared. The
        // media and socket lists, storage, fileInfo, driveId, rootObjectId and the timestamp keep
        // their values.
        rootObjectIds.clear();

        // clear data
        drives.clear();
        metaObjects.clear();
        devices.clear();
        connectedDeviceIds.clear();
    }

    /**
     * 드라이브 id 리스트 갱신
     * Current 변경 & rootObjectId 변경으로 필요
     */
    public void refreshDriveIds() {
        // Both lists are rebuilt from scratch in drives order. Every drive must have a non-null
        // provider because equals is called on it.
        driveIds.clear();
        rootObjectIds.clear();
        for( MetaDrive drive : drives ) {
            rootObjectIds.add( drive.getRootObjectId() );
            driveIds.add( drive.getDriveId() );

            // 기본 toast file 아닌 경우 제외
            boolean isToastFileProvider = drive.getDriveProvider().equals(
                    AppApplication.appContext.getString( R.string.toast_file_provider )
            );

            // driveId and rootObjectId end up on the last drive whose provider matches
            // toast_file_provider. If none matches, they keep their previous values.
            if( isToastFileProvider ) {
                this.driveId = drive.getDriveId();
                this.rootObjectId = drive.getRootObjectId();
            }
        }
    }

    /**
     * 현재의 FileInfo 반환
     * @return FileInfo
     */
    public FileInfo getFileInfo() {
        return fileInfo;
    }

    /**
     * 디바스 아이디로 디바이스 정보 직접 파싱
     * @param deviceId 디바이스 아이디
     * @return Device
     */
    public Device findDeviceById( String deviceId ) {
        // Returns the first match or null. A null deviceId never matches, and every device must
        // have a non-null id.
        Device res = null;
        for( Device device : devices ) {
            if( device.getDeviceId().equals( deviceId ) ) {
                res = device;
                break;
            }
        }
        return res;
    }

    /**
     * 디바스 명(이름)로 디바이스 정보 직접 파싱
     * @param deviceName 디바이스 명
     * @return Device
     */
    public Device findDeviceByName( String deviceName ) {
        // Names are not unique, so the first match in sorted order wins. Every device must have a
        // non-null name.
        Device res = null;
        for( Device device : devices ) {
            if( device.getDeviceName().equals( deviceName ) ) {
                res = device;
                break;
            }
        }
        return res;
    }

    /**
     * 전달된 드라이브 아이디로 드라이브 정보 직접 파싱
     * @param driveId 드라이브 아이디
     * @return MetaDrive
     */
    public MetaDrive findDrive(String driveId) {
        if (driveId == null) {
            return null;
        }

        MetaDrive drive = null;
        for (MetaDrive d : drives) {
            if (d.getDriveId().equals(driveId)) {
                drive = d;
                break;
            }
        }
        return drive;
    }

    /**
     * 현재의 연결된 디바이스 아이디 리스트 반환
     * @return 디바이스 연결 아이디 리스트
     */
    public CopyOnWriteArrayList<String> getConnectedDeviceIds() {
        // Returns the live list, not a copy; changes made by callers change this state.
        return connectedDeviceIds;
    }

    /**
     * 현재의 디바이스 리스트 반환
     * @return 디바이스 리스트
     */
    public CopyOnWriteArrayList<Device> getDevices() {
        return devices;
    }

    /**
     * 현재의 디바이스 명 반환
     * @param deviceId 디바이스 아이디
     * @return 디바이스 명
     */
    public String getDeviceName( String deviceId ) {
        String deviceName = null;
        Device device = findDeviceById( deviceId );
        if( null != device ) {
            deviceName = device.getDeviceName();
        }
        return deviceName;
    }

    /**
     * 현재의 디바이스 타입 반환
     *
     * @param deviceId 디바이스 아이디
     * @return 디바이스 타입
     */
    public String getDeviceOsType( String deviceId ) {
        String osType;

        // In preview login, or for the local device, ANDROID is always reported and the stored os
        // type is ignored. The current device id must be non-null here.
        if (LoginConfig.isPreviewLogin() ||
                AppSession.getCurrentDeviceId().equals(deviceId)) {
            osType = DeviceTypeConfig.Type.ANDROID.getOsType();
        } else {
            final Device device = findDeviceById(deviceId);
            osType = (device == null) ? null : device.getOsType();
        }

        return osType;
    }

    /**
     * 디바이스 화면 표시를 위한 별도 명 반환
     * 파일 업로드 / 다운로드 -> 별도 명으로 대쉬보드 페이지 표시
     *
     * @param deviceId 디바이스 아이디
     * @return 디바이스 별도 명(작업 이력용)
     */
    public String getDeviceDisplayName( String deviceId ) {
        // The fallback name depends on whether the id is the local device. It is used only when
        // the id is not in the device list.
        String defaultName = AppApplication.appContext.getString(
                isLocalDevice(deviceId) ? R.string.local_default_device_name : R.string.remote_default_device_name
        );

        // 로그인 없는 경우 device 설정 불필요
        String deviceName;

        // In preview login deviceId is ignored and the local name is always returned.
        if( LoginConfig.isPreviewLogin() ) {
            deviceName = getMyDeviceName();
        } else {
            Device device = findDeviceById( deviceId );
            deviceName = (null == device) ? defaultName : device.getDeviceName();
        }

        return deviceName;
    }

    /**
     * root 오브젝트 아이디로 드라이브 아이디 반환
     * @param rootObjectId root 오브젝트 아이디
     * @return 드라이브 아이디
     */
    public String getDriveIdByRootObjectId( String rootObjectId ) {
        String reqDriveId = null;
        // Correct only while rootObjectIds and driveIds are aligned from the same refreshDriveIds.
        // The first match wins.
        int index = rootObjectIds.indexOf( rootObjectId );
        if( index != -1 ) {
            reqDriveId = driveIds.get( index );
        }
        return reqDriveId;
    }

    /**
     * 드라이브 화면 표시를 위한 별도 명 반환
     * 파일 업로드 / 다운로드 -> 별도 명으로 대쉬보드 페이지 표시
     *
     * @param driveId 드라이브 아이디
     * @return 드라이브 별도 명(작업 이력용)
     */
    public String getDriveDisplayName( String driveId ) {
        String driveName =  null;
        // The drive is looked up by id in the live drives list, so a stale driveIds does not
        // matter here.
        MetaDrive drive = findDrive( driveId );
        if( null != drive ) {
            driveName = drive.getDisplayName();
        }
        return driveName;
    }

    /**
     * 미디어 파일 리스트 반환
     * @return 미디어
     */
    public List<FileInfo> getMediaFiles() {
        // Returns the live list, not a copy.
        return mediaFiles;
    }

    /**
     * 메타 오브젝트 리스트 반환
     * @return 메타 오브젝트 리스트
     */
    public List<MetaObject> getMetaObjects() {
        return metaObjects;
    }

    /**
     * 드라이브 리스트 반환
     * @return 드라이브 리스트
     */
    public CopyOnWriteArrayList<MetaDrive> getDrives() {
        return drives;
    }

    /**
     * 현재의 디바이스 반환
     * @return 디바이스 정보
     */
    public Device getMyDevice() {
        return findDeviceById( AppSession.getCurrentDeviceId() );
    }

    /**
     * 현재의 디바이스 명 반환
     * @return 디바이스 명
     */
    public String getMyDeviceName() {
        String deviceName;
        if( LoginConfig.isPreviewLogin() ) {
            deviceName =  DeviceInfo.getBluetoothName();
        } else {
            Device device = getMyDevice();
            // Falls back to the Bluetooth name when the local device is not in the list.
            deviceName = (null != device) ? device.getDeviceName() : DeviceInfo.getBluetoothName();
        }

        return deviceName;
    }

    /**
     * 현재의 소켓 파일 리스트 반환
     * @return 소켓 파일 리스트
     */
    public List<SocketFileObject> getSocketFiles() {
        return socketFiles;
    }

    /**
     * 현재의 스토리지 정보 반환
     * @return 스토리지 정보
     */
    public Storage getStorage() {
        return storage;
    }

}
