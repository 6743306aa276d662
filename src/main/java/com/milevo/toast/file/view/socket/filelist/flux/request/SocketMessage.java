package com.milevo.toast.file.view.socket.filelist.flux.request;

import app.mvi.MviAction;

/**
 * An action or result of the network storage file list (see SocketFileListMiddleware).
 */
public interface SocketMessage extends MviAction {
}
