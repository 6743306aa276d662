/*
 * Opens the socket folder chooser in copy or move mode and, once a destination is picked, sends a
 * copy or move request for the given socket files to sourceMobius. The dismiss callback notifies
 * the activity, packs the chosen destination mobius and the file list into a
 * SocketCopyOrMoveFileRequest, and serializes it to JSON with Gson. The manager then receives it
 * with a fresh message id and the message type's enum name.
 */
package com.milevo.toast.file.view.base.dialog;

import com.google.gson.Gson;
import com.milevo.toast.file.model.socket.SocketFileObject;
import com.milevo.toast.file.socket.model.SocketCopyOrMoveFileRequest;
import com.milevo.toast.file.socket.request.SocketRequestCopyOrMoveManager;
import com.milevo.toast.file.socket.request.SocketStorageMessageType;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadConfig;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.socket.folderchooser.ui.SocketFolderChooserDialogFragment;

import java.util.List;

public class SocketFileCopyMoveHelper {

    public static void showCopyFolderChooser(BaseAppCompatActivity activity, String sourceMobius, String destination,
                         List<SocketFileObject> socketFileObjectList) {

        // Returns without showing anything when the list or the activity is null. The destination
        // argument only seeds the chooser, while the request uses the mobius the chooser reports
        // back.
        if (socketFileObjectList == null || activity == null) return;

        SocketFolderChooserDialogFragment fragment =
                SocketFolderChooserDialogFragment.newInstance(SocketFolderChooserDialogFragment.Type.COPY,
                sourceMobius, destination, socketFileObjectList);
        fragment.setOnDismissListener((String destinationMobius) -> {
            activity.onTransferRequested();
            SocketCopyOrMoveFileRequest mSocketCopyOrMoveFileRequest = new SocketCopyOrMoveFileRequest();
            mSocketCopyOrMoveFileRequest.setDestination(destinationMobius);
            mSocketCopyOrMoveFileRequest.setFileList(socketFileObjectList);
            // The type is sent as the enum's name string "COPY". The move method builds an
            // identical payload but sends "MOVE".
            SocketRequestCopyOrMoveManager.getInstance().handleRequest(RemoteMessageUpDownloadConfig.createMessageId(),
                    sourceMobius, new Gson().toJson(mSocketCopyOrMoveFileRequest),
                    SocketStorageMessageType.COPY.name());
        });
        // Both choosers are shown under the same fragment tag.
        fragment.show(activity.getSupportFragmentManager(), "BaseAppCompatDialogFragment");
    }

    public static void showMoveFolderChooser(BaseAppCompatActivity activity, String sourceMobius, String destination,
                         List<SocketFileObject> socketFileObjectList) {

        // Returns without showing the chooser when the list is null.
        if (socketFileObjectList == null) return;

        SocketFolderChooserDialogFragment fragment =
                SocketFolderChooserDialogFragment.newInstance(SocketFolderChooserDialogFragment.Type.MOVE,
                sourceMobius, destination, socketFileObjectList);
        fragment.setOnDismissListener(destinationMobius -> {
            activity.onTransferRequested();
            SocketCopyOrMoveFileRequest mSocketCopyOrMoveFileRequest = new SocketCopyOrMoveFileRequest();
            mSocketCopyOrMoveFileRequest.setDestination(destinationMobius);
            mSocketCopyOrMoveFileRequest.setFileList(socketFileObjectList);
            SocketRequestCopyOrMoveManager.getInstance().handleRequest(RemoteMessageUpDownloadConfig.createMessageId(),
                    sourceMobius, new Gson().toJson(mSocketCopyOrMoveFileRequest),
                    SocketStorageMessageType.MOVE.name());
        });
        fragment.show(activity.getSupportFragmentManager(), "BaseAppCompatDialogFragment");
    }
}
