/*
 * Lists the protocols offered when adding a setting, each with a title string and the port
 * prefilled in ADD mode.
 */
package com.milevo.toast.file.view.socket.setting.dialog;

import androidx.annotation.StringRes;

import com.milevo.toast.file.R;

public enum SocketClientSettingType {
    /**
     * 21, 22, 445 and 443 are the usual well-known ports for these protocols.
     */
    FTP_FTPS(R.string.title_ftp_ftps, 21),
    SFTP(R.string.title_sftp, 22),
    SMB(R.string.title_smb, 445),
    WEBDAV(R.string.title_webdav, 443);

    private @StringRes int titleRes;
    private int defaultPort;

    SocketClientSettingType(@StringRes int titleRes, int defaultPort) {
        this.titleRes = titleRes;
        this.defaultPort = defaultPort;
    }

    public int getDefaultPort() {
        return defaultPort;
    }

    public @StringRes int getTitleRes() {
        return titleRes;
    }
}
