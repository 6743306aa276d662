/*
 * Lists the phases the folder chooser screen passes through, from initial to loaded or failed.
 */
package com.milevo.toast.file.view.socket.folderchooser.presentation.viewstate;

public enum SocketFolderChooserViewStateType {
    INITIAL,
    LOADING,
    ERROR,
    COMPLETE_FETCH_FILE_LIST,
}
