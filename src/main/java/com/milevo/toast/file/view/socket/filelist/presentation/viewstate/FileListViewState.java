/*
 * Holds one snapshot of the socket file list screen: the connection setting, current path and
 * name, listed files, title, file count, a progress pair, an error, and a type tag from
 * SocketFileListViewStateType. The fields have no setters, so values are filled in through the
 * nested builder, which copies them into a fresh object. toBuilder seeds a builder from an
 * existing state, so a new state can change a few fields and keep the rest.
 */
package com.milevo.toast.file.view.socket.filelist.presentation.viewstate;

import app.mvi.ViewState;

import com.milevo.toast.file.model.socket.SocketFileObject;
import com.milevo.toast.file.socket.domain.entity.setting.SocketClientSetting;
import com.milevo.toast.file.view.socket.pair.StringPair;

import java.util.List;
import java.util.Objects;

/**
 * No constructor is declared, so the implicit public one gives a state with every reference field
 * null and fileCount 0; the builder is the only way to fill fields.
 */
public class FileListViewState implements ViewState {

    /**
     * Type tag a view can switch on; it stays null unless setType was called on the builder.
     */
    private SocketFileListViewStateType type;
    private SocketClientSetting setting;
    private String path;
    private String name;
    private List<SocketFileObject> files;
    private String title;
    /**
     * Stored independently of files; nothing here derives it from the list size, and it defaults
     * to 0 when not set.
     */
    private int fileCount;
    private StringPair progress;
    private Throwable error;

    public static FileListViewStateBuilder builder() {
        return FileListViewStateBuilder.create();
    }

    public SocketFileListViewStateType getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns a builder preloaded with all nine fields, so one setter call plus build() yields a
     * copy that differs in just that field; the files list and other objects are shared by
     * reference, not copied.
     */
    public FileListViewStateBuilder toBuilder() {
        return FileListViewStateBuilder.from(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class comparison, so an instance of a subclass never equals a FileListViewState.
        if (o == null || FileListViewState.class != o.getClass()) {
            return false;
        }

        FileListViewState that = (FileListViewState) o;

        // fileCount and type are compared with ==, which is enough for an int and an enum
        // constant; the rest use Objects.equals, so two nulls match and the files lists compare
        // element by element.
        return fileCount == that.fileCount
                && type == that.type
                && Objects.equals(setting, that.setting)
                && Objects.equals(path, that.path)
                && Objects.equals(name, that.name)
                && Objects.equals(files, that.files)
                && Objects.equals(title, that.title)
                && Objects.equals(progress, that.progress)
                && Objects.equals(error, that.error);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, so equal states get equal hash codes.
        return Objects.hash(type, setting, path, name, files, title, fileCount, progress, error);
    }

    public String getTitle() {
        return title;
    }

    public SocketClientSetting getSetting() {
        return setting;
    }

    public int getFileCount() {
        return fileCount;
    }

    public String getName() {
        return name;
    }

    public StringPair getProgress() {
        return progress;
    }

    public List<SocketFileObject> getFiles() {
        return files;
    }

    public Throwable getError() {
        return error;
    }

    /**
     * Mutable staging object whose setters return this for chaining; build() can be called
     * repeatedly, and each call gives a new state with the values held at that moment.
     */
    public static final class FileListViewStateBuilder {

        private SocketFileListViewStateType type;
        private SocketClientSetting setting;
        private String path;
        private String name;
        private List<SocketFileObject> files;
        private String title;
        private int fileCount;
        private StringPair progress;
        private Throwable error;

        private FileListViewStateBuilder() {
        }

        public static FileListViewStateBuilder create() {
            return new FileListViewStateBuilder();
        }

        /**
         * Copies all nine fields from source, which must be non-null or the first field read
         * throws NullPointerException.
         */
        public static FileListViewStateBuilder from(FileListViewState source) {
            FileListViewStateBuilder builder = new FileListViewStateBuilder();
            builder.title = source.title;
            builder.name = source.name;
            builder.path = source.path;
            builder.setting = source.setting;
            builder.files = source.files;
            builder.type = source.type;
            builder.fileCount = source.fileCount;
            builder.progress = source.progress;
            builder.error = source.error;
            return builder;
        }

        /**
         * Writes the state's private fields directly, since the state has no setters; nothing is
         * validated, so unset fields stay null and fileCount 0.
         */
        public FileListViewState build() {
            FileListViewState state = new FileListViewState();
            state.title = this.title;
            state.name = this.name;
            state.path = this.path;
            state.setting = this.setting;
            state.files = this.files;
            state.type = this.type;
            state.fileCount = this.fileCount;
            state.progress = this.progress;
            state.error = this.error;
            return state;
        }

        public FileListViewStateBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public FileListViewStateBuilder setSetting(SocketClientSetting setting) {
            this.setting = setting;
            return this;
        }

        public FileListViewStateBuilder setFileCount(int fileCount) {
            this.fileCount = fileCount;
            return this;
        }

        public FileListViewStateBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public FileListViewStateBuilder setProgress(StringPair progress) {
            this.progress = progress;
            return this;
        }

        public FileListViewStateBuilder setFiles(List<SocketFileObject> files) {
            this.files = files;
            return this;
        }

        public FileListViewStateBuilder setError(Throwable error) {
            this.error = error;
            return this;
        }

        public FileListViewStateBuilder setType(SocketFileListViewStateType type) {
            this.type = type;
            return this;
        }

        public FileListViewStateBuilder setPath(String path) {
            this.path = path;
            return this;
        }
    }

}
