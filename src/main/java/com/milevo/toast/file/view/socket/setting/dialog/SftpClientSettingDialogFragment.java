/*
 * Provides the SFTP settings dialog on top of the base socket dialog, adding a private key file
 * picked through a file chooser. A click on the key button launches the chooser with request code
 * 0. onActivityResult hands the returned Uri to handlePrivateKeyUri, which stores the Uri string
 * in privateKeyUri and shows its file name on the button. createSetting copies privateKeyUri into
 * the SftpClientSetting, and fillExtraFields restores it from a saved setting.
 */
package com.milevo.toast.file.view.socket.setting.dialog;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.socket.domain.entity.setting.SftpClientSetting;
import com.milevo.toast.file.socket.domain.entity.setting.SocketClientSetting;
import com.milevo.toast.file.view.MessageHelper;
import com.milevo.toast.file.view.base.dialog.FileChooserIntents;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.trello.rxlifecycle3.android.FragmentEvent;

public class SftpClientSettingDialogFragment extends BaseSocketClientSettingDialogFragment {
    private TextView privateKeyButton;

    /**
     * Uri string of the chosen key. It is null until a key is accepted or restored, and
     * createSetting passes it on as is.
     */
    @Nullable
    private String privateKeyUri;

    private void handlePrivateKeyUri(Uri uri) {
        if (uri == null || getContext() == null || privateKeyButton == null) {
            return;
        }

        String keyFileName;
        try {
            // file: Uris carry a real path, so the name is taken from it; other Uris are resolved
            // through the Context.
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                keyFileName = PathUtils.getFileNameFromPath(uri.getPath());
            } else {
                keyFileName = PathUtils.getFileNameFromUri(getContext(), uri);
            }
        } catch (Exception e) {
            // Any lookup failure falls through to the empty-name branch below.
            BaseLog.d("handlePrivateKeyUri", e);
            keyFileName = "";
        }

        // An unreadable name clears the button text, which makes isInputValid require a password
        // again.
        if (TextUtils.isEmpty(keyFileName)) {
            MessageHelper.showToastRes(R.string.message_private_key_file_invalid);
            privateKeyButton.setText("");
        } else {
            privateKeyUri = uri.toString();
            privateKeyButton.setText(keyFileName);
        }
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.view_sftp_client_setting;
    }

    private void onSelectKeyButtonClick(@SuppressWarnings("unused") View view) throws Exception {
        Intent intent = FileChooserIntents.createFileChooserIntent();
        // Single selection, because only one key Uri is kept.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        // Request code 0 is the value onActivityResult matches on.
        startActivityForResult(intent, 0);
    }

    @Override
    @NonNull
    protected SocketClientSetting createSetting(long lastConnectedTimestamp) {
        String displayName = textOf(displayNameEdit);
        String host = textOf(hostEdit);
        int port = parsePort();
        String username = textOf(usernameEdit);
        String password = textOf(passwordEdit);

        return SftpClientSetting.builder()
                .displayName(displayName)
                .host(host)
                .port(port)
                .username(username)
                .password(password)
                .privateKeyUri(privateKeyUri)
                .lastConnectedTimestamp(lastConnectedTimestamp)
                .build();
    }

    @Override
    protected void setupExtraContent() {
        if (rootView == null) {
            return;
        }

        privateKeyButton = rootView.findViewById(R.id.select_private_key_button);

        RxViews.fastClicks(privateKeyButton)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(v -> onSelectKeyButtonClick(v));
    }

    @Override
    protected boolean isInputValid() {
        String host = textOf(hostEdit);
        if (TextUtils.isEmpty(host)) {
            MessageHelper.showToastRes(R.string.message_enter_host);
            return false;
        }

        String username = textOf(usernameEdit);
        if (TextUtils.isEmpty(username)) {
            MessageHelper.showToastRes(R.string.message_enter_username);
            return false;
        }

        String password = textOf(passwordEdit);
        String keyFileName = textOf(privateKeyButton);
        // Either a key name on the button or a password is enough. For example, a key shown with
        // an empty password passes.
        if (TextUtils.isEmpty(keyFileName) && TextUtils.isEmpty(password)) {
            MessageHelper.showToastRes(R.string.message_enter_password);
            return false;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Null data and other request codes go to the superclass.
        if (data != null && requestCode == 0) {
            handlePrivateKeyUri(data.getData());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void fillExtraFields(SocketClientSetting setting) {
        if (!(setting instanceof SftpClientSetting) || privateKeyButton == null) {
            return;
        }

        SftpClientSetting sftpClientSetting = (SftpClientSetting)setting;
        String uri = sftpClientSetting.getPrivateKeyUri();
        // An empty saved Uri shows the optional-input hint instead of a file name.
        if (TextUtils.isEmpty(uri)) {
            privateKeyButton.setText(R.string.hint_optional_input);
        } else {
            // Restoring the field lets createSetting keep the key if the user saves without
            // picking again.
            privateKeyUri = uri;
            String fileName = PathUtils.getFileNameFromUri(getContext(), Uri.parse(uri));
            privateKeyButton.setText(fileName);
        }
    }
}
