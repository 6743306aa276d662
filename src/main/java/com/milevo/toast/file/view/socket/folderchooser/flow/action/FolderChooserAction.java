/*
 * Shared marker type for user actions and processor results, so a single stream can carry both.
 */
package com.milevo.toast.file.view.socket.folderchooser.flow.action;

import app.mvi.MviAction;

public interface FolderChooserAction extends MviAction {
}
