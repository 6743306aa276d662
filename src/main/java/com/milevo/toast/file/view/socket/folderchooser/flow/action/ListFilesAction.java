/*
 * Requests a listing of one directory, and the processor hands its path to the loading stream. The
 * path is set once through the nested builder and read back through getPath.
 */
package com.milevo.toast.file.view.socket.folderchooser.flow.action;

public class ListFilesAction implements FolderChooserAction {

    private String path;

    public static ListFilesActionBuilder builder() {
        return ListFilesActionBuilder.create();
    }

    public String getPath() {
        return path;
    }

    public static final class ListFilesActionBuilder {

        private String path;

        private ListFilesActionBuilder() {
        }

        public static ListFilesActionBuilder create() {
            return new ListFilesActionBuilder();
        }

        /**
         * The path stays null if setPath was never called, and that null is passed on to the
         * listing as is.
         */
        public ListFilesAction build() {
            ListFilesAction action = new ListFilesAction();
            action.path = this.path;
            return action;
        }

        public ListFilesActionBuilder setPath(String path) {
            this.path = path;
            return this;
        }

    }

}
