/*
 * Carries the throwable from a failed connect, fetch or make-directory stream. The processor
 * builds it in onErrorReturn, and the reducer reacts by switching the state to ERROR.
 */
package com.milevo.toast.file.view.socket.folderchooser.flow.result;

import com.milevo.toast.file.view.socket.folderchooser.flow.action.FolderChooserAction;

public class ErrorResult implements FolderChooserAction {

    /**
     * No getter exists, so the reducer acts only on the type of this object and never on the
     * throwable.
     */
    private Throwable error;

    public static ErrorResultBuilder builder() {
        return ErrorResultBuilder.create();
    }

    public static final class ErrorResultBuilder {

        private Throwable error;

        private ErrorResultBuilder() {
        }

        public static ErrorResultBuilder create() {
            return new ErrorResultBuilder();
        }

        public ErrorResult build() {
            ErrorResult action = new ErrorResult();
            action.error = this.error;
            return action;
        }

        public ErrorResultBuilder setError(Throwable error) {
            this.error = error;
            return this;
        }

    }

}
