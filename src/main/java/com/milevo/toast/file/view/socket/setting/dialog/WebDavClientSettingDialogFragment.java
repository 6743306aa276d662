/*
 * Provides the WebDAV settings dialog on top of the base socket dialog, adding an HTTP/HTTPS
 * choice. createSetting turns the checked radio into the protocol string "http" or "https", and
 * fillExtraFields maps a saved protocol string back onto the two radios. Unlike the FTP and SMB
 * dialogs there is no anonymous option, so username and password are always required.
 */
package com.milevo.toast.file.view.socket.setting.dialog;

import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import com.milevo.toast.file.R;
import com.milevo.toast.file.socket.domain.entity.setting.SocketClientSetting;
import com.milevo.toast.file.socket.domain.entity.setting.WebDavClientSetting;
import com.milevo.toast.file.view.MessageHelper;

public class WebDavClientSettingDialogFragment extends BaseSocketClientSettingDialogFragment {
    private RadioGroup protocolRadioGroup;
    private RadioButton httpRadioButton;
    private RadioButton httpsRadioButton;

    @Override
    protected int getContentLayoutRes() {
        return R.layout.view_webdav_client_setting;
    }

    @Override
    @NonNull
    protected SocketClientSetting createSetting(long lastConnectedTimestamp) {
        String host = textOf(hostEdit);
        int port = parsePort();
        // Only the HTTP radio yields "http"; any other id, including -1 when none is checked,
        // yields "https".
        String protocol =
                protocolRadioGroup.getCheckedRadioButtonId() == R.id.http_radio_button ? "http" : "https";

        String username = textOf(usernameEdit);
        String password = textOf(passwordEdit);

        return WebDavClientSetting.builder()
                .displayName(textOf(displayNameEdit))
                .host(host)
                .port(port)
                .username(username)
                .password(password)
                .httpProtocol(protocol)
                .lastConnectedTimestamp(lastConnectedTimestamp)
                .build();
    }

    @Override
    protected void setupExtraContent() {
        if (rootView == null) {
            return;
        }

        protocolRadioGroup = rootView.findViewById(R.id.protocol_radio_group);
        httpRadioButton = rootView.findViewById(R.id.http_radio_button);
        httpsRadioButton = rootView.findViewById(R.id.https_radio_button);
    }

    @Override
    protected boolean isInputValid() {
        String host = textOf(hostEdit);
        if (TextUtils.isEmpty(host)) {
            MessageHelper.showToastRes(R.string.message_enter_host);
            return false;
        }

        String username = textOf(usernameEdit);
        String password = textOf(passwordEdit);
        // Both credentials are required. The username is checked first, so only its toast shows
        // when both fields are empty.
        if (TextUtils.isEmpty(username)) {
            MessageHelper.showToastRes(R.string.message_enter_username);
            return false;
        }

        if (TextUtils.isEmpty(password)) {
            MessageHelper.showToastRes(R.string.message_enter_password);
            return false;
        }

        return true;
    }

    @Override
    protected void fillExtraFields(SocketClientSetting setting) {
        if (!(setting instanceof WebDavClientSetting)) {
            return;
        }

        WebDavClientSetting webDavClientSetting = (WebDavClientSetting)setting;
        // The match ignores case, so "HTTP" also checks the HTTP radio, while null or any other
        // value checks HTTPS.
        boolean isHttp = ("http".equalsIgnoreCase(webDavClientSetting.getHttpProtocol()));
        // Setting both radios keeps the group's single selection in line with the saved value.
        httpRadioButton.setChecked(isHttp);
        httpsRadioButton.setChecked(!isHttp);
    }
}
