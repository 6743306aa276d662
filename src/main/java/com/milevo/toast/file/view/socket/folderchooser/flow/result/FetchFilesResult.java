/*
 * Carries a finished directory listing: the client setting used, the listed path and the mapped
 * files. The processor builds it after a fetch or a make-directory, and the reducer copies all
 * three fields into the view state.
 */
package com.milevo.toast.file.view.socket.folderchooser.flow.result;

import com.milevo.toast.file.model.socket.SocketFileObject;
import com.milevo.toast.file.socket.domain.entity.setting.SocketClientSetting;
import com.milevo.toast.file.view.socket.folderchooser.flow.action.FolderChooserAction;

import java.util.List;

/**
 * Has only getters; its values come from the nested builder, whose build copies the three fields
 * into a new instance.
 */
public class FetchFilesResult implements FolderChooserAction {

    /**
     * The setting the listing was made with, either reused from the state or obtained fresh by
     * connecting.
     */
    private SocketClientSetting setting;
    /**
     * The directory that was listed; after a make-directory this is the current directory, not the
     * new folder.
     */
    private String path;
    private List<SocketFileObject> files;

    public static FetchFilesResultBuilder builder() {
        return FetchFilesResultBuilder.create();
    }

    public SocketClientSetting getSetting() {
        return setting;
    }

    public List<SocketFileObject> getFiles() {
        return files;
    }

    public String getPath() {
        return path;
    }

    public static final class FetchFilesResultBuilder {

        private SocketClientSetting setting;
        private String path;
        private List<SocketFileObject> files;

        private FetchFilesResultBuilder() {
        }

        public static FetchFilesResultBuilder create() {
            return new FetchFilesResultBuilder();
        }

        /**
         * The files list is assigned by reference, so later changes to the list passed in show
         * through this result.
         */
        public FetchFilesResult build() {
            FetchFilesResult action = new FetchFilesResult();
            action.setting = setting;
            action.files = files;
            action.path = path;
            return action;
        }

        public FetchFilesResultBuilder setSetting(SocketClientSetting setting) {
            this.setting = setting;
            return this;
        }

        public FetchFilesResultBuilder setFiles(List<SocketFileObject> files) {
            this.files = files;
            return this;
        }

        public FetchFilesResultBuilder setPath(String path) {
            this.path = path;
            return this;
        }

    }
}
