/*
 * Empty marker the processor emits before each operation; the reducer maps it to the LOADING
 * state.
 */
package com.milevo.toast.file.view.socket.folderchooser.flow.result;

import com.milevo.toast.file.view.socket.folderchooser.flow.action.FolderChooserAction;

public class LoadingResult implements FolderChooserAction {
}
