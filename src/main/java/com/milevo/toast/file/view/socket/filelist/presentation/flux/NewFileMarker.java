/*
 * Passes each file through as it is, except that a file whose filepath equals the stored path gets
 * its isNew flag set on that same object.
 */
package com.milevo.toast.file.view.socket.filelist.presentation.flux;

import com.milevo.toast.file.model.socket.SocketFileObject;

public final class NewFileMarker implements io.reactivex.functions.Function<SocketFileObject, SocketFileObject> {
    public final String path;

    public NewFileMarker(String path) {
        this.path = path;
    }

    @Override
    public final SocketFileObject apply(SocketFileObject file) throws Exception {
        String path = this.path;

        // Files that don't match keep their current flag; it is never cleared here.
        if (file.getFilepath().equals(path)) {
            file.setIsNew(true);
        }

        return file;
    }
}
