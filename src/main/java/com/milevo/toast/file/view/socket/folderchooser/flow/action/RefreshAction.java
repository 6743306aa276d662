/*
 * Carries no data; the processor reloads whatever directory the current state holds.
 */
package com.milevo.toast.file.view.socket.folderchooser.flow.action;

public class RefreshAction implements FolderChooserAction {
}
