/*
 * Provides the SMB settings dialog on top of the base socket dialog, adding a share name field and
 * binding the anonymous checkbox. isInputValid checks the form, createSetting maps it into an
 * SmbClientSetting, and fillExtraFields copies a saved setting's share name back into the form.
 */
package com.milevo.toast.file.view.socket.setting.dialog;

import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.milevo.toast.file.R;
import com.milevo.toast.file.socket.domain.entity.setting.SmbClientSetting;
import com.milevo.toast.file.socket.domain.entity.setting.SocketClientSetting;
import com.milevo.toast.file.view.MessageHelper;

public class SmbClientSettingDialogFragment extends BaseSocketClientSettingDialogFragment {
    private EditText shareNameEdit;

    @Override
    protected int getContentLayoutRes() {
        return R.layout.view_smb_client_setting;
    }

    @Override
    @NonNull
    protected SocketClientSetting createSetting(long lastConnectedTimestamp) {
        String displayName = textOf(displayNameEdit);
        String host = textOf(hostEdit);
        int port = parsePort();
        // When anonymous is checked, username and password are sent as null whatever the fields
        // hold, while the share name is always taken from its field.
        boolean isAnonymous = anonymousCheckBox.isChecked();
        String username = isAnonymous ? null : textOf(usernameEdit);
        String password = isAnonymous ? null : textOf(passwordEdit);
        String shareName = textOf(shareNameEdit);

        return SmbClientSetting.builder()
                .displayName(displayName)
                .host(host)
                .port(port)
                .isAnonymous(isAnonymous)
                .username(username)
                .password(password)
                .shareName(shareName)
                .lastConnectedTimestamp(lastConnectedTimestamp)
                .build();
    }

    @Override
    protected void setupExtraContent() {
        // Without a root view the share field stays null, which fillExtraFields guards against.
        if (rootView == null) {
            return;
        }

        shareNameEdit = rootView.findViewById(R.id.smb_share_name_edit_text);
        bindAnonymousCheckBox();
    }

    @Override
    protected boolean isInputValid() {
        String host = textOf(hostEdit);
        if (TextUtils.isEmpty(host)) {
            MessageHelper.showToastRes(R.string.message_enter_host);
            return false;
        }

        boolean isAnonymous = anonymousCheckBox.isChecked();
        String username = textOf(usernameEdit);
        String password = textOf(passwordEdit);
        // Credentials are checked only for non-anonymous access, username first, and each failure
        // shows its own toast.
        if (!isAnonymous) {
            if (TextUtils.isEmpty(username)) {
                MessageHelper.showToastRes(R.string.message_enter_username);
                return false;
            }

            if (TextUtils.isEmpty(password)) {
                MessageHelper.showToastRes(R.string.message_enter_password);
                return false;
            }
        }

        return true;
    }

    @Override
    protected void fillExtraFields(SocketClientSetting setting) {
        // Also returns early when the setting belongs to another protocol's type.
        if (shareNameEdit == null || !(setting instanceof SmbClientSetting)) {
            return;
        }

        SmbClientSetting smbClientSetting = (SmbClientSetting)setting;
        shareNameEdit.setText(smbClientSetting.getShareName());
    }
}
