/*
 * Confirm-dialog callback shown after a device rename hits a name conflict. OK calls renameDevice
 * again with the server's recommended name, using the arguments stored in the RenameErrorListener
 * that created it. Cancel shows the rename-cancelled toast.
 */
package com.milevo.toast.file.view.base.dialog;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.ToastHelper;

class RenameConfirmListener implements CommonDialogFragment.OnClickListener {
    final RenameErrorListener owner;
    final String recommendedName;

    RenameConfirmListener(RenameErrorListener owner, String recommendedName) {
        this.owner = owner;
        this.recommendedName = recommendedName;
    }

    @Override
    public void onConfirm(boolean cancel) {
        // When the recommendation equals oldName, confirming sends nothing and shows no toast.
        if (!recommendedName.equals(owner.oldName)) {
            DeviceActions.renameDevice(owner.manager,
                    owner.activity,
                    owner.deviceId,
                    recommendedName,
                    owner.oldName,
                    owner.extra,
                    owner.tag);
        }
    }

    @Override
    public void onDismiss(boolean cancel) {
        ToastHelper.showToast(owner.activity.getString(R.string.message_cancel_rename));
    }
}
