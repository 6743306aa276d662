/*
 * Delivers a SocketClientSetting as a SocketMessage. The setting is held by reference exactly as
 * it was given to Builder, so later changes to that object are visible through getSetting. A
 * setting never set arrives as null.
 */
package com.milevo.toast.file.view.socket.filelist.flux.response;

import com.milevo.toast.file.view.socket.filelist.flux.request.SocketMessage;
import com.milevo.toast.file.socket.domain.entity.setting.SocketClientSetting;

public class SettingResponse implements SocketMessage {
    private final SocketClientSetting setting;

    private SettingResponse(SocketClientSetting setting) {
        this.setting = setting;
    }

    public static Builder builder() {
        return new Builder();
    }

    public SocketClientSetting getSetting() {
        return setting;
    }

    public static class Builder {
        private SocketClientSetting setting;

        public Builder setting(SocketClientSetting setting) {
            this.setting = setting;
            return this;
        }

        public SettingResponse build() {
            return new SettingResponse(setting);
        }
    }
}
