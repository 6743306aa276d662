/*
 * Lists the stages of the socket file list screen, from initial and loading through error to each
 * completed operation.
 */
package com.milevo.toast.file.view.socket.filelist.presentation.viewstate;

public enum SocketFileListViewStateType {

    INITIAL,
    LOADING,
    LOADING_DOWNLOAD,
    ERROR,
    COMPLETE_CONNECT,
    COMPLETE_FETCH_FILE_LIST,
    COMPLETE_MAKE_DIRECTORY,
    COMPLETE_DELETE_FILES,
    COMPLETE_DOWNLOAD_CACHE,
    COMPLETE_RENAME

}
