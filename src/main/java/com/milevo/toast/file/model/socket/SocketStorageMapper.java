package com.milevo.toast.file.model.socket;

import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.socket.SocketStorageType;
import com.milevo.toast.file.socket.domain.entity.SocketRawFile;
import com.milevo.toast.file.socket.domain.entity.setting.FtpClientSetting;
import com.milevo.toast.file.socket.domain.entity.setting.SftpClientSetting;
import com.milevo.toast.file.socket.domain.entity.setting.SmbClientSetting;
import com.milevo.toast.file.socket.domain.entity.setting.SocketClientSetting;
import com.milevo.toast.file.socket.domain.entity.setting.WebDavClientSetting;

import io.reactivex.Observable;

import java.util.List;

/**
 * Converts between the stored SocketClientSettingRealm record and the per-protocol client setting
 * objects, and between SocketRawFile and SocketFileObject. Setting conversions dispatch on the
 * storage type. FTP and FTPS share one path and are told apart by an isFtps flag, while SFTP, SMB
 * and WebDAV each copy their own extra field; any other type yields null. File conversions copy
 * fields one by one, and the list forms apply them over a list with RxJava, blocking until the
 * whole list is built.
 */
public class SocketStorageMapper {

  /**
   * Static helpers only, so the class cannot be instantiated.
   */
  private SocketStorageMapper() {

  }

  private static FtpClientSetting getFtpClientSetting(SocketClientSettingRealm realmObject) {
    // The Realm primary key becomes the setting's id, and isFtps is derived from the stored type
    // rather than from a field of its own. Private key, share name and HTTP protocol are not
    // copied.
    FtpClientSetting ftpClientSetting = FtpClientSetting.builder()
        .id(realmObject.getPrimaryKey())
        .displayName(realmObject.getDisplayName())
        .host(realmObject.getHost())
        .port(realmObject.getPort())
        .username(realmObject.getUsername())
        .password(realmObject.getPassword())
        .isAnonymous(realmObject.isAnonymous())
        .isActiveMode(realmObject.isActiveMode())
        .encoding(realmObject.getEncoding())
        .isFtps(realmObject.getSocketStorageType() == SocketStorageType.FTPS)
        .isImplicitMode(realmObject.isImplicitMode())
        .lastConnectedTimestamp(realmObject.getLastConnectedTimestamp())
        .build();
    return ftpClientSetting;
  }

  private static SocketClientSettingRealm getFtpClientSettingRealmObject(
      FtpClientSetting ftpClientSetting) {
    SocketClientSettingRealm socketClientSettingRealmObject =
        new SocketClientSettingRealm(ftpClientSetting.getStorageType(),
            ftpClientSetting.getHost(), ftpClientSetting.getPort());

    socketClientSettingRealmObject.setAnonymous(ftpClientSetting.isAnonymous());
    socketClientSettingRealmObject.setUsername(ftpClientSetting.getUsername());
    socketClientSettingRealmObject.setPassword(ftpClientSetting.getPassword());
    socketClientSettingRealmObject.setDisplayName(ftpClientSetting.getDisplayName());
    socketClientSettingRealmObject.setActiveMode(ftpClientSetting.isActiveMode());
    socketClientSettingRealmObject.setImplicitMode(ftpClientSetting.isImplicitMode());
    socketClientSettingRealmObject.setEncoding(ftpClientSetting.getEncoding());
    socketClientSettingRealmObject.setLastConnectedTimestamp(
        ftpClientSetting.getLastConnectedTimestamp());
    return socketClientSettingRealmObject;
  }

  private static SftpClientSetting getSftpClientSetting(SocketClientSettingRealm realmObject) {
    // Copies the common fields plus privateKeyUri. FTP mode, encoding, share name and HTTP
    // protocol are left unset.
    SftpClientSetting ftpClientSetting = SftpClientSetting.builder()
        .id(realmObject.getPrimaryKey())
        .displayName(realmObject.getDisplayName())
        .host(realmObject.getHost())
        .port(realmObject.getPort())
        .username(realmObject.getUsername())
        .password(realmObject.getPassword())
        .isAnonymous(realmObject.isAnonymous())
        .privateKeyUri(realmObject.getPrivateKeyUri())
        .lastConnectedTimestamp(realmObject.getLastConnectedTimestamp())
        .build();
    return ftpClientSetting;
  }

  private static SocketClientSettingRealm getSftpClientSettingRealmObject(
      SftpClientSetting sftpClientSetting) {
    SocketClientSettingRealm socketClientSettingRealmObject =
        new SocketClientSettingRealm(sftpClientSetting.getStorageType(),
            sftpClientSetting.getHost(), sftpClientSetting.getPort());

    socketClientSettingRealmObject.setAnonymous(sftpClientSetting.isAnonymous());
    socketClientSettingRealmObject.setUsername(sftpClientSetting.getUsername());
    socketClientSettingRealmObject.setPassword(sftpClientSetting.getPassword());
    socketClientSettingRealmObject.setDisplayName(sftpClientSetting.getDisplayName());
    socketClientSettingRealmObject.setPrivateKeyUri(sftpClientSetting.getPrivateKeyUri());
    socketClientSettingRealmObject.setLastConnectedTimestamp(
        sftpClientSetting.getLastConnectedTimestamp());
    return socketClientSettingRealmObject;
  }

  private static SmbClientSetting getSmbClientSetting(SocketClientSettingRealm realmObject) {
    // Copies the common fields plus the share name.
    SmbClientSetting smbClientSetting = SmbClientSetting.builder()
        .id(realmObject.getPrimaryKey())
        .displayName(realmObject.getDisplayName())
        .host(realmObject.getHost())
        .port(realmObject.getPort())
        .username(realmObject.getUsername())
        .password(realmObject.getPassword())
        .isAnonymous(realmObject.isAnonymous())
        .shareName(realmObject.getSmbShareName())
        .lastConnectedTimestamp(realmObject.getLastConnectedTimestamp())
        .build();
    return smbClientSetting;
  }

  private static SocketClientSettingRealm getSmbClientSettingRealmObject(
      SmbClientSetting smbClientSetting) {
    SocketClientSettingRealm socketClientSettingRealmObject =
        new SocketClientSettingRealm(smbClientSetting.getStorageType(),
            smbClientSetting.getHost(), smbClientSetting.getPort());

    socketClientSettingRealmObject.setAnonymous(smbClientSetting.isAnonymous());
    socketClientSettingRealmObject.setUsername(smbClientSetting.getUsername());
    socketClientSettingRealmObject.setPassword(smbClientSetting.getPassword());
    socketClientSettingRealmObject.setDisplayName(smbClientSetting.getDisplayName());
    socketClientSettingRealmObject.setSmbShareName(smbClientSetting.getShareName());
    socketClientSettingRealmObject.setLastConnectedTimestamp(
        smbClientSetting.getLastConnectedTimestamp());
    return socketClientSettingRealmObject;
  }

  private static WebDavClientSetting getWebDavClientSetting(SocketClientSettingRealm realmObject) {
    // Copies the common fields plus httpProtocol.
    WebDavClientSetting ftpClientSetting = WebDavClientSetting.builder()
        .id(realmObject.getPrimaryKey())
        .displayName(realmObject.getDisplayName())
        .host(realmObject.getHost())
        .port(realmObject.getPort())
        .username(realmObject.getUsername())
        .password(realmObject.getPassword())
        .isAnonymous(realmObject.isAnonymous())
        .httpProtocol(realmObject.getHttpProtocol())
        .lastConnectedTimestamp(realmObject.getLastConnectedTimestamp())
        .build();
    return ftpClientSetting;
  }

  private static SocketClientSettingRealm getWebDavClientSettingRealmObject(
      WebDavClientSetting webDavClientSetting) {
    SocketClientSettingRealm socketClientSettingRealmObject =
        new SocketClientSettingRealm(webDavClientSetting.getStorageType(),
            webDavClientSetting.getHost(), webDavClientSetting.getPort());

    socketClientSettingRealmObject.setAnonymous(webDavClientSetting.isAnonymous());
    // Only the username extends this key, and httpProtocol does not. Two WebDAV settings that
    // differ only in protocol therefore share a key.
    socketClientSettingRealmObject.setUsername(webDavClientSetting.getUsername());
    socketClientSettingRealmObject.setPassword(webDavClientSetting.getPassword());
    socketClientSettingRealmObject.setDisplayName(webDavClientSetting.getDisplayName());
    socketClientSettingRealmObject.setHttpProtocol(webDavClientSetting.getHttpProtocol());
    socketClientSettingRealmObject.setLastConnectedTimestamp(
        webDavClientSetting.getLastConnectedTimestamp());
    return socketClientSettingRealmObject;
  }

  public static SocketClientSettingRealm mapToClientSettingRealmObject(
      SocketClientSetting socketClientSetting) {
    // Each cast assumes the concrete class matches the reported storage type; a mismatch throws
    // ClassCastException. A null type throws NullPointerException at the switch.
    switch (socketClientSetting.getStorageType()) {
      case FTP:
      case FTPS:
        return getFtpClientSettingRealmObject((FtpClientSetting) socketClientSetting);
      case SFTP:
        return getSftpClientSettingRealmObject((SftpClientSetting) socketClientSetting);
      case SMB:
        return getSmbClientSettingRealmObject((SmbClientSetting) socketClientSetting);
      case WEBDAV:
        return getWebDavClientSettingRealmObject((WebDavClientSetting) socketClientSetting);
      default:
        return null;
    }
  }

  public static SocketClientSetting mapToSocketClientSetting(
      SocketClientSettingRealm realmObject) {
    // Resolved lazily from the stored type name. If that lookup yields null, the switch throws
    // NullPointerException.
    final SocketStorageType socketStorageType = realmObject.getSocketStorageType();
    switch (socketStorageType) {
      case FTP:
      case FTPS:
        return getFtpClientSetting(realmObject);
      case SFTP:
        return getSftpClientSetting(realmObject);
      case SMB:
        return getSmbClientSetting(realmObject);
      case WEBDAV:
        return getWebDavClientSetting(realmObject);
      default:
        return null;
    }
  }

  public static SocketFileObject mapToSocketFileObject(SocketRawFile socketRawFile) {
    // Builds the UI entry from a listed raw file; the raw file's connection id becomes
    // socketClientKey.
    SocketFileObject socketFileObject = new SocketFileObject();
    socketFileObject.setSocketClientKey(socketRawFile.getSocketClientId());
    socketFileObject.setFolder(socketRawFile.isDirectory());
    socketFileObject.setObjectName(socketRawFile.getObjectName());
    socketFileObject.setFilepath(socketRawFile.getFilepath());
    socketFileObject.setDirectory(socketRawFile.getDirectory());
    socketFileObject.setObjectSize(socketRawFile.getObjectSize());
    socketFileObject.setModifiedTimestamp(socketRawFile.getModifiedTimestamp());
    socketFileObject.setOwner(socketRawFile.getOwner());
    // iconType is the one field not taken straight from the raw file. It comes from the extension
    // that PathUtils takes from the object name, together with the directory flag.
    socketFileObject.setIconType(FileTypeConfig.Type.getObjectTypeFromExt(PathUtils.getExtension(
        socketRawFile.getObjectName()), socketRawFile.isDirectory()));
    return socketFileObject;
  }

  public static List<SocketFileObject> mapToSocketFileObjectList(List<SocketRawFile> rawFileList) {
    // Maps each element in order on the calling thread and blocks until the list is complete. An
    // empty input gives an empty list, and an exception from any element aborts the whole call.
    return Observable.fromIterable(rawFileList)
        .map(SocketStorageMapper::mapToSocketFileObject)
        .toList()
        .blockingGet();
  }

  public static SocketRawFile mapToSocketRawFile(SocketFileObject socketFileObject) {
    // Reverse of mapToSocketFileObject. iconType has no counterpart here and is dropped.
    SocketRawFile socketRawFile = new SocketRawFile();
    socketRawFile.setSocketClientId(socketFileObject.getSocketClientKey());
    socketRawFile.setIsDirectory(socketFileObject.isFolder());
    socketRawFile.setObjectName(socketFileObject.getObjectName());
    socketRawFile.setFilepath(socketFileObject.getFilepath());
    socketRawFile.setDirectory(socketFileObject.getDirectory());
    socketRawFile.setObjectSize(socketFileObject.getObjectSize());
    socketRawFile.setModifiedTimestamp(socketFileObject.getModifiedTimestamp());
    socketRawFile.setOwner(socketFileObject.getOwner());
    return socketRawFile;
  }

  public static List<SocketRawFile> mapToSocketRawFileList(
      List<SocketFileObject> socketFileObjectList) {
    // Same blocking, order-keeping pattern as mapToSocketFileObjectList.
    return Observable.fromIterable(socketFileObjectList)
        .map(SocketStorageMapper::mapToSocketRawFile)
        .toList()
        .blockingGet();
  }
}
