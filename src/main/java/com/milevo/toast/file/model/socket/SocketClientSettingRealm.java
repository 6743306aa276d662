/*
 * Holds one saved remote-server connection as a Realm record that Gson can also serialize under
 * the listed names. The second constructor fixes the storage type, host and port and builds the
 * primary key from them. setUsername and setSmbShareName then lengthen that key, so the key
 * depends on which of those were set and in what order. Public getters and setters go through the
 * realmGet$ and realmSet$ methods rather than the fields, and the storage type enum is cached
 * beside its stored name.
 */
package com.milevo.toast.file.model.socket;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.socket.SocketStorageType;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class SocketClientSettingRealm extends RealmObject {

  /**
   * Realm primary key. It is built only by the second constructor and extended by setUsername and
   * setSmbShareName, so two settings that differ only in username get distinct keys.
   */
  @PrimaryKey
  private String primaryKey;
  @SerializedName("socketStorageTypeName")
  private String socketStorageTypeName;
  @SerializedName("host")
  private String host;
  @SerializedName("port")
  private int port;
  @SerializedName("displayName")
  private String displayName;
  @SerializedName("isAnonymous")
  private boolean isAnonymous;
  @SerializedName("isActiveMode")
  private boolean isActiveMode;
  @SerializedName("encoding")
  private String encoding;
  @SerializedName("isImplicitMode")
  private boolean isImplicitMode;
  @SerializedName("httpProtocol")
  private String httpProtocol;
  @SerializedName("username")
  private String username;
  @SerializedName("password")
  private String password;
  @SerializedName("privateKeyFilePath")
  private String privateKeyFilePath;
  @SerializedName("smbShareName")
  private String smbShareName;
  @SerializedName("lastConnectedTimestamp")
  private long lastConnectedTimestamp;

  /**
   * Not stored, since Gson skips transient fields. The constructor fills it, or
   * getSocketStorageType fills it later from socketStorageTypeName.
   */
  private transient SocketStorageType socketStorageType;

  /**
   * "ftp://" 나 "ftps://"를 붙여서 무조건 URL로 저장하는게 아니라, Storage Type은 별도로 저장하니까 host는 ip나 호스트명만 갖게 하자.
   */
  private String getRefinedHost(String host) {
    // Null and empty input come back unchanged.
    if (TextUtils.isEmpty(host)) {
      return host;
    }

    if (host.contains("://")) {
      int startMarker = host.indexOf("://");

      if (startMarker >= 0) {
        host = host.substring(startMarker + 3);
      }
    }

    return host;
  }

  /**
   * No-argument constructor used when the object is created without settings; when the instance is
   * a RealmObjectProxy it first calls realm$injectObjectContext on it.
   */
  public SocketClientSettingRealm() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  public SocketClientSettingRealm(
      SocketStorageType socketStorageType,
      String host,
      int port)
  {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }

    // socketStorageType must be non-null, because name() is called on it.
    this.socketStorageType = socketStorageType;
    this.realmSet$socketStorageTypeName(socketStorageType.name());
    this.realmSet$host(getRefinedHost(host));
    this.realmSet$port(port);
    this.realmSet$primaryKey(String.format("%s,%s:%s",
        this.realmGet$socketStorageTypeName(),
        this.realmGet$host(),
        this.realmGet$port()
    ));
  }

  /**
   * 저장해둔 Display name을 반환, displayName이 없을 경우 isReturnHost면 host를, 아니면 빈 문자열을 반환함.
   */
  @SuppressWarnings("unused")
  public String getDisplayName(boolean isReturnHost) {
    // TextUtils.isEmpty treats null and "" alike, so either one falls back to the host or to "".
    if (TextUtils.isEmpty(this.realmGet$displayName())) {
      if (isReturnHost) {
        return this.realmGet$host();
      } else {
        return "";
      }
    } else {
      return this.realmGet$displayName();
    }
  }

  /**
   * Returns the raw stored value, which may be null, unlike the overload above.
   */
  public String getDisplayName() {
    return this.realmGet$displayName();
  }

  public String getEncoding() {
    return this.realmGet$encoding();
  }

  public String getHost() {
    return this.realmGet$host();
  }

  public String getHttpProtocol() {
    return this.realmGet$httpProtocol();
  }

  public long getLastConnectedTimestamp() {
    return this.realmGet$lastConnectedTimestamp();
  }

  public String getPassword() {
    return this.realmGet$password();
  }

  public int getPort() {
    return this.realmGet$port();
  }

  public String getPrimaryKey() {
    return this.realmGet$primaryKey();
  }

  /**
   * Reads the privateKeyFilePath field; the URI-named accessors and that field hold the same
   * stored value.
   */
  public String getPrivateKeyUri() {
    return this.realmGet$privateKeyFilePath();
  }

  public String getSmbShareName() {
    return this.realmGet$smbShareName();
  }

  public SocketStorageType getSocketStorageType() {
    // Resolved from the stored name on first use, for example after the no-argument constructor
    // ran. A null result is not cached, so the lookup repeats on the next call.
    if (this.socketStorageType == null) {
      this.socketStorageType = SocketStorageType.getSocketStorageType(this.realmGet$socketStorageTypeName());
    }

    return this.socketStorageType;
  }

  public String getUsername() {
    return this.realmGet$username();
  }

  public boolean isActiveMode() {
    return this.realmGet$isActiveMode();
  }

  public boolean isAnonymous() {
    return this.realmGet$isAnonymous();
  }

  public boolean isImplicitMode() {
    return this.realmGet$isImplicitMode();
  }

  public void setActiveMode(boolean isActiveMode) {
    this.realmSet$isActiveMode(isActiveMode);
  }

  public void setAnonymous(boolean isAnonymous) {
    this.realmSet$isAnonymous(isAnonymous);
  }

  public void setDisplayName(String displayName) {
    this.realmSet$displayName(displayName);
  }

  public void setEncoding(String encoding) {
    this.realmSet$encoding(encoding);
  }

  public void setHttpProtocol(String httpProtocol) {
    this.realmSet$httpProtocol(httpProtocol);
  }

  public void setImplicitMode(boolean isImplicitMode) {
    this.realmSet$isImplicitMode(isImplicitMode);
  }

  public void setLastConnectedTimestamp(long timestamp) {
    this.realmSet$lastConnectedTimestamp(timestamp);
  }

  public void setPassword(String password) {
    this.realmSet$password(password);
  }

  public void setPrivateKeyUri(String privateKeyUri) {
    this.realmSet$privateKeyFilePath(privateKeyUri);
  }

  public void setSmbShareName(String shareName) {
    this.realmSet$smbShareName(shareName);

    if (!TextUtils.isEmpty(shareName)) {
      this.realmSet$primaryKey(StringUtils.concat(this.realmGet$primaryKey(), ":", shareName));
    }
  }

  public void setUsername(String username) {
    this.realmSet$username(username);

    if (!TextUtils.isEmpty(username)) {
      this.realmSet$primaryKey(StringUtils.concat(this.realmGet$primaryKey(), ":", username));
    }
  }

  /**
   * Plain field accessors. The public getters and setters above route through these methods
   * instead of reading or writing the fields directly.
   */
  public String realmGet$displayName() {
    return displayName;
  }

  public String realmGet$encoding() {
    return encoding;
  }

  public String realmGet$host() {
    return host;
  }

  public String realmGet$httpProtocol() {
    return httpProtocol;
  }

  public boolean realmGet$isActiveMode() {
    return isActiveMode;
  }

  public boolean realmGet$isAnonymous() {
    return isAnonymous;
  }

  public boolean realmGet$isImplicitMode() {
    return isImplicitMode;
  }

  public long realmGet$lastConnectedTimestamp() {
    return lastConnectedTimestamp;
  }

  public String realmGet$password() {
    return password;
  }

  public int realmGet$port() {
    return port;
  }

  public String realmGet$primaryKey() {
    return primaryKey;
  }

  public String realmGet$privateKeyFilePath() {
    return privateKeyFilePath;
  }

  public String realmGet$smbShareName() {
    return smbShareName;
  }

  public String realmGet$socketStorageTypeName() {
    return socketStorageTypeName;
  }

  public String realmGet$username() {
    return username;
  }

  public void realmSet$displayName(String displayName) {
    this.displayName = displayName;
  }

  public void realmSet$encoding(String encoding) {
    this.encoding = encoding;
  }

  public void realmSet$host(String host) {
    this.host = host;
  }

  public void realmSet$httpProtocol(String httpProtocol) {
    this.httpProtocol = httpProtocol;
  }

  public void realmSet$isActiveMode(boolean isActiveMode) {
    this.isActiveMode = isActiveMode;
  }

  public void realmSet$isAnonymous(boolean isAnonymous) {
    this.isAnonymous = isAnonymous;
  }

  public void realmSet$isImplicitMode(boolean isImplicitMode) {
    this.isImplicitMode = isImplicitMode;
  }

  public void realmSet$lastConnectedTimestamp(long lastConnectionTimestamp) {
    this.lastConnectedTimestamp = lastConnectionTimestamp;
  }

  public void realmSet$password(String password) {
    this.password = password;
  }

  public void realmSet$port(int port) {
    this.port = port;
  }

  public void realmSet$primaryKey(String primaryKey) {
    this.primaryKey = primaryKey;
  }

  public void realmSet$privateKeyFilePath(String privateKeyFilePath) {
    this.privateKeyFilePath = privateKeyFilePath;
  }

  public void realmSet$smbShareName(String smbShareName) {
    this.smbShareName = smbShareName;
  }

  public void realmSet$socketStorageTypeName(String socketStorageTypeName) {
    this.socketStorageTypeName = socketStorageTypeName;
  }

  public void realmSet$username(String username) {
    this.username = username;
  }

}
