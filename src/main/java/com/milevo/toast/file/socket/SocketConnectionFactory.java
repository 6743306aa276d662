package com.milevo.toast.file.socket;

import android.util.Log;

import com.milevo.toast.file.socket.connection.FtpConnection;
import com.milevo.toast.file.socket.connection.InvalidSocketConnection;
import com.milevo.toast.file.socket.connection.SftpConnection;
import com.milevo.toast.file.socket.connection.SmbConnection;
import com.milevo.toast.file.socket.connection.WebDavConnection;
import com.milevo.toast.file.socket.connection.base.SocketConnection;
import com.milevo.toast.file.socket.domain.entity.setting.FtpClientSetting;
import com.milevo.toast.file.socket.domain.entity.setting.SftpClientSetting;
import com.milevo.toast.file.socket.domain.entity.setting.SmbClientSetting;
import com.milevo.toast.file.socket.domain.entity.setting.SocketClientSetting;
import com.milevo.toast.file.socket.domain.entity.setting.WebDavClientSetting;

/**
 * Factory class for getting SocketConnection objects.
 */
public class SocketConnectionFactory {

    private static final String TAG = "SocketConnectionFactory";

    /**
     * constant to be returned when the selected storage type is unknown
     */
    private static final SocketConnection INVALID_CONNECTION = new InvalidSocketConnection();

    /**
     * unable to create object of this class
     */
    private SocketConnectionFactory() {

    }

    /**
     * gets an object of SocketConnection corresponding to the storage type of the given setting.
     * An invalid connection is returned when the setting is missing, its storage type is unknown,
     * or the setting does not match its storage type.
     *
     * @param socketClientSetting connection setting
     *
     * @return an object corresponding to the provided SocketClientSetting object
     */
    public static SocketConnection getSocketConnection(SocketClientSetting socketClientSetting) {

        // A null setting, a null type and UNKNOWN all return the shared invalid connection rather
        // than null, so this method never returns null.
        if (socketClientSetting == null
            || socketClientSetting.getStorageType() == null
            || socketClientSetting.getStorageType() == SocketStorageType.UNKNOWN) {

            return INVALID_CONNECTION;
        }

        // Read only after the null check, because a switch on a null enum throws
        // NullPointerException.
        final SocketStorageType socketStorageType = socketClientSetting.getStorageType();

        // A setting whose class does not match its storage type fails the cast; that is logged at
        // debug level and treated as invalid.
        try {
            switch (socketStorageType) {
                case FTP:
                // FTPS uses the same FtpConnection, so an FTPS setting must be an
                // FtpClientSetting.
                case FTPS:
                    return new FtpConnection((FtpClientSetting) socketClientSetting);

                case SMB:
                    return new SmbConnection((SmbClientSetting) socketClientSetting);

                case SFTP:
                    return new SftpConnection((SftpClientSetting) socketClientSetting);

                case WEBDAV:
                    return new WebDavConnection((WebDavClientSetting) socketClientSetting);
            }
        } catch (ClassCastException exception) {
            Log.d(TAG, "getSocketConnection() > ", exception);
        }

        // Also reached for any storage type without a case above.
        return INVALID_CONNECTION;
    }
}
