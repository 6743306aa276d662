/*
 * Requests creation of a folder at its path; the processor creates it and then relists the
 * chooser's current directory rather than the new folder. The path is set through the nested
 * builder.
 */
package com.milevo.toast.file.view.socket.folderchooser.flow.action;

public class MakeDirectoryAction implements FolderChooserAction {

    private String path;

    public static MakeDirectoryActionBuilder builder() {
        return MakeDirectoryActionBuilder.create();
    }

    public String getPath() {
        return path;
    }

    public static final class MakeDirectoryActionBuilder {

        private String path;

        private MakeDirectoryActionBuilder() {
        }

        public static MakeDirectoryActionBuilder create() {
            return new MakeDirectoryActionBuilder();
        }

        /**
         * An unset path stays null and is handed to the use case's makeDirectory as is.
         */
        public MakeDirectoryAction build() {
            MakeDirectoryAction action = new MakeDirectoryAction();
            action.path = this.path;
            return action;
        }

        public MakeDirectoryActionBuilder setPath(String path) {
            this.path = path;
            return this;
        }

    }

}
