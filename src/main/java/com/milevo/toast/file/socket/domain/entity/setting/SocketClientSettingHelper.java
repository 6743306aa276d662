package com.milevo.toast.file.socket.domain.entity.setting;

import android.text.TextUtils;
import android.util.Log;

public final class SocketClientSettingHelper {

    public static String resolveDisplayName(SocketClientSetting socketClientSetting) {
        // A null or empty display name falls back to the host.
        return TextUtils.isEmpty(socketClientSetting.getDisplayName())
                ? socketClientSetting.getHost()
                : socketClientSetting.getDisplayName();
    }

    public static String formatStorageAddress(SocketClientSetting socketClientSetting) {
        try {
            return String.format("%s://%s:%s"
                    , socketClientSetting.getProtocol()
                    , socketClientSetting.getHost()
                    , socketClientSetting.getPort());
        } catch (Exception e) {
            Log.d("SocketClientSetting", "getSocketStorageAddress > e : " + e);
            return "";
        }
    }

}
