/*
 * State of the socket settings screen, emitted by the reducer and rendered by the fragment. The
 * type decides which other fields matter: settings for the fetch and delete results, setting for
 * the add result, and error for ERROR. States are built only through the Builder or copied with
 * toBuilder, with fields copied by reference. Equality covers all four fields.
 */
package com.milevo.toast.file.view.socket.setting;

import app.mvi.ViewState;

import com.milevo.toast.file.socket.domain.entity.setting.SocketClientSetting;

import java.util.List;
import java.util.Objects;

class SocketClientSettingViewState implements ViewState {

    /**
     * INITIAL is the state before the first fetch. The fragment renders no change for it.
     */
    enum Type {
        INITIAL,
        LOADING,
        COMPLETED_FETCH,
        COMPLETED_ADD,
        COMPLETED_DELETE,
        ERROR
    }

    private Type type;
    private SocketClientSetting setting;
    /**
     * The list the fragment shows and indexes by row position for menu actions. It is null until a
     * fetch result provides it.
     */
    private List<SocketClientSetting> settings;
    private Throwable error;

    public static Builder newBuilder() {
        return Builder.create();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Requires the exact same class, so subclasses never compare equal.
        if (o == null || SocketClientSettingViewState.class != o.getClass()) {
            return false;
        }

        SocketClientSettingViewState that = (SocketClientSettingViewState) o;

        return type == that.type &&
                Objects.equals(settings, that.settings) &&
                Objects.equals(setting, that.setting) &&
                Objects.equals(error, that.error);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, settings, setting, error);
    }

    public SocketClientSetting getSetting() {
        return setting;
    }

    public List<SocketClientSetting> getSettings() {
        return settings;
    }

    public Throwable getError() {
        return error;
    }

    public Type getType() {
        return type;
    }

    public Builder toBuilder() {
        return Builder.copyOf(this);
    }

    public static final class Builder {
        private Type type;
        private SocketClientSetting setting;
        private List<SocketClientSetting> settings;
        private Throwable error;

        private Builder() {
        }

        public static Builder create() {
            return new Builder();
        }

        /**
         * Starts from the source's four fields, so a reducer can change only what an action
         * affects.
         */
        public static Builder copyOf(SocketClientSettingViewState source) {
            Builder builder = new Builder();
            builder.type = source.type;
            builder.settings = source.settings;
            builder.setting = source.setting;
            builder.error = source.error;
            return builder;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setSetting(SocketClientSetting setting) {
            this.setting = setting;
            return this;
        }

        /**
         * Fields that were never set stay null.
         */
        public SocketClientSettingViewState build() {
            SocketClientSettingViewState viewState = new SocketClientSettingViewState();
            viewState.type = type;
            viewState.settings = settings;
            viewState.setting = setting;
            viewState.error = error;
            return viewState;
        }

        public Builder setSettings(List<SocketClientSetting> settings) {
            this.settings = settings;
            return this;
        }

        public Builder setError(Throwable error) {
            this.error = error;
            return this;
        }
    }
}
