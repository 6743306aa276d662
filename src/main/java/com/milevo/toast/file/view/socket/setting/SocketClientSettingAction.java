/*
 * Describes one user or result event for the socket settings screen, sent to the reducer through
 * dispatch. Instances are made only through the Builder, either fresh or by copying an existing
 * action with toBuilder, and each field is copied by reference. Value equality over all five
 * fields lets two actions with the same content compare equal.
 */
package com.milevo.toast.file.view.socket.setting;

import app.mvi.MviAction;

import com.milevo.toast.file.socket.domain.entity.setting.SocketClientSetting;

import java.util.List;
import java.util.Objects;

class SocketClientSettingAction implements MviAction {

    /**
     * Most requests have a FINISH_ counterpart for the completed step. EDIT_SETTING has none, and
     * LOADING and ERROR report progress or failure.
     */
    enum Type {
        FETCH_LIST,
        FINISH_FETCH_LIST,

        ADD_SETTING,
        FINISH_ADD_SETTING,

        EDIT_SETTING,

        DELETE_SETTING,
        FINISH_DELETE_SETTING,

        LOADING,
        ERROR
    }

    private Type type;
    /**
     * The single setting that is being added, edited or deleted.
     */
    private SocketClientSetting setting;
    /**
     * The full list for the FETCH_LIST results; the list object is shared, not copied, by the
     * builder.
     */
    private List<SocketClientSetting> settings;

    /**
     * For ADD_SETTING and EDIT_SETTING the fragment puts the id of the original setting here, or
     * an empty string when adding.
     */
    private String message;

    private Throwable error;

    public static Builder newBuilder() {
        return Builder.create();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Compares the exact classes, so a subclass instance never equals this class.
        if (o == null || SocketClientSettingAction.class != o.getClass()) {
            return false;
        }

        SocketClientSettingAction that = (SocketClientSettingAction) o;

        return type == that.type &&
                Objects.equals(settings, that.settings) &&
                Objects.equals(setting, that.setting) &&
                Objects.equals(message, that.message) &&
                Objects.equals(error, that.error);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, settings, setting, message, error);
    }

    public Type getType() {
        return this.type;
    }

    public SocketClientSetting getSetting() {
        return setting;
    }

    public List<SocketClientSetting> getSettings() {
        return this.settings;
    }

    public String getMessage() {
        return this.message;
    }

    public Throwable getError() {
        return this.error;
    }

    public Builder toBuilder() {
        return Builder.copyOf(this);
    }

    public static final class Builder {

        private Type type;
        private SocketClientSetting setting;
        private List<SocketClientSetting> settings;

        private String message;

        private Throwable error;

        private Builder() {
        }

        public static Builder create() {
            return new Builder();
        }

        /**
         * Copies every field, so a caller can change one field of an existing action and keep the
         * rest. For example, toBuilder().setType(ERROR).setError(e) keeps the same setting and
         * message.
         */
        public static Builder copyOf(SocketClientSettingAction source) {
            Builder builder = new Builder();
            builder.setting = source.setting;
            builder.type = source.type;
            builder.error = source.error;
            builder.settings = source.settings;
            builder.message = source.message;
            return builder;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        /**
         * Any field that was never set stays null in the built action.
         */
        public SocketClientSettingAction build() {
            SocketClientSettingAction action = new SocketClientSettingAction();
            action.setting = setting;
            action.type = type;
            action.error = this.error;
            action.settings = settings;
            action.message = message;
            return action;
        }

        public Builder setSetting(SocketClientSetting setting) {
            this.setting = setting;
            return this;
        }

        public Builder setSettings(List<SocketClientSetting> settings) {
            this.settings = settings;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setError(Throwable error) {
            this.error = error;
            return this;
        }
    }
}
