/*
 * Holds one snapshot of the socket folder chooser screen: client setting, job type, current
 * directory, listed files, error and a state type. The fields are private and assigned only by the
 * nested Builder's build, so callers read them through getters and derive a changed state by
 * taking toBuilder, setting a few fields and building again. equals and hashCode cover all six
 * fields, so two snapshots with the same content compare equal.
 */
package com.milevo.toast.file.view.socket.folderchooser.presentation.viewstate;

import app.mvi.ViewState;

import com.milevo.toast.file.model.socket.SocketFileObject;
import com.milevo.toast.file.socket.domain.entity.setting.SocketClientSetting;
import com.milevo.toast.file.view.socket.folderchooser.ui.SocketFolderChooserDialogFragment;

import java.util.List;
import java.util.Objects;

public class SocketFolderChooserViewState implements ViewState {

    private SocketClientSetting clientSetting;
    private SocketFolderChooserViewStateType state;
    private SocketFolderChooserDialogFragment.Type jobType;
    private String directory;
    private List<SocketFileObject> fileList;
    private Throwable error;

    public static Builder builder() {
        return Builder.create();
    }

    /**
     * Requires the exact same runtime class, so a subclass instance never equals this one; the two
     * enum fields compare by identity, the rest through Objects.equals so a null field matches
     * only a null field.
     */
    @Override
    public boolean equals(Object objIn) {
        if (this == objIn) {
            return true;
        }
        if (objIn == null || SocketFolderChooserViewState.class != objIn.getClass()) {
            return false;
        }
        SocketFolderChooserViewState that = (SocketFolderChooserViewState) objIn;
        return state == that.state &&
            jobType == that.jobType &&
            Objects.equals(clientSetting, that.clientSetting) &&
            Objects.equals(directory, that.directory) &&
            Objects.equals(fileList, that.fileList) &&
            Objects.equals(error, that.error);
    }

    /**
     * Hashes the same six fields that equals compares, so equal states always give equal hash
     * codes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(state, jobType, clientSetting, directory, fileList, error);
    }

    public SocketClientSetting getClientSetting() {
        return clientSetting;
    }

    public SocketFolderChooserDialogFragment.Type getJobType() {
        return jobType;
    }

    public List<SocketFileObject> getFileList() {
        return fileList;
    }

    public Throwable getError() {
        return error;
    }

    public SocketFolderChooserViewStateType getState() {
        return state;
    }

    public String getDirectory() {
        return directory;
    }

    /**
     * Starts a builder holding every current field, error included, so fields left unset keep
     * their old values in the next state.
     */
    public Builder toBuilder() {
        return Builder.from(this);
    }

    /**
     * Its field names differ from the state's (setting, type, path, files, viewState), and from
     * and build map them one to one.
     */
    public static final class Builder {
        private SocketClientSetting setting;
        private SocketFolderChooserDialogFragment.Type type;
        private String path;
        private List<SocketFileObject> files;
        private SocketFolderChooserViewStateType viewState;
        private Throwable error;

        private Builder() {
        }

        public static Builder create() {
            return new Builder();
        }

        /**
         * Copies references only: the source state, this builder and any state it builds share the
         * same list and setting objects.
         */
        public static Builder from(SocketFolderChooserViewState source) {
            Builder builder = new Builder();
            builder.setting = source.clientSetting;
            builder.type = source.jobType;
            builder.viewState = source.state;
            builder.error = source.error;
            builder.path = source.directory;
            builder.files = source.fileList;
            return builder;
        }

        /**
         * Each call returns a new state object, so building again after more setter calls does not
         * change states built earlier.
         */
        public SocketFolderChooserViewState build() {
            SocketFolderChooserViewState state = new SocketFolderChooserViewState();
            state.clientSetting = this.setting;
            state.jobType = this.type;
            state.state = this.viewState;
            state.error = this.error;
            state.directory = this.path;
            state.fileList = this.files;
            return state;
        }

        public Builder setClientSetting(SocketClientSetting clientSetting) {
            this.setting = clientSetting;
            return this;
        }

        public Builder setJobType(SocketFolderChooserDialogFragment.Type jobType) {
            this.type = jobType;
            return this;
        }

        public Builder setFileList(List<SocketFileObject> fileList) {
            this.files = fileList;
            return this;
        }

        public Builder setState(SocketFolderChooserViewStateType state) {
            this.viewState = state;
            return this;
        }

        public Builder setDirectory(String directory) {
            this.path = directory;
            return this;
        }
    }
}
