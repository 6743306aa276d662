/*
 * Contract shared by the FTP, SFTP and SMB connection settings. setId is declared to return a
 * setting, and the shown implementations return a new copy rather than changing the receiver.
 */
package com.milevo.toast.file.socket.domain.entity.setting;

import com.milevo.toast.file.socket.SocketStorageType;

public interface SocketClientSetting {
    @Override
    boolean equals(Object o);

    String getDisplayName();

    String getDisplayNameWithDefault();

    String getHost();

    String getId();

    long getLastConnectedTimestamp();

    String getPassword();

    int getPort();

    String getProtocol();

    SocketStorageType getStorageType();

    String getSocketStorageAddress();

    String getUsername();

    @Override
    int hashCode();

    boolean isAnonymous();

    SocketClientSetting setId(String id);
}
