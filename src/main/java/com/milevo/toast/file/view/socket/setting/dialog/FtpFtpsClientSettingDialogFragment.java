/*
 * Builds the FTP/FTPS form of the socket client settings dialog by filling in the base dialog's
 * hooks. It supplies its own layout and looks up the protocol radios, the mode checkboxes and the
 * encoding button. It then validates the input, turns the form into an FtpClientSetting, and fills
 * the form back in from a saved one. The encoding button opens a popup list that is built on first
 * use; the chosen entry becomes the button text, which getEncodingOrNull reads later. The protocol
 * group's listener shows the explicit-mode checkbox only while FTPS is checked.
 */
package com.milevo.toast.file.view.socket.setting.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.ListPopupWindow;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.socket.SocketStorageType;
import com.milevo.toast.file.socket.domain.entity.setting.FtpClientSetting;
import com.milevo.toast.file.socket.domain.entity.setting.SocketClientSetting;
import com.milevo.toast.file.view.MessageHelper;
import com.trello.rxlifecycle3.android.FragmentEvent;

public class FtpFtpsClientSettingDialogFragment extends BaseSocketClientSettingDialogFragment {
    private RadioGroup protocolRadioGroup;
    private RadioButton ftpRadioButton;
    private RadioButton ftpsRadioButton;
    private CheckBox passiveModeCheckBox;
    private CheckBox explicitModeCheckBox;
    private TextView encodingButton;

    /**
     * Created on the first encoding click and reused for later clicks. It stays null if no Context
     * was available at that time.
     */
    private ListPopupWindow encodingPopup;

    /**
     * The subscription is disposed when the fragment view is destroyed, so a recreated view needs
     * setupExtraContent to bind it again.
     */
    private void bindEncodingClick() {
        RxViews.fastClicks(encodingButton)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(v -> onEncodingButtonClick(v));
    }

    private void bindProtocolListener() {
        protocolRadioGroup.setOnCheckedChangeListener((group, checkedId) -> onProtocolChanged(group, checkedId));
    }

    /**
     * Returns null for empty text or for the auto label, matched ignoring case. For example, a
     * button showing the auto label yields null, so createSetting stores no encoding, while a
     * chosen array entry is returned exactly as shown.
     */
    private String getEncodingOrNull() {
        if (encodingButton == null || TextUtils.isEmpty(encodingButton.getText())) {
            return null;
        }

        String selectedEncoding = textOf(encodingButton);
        if (getString(R.string.label_auto).equalsIgnoreCase(selectedEncoding)) {
            return null;
        }

        return selectedEncoding;
    }

    /**
     * Any id other than the FTP radio, including -1 when nothing is checked, maps to FTPS.
     */
    private SocketStorageType getStorageType() {
        int checkedRadioButtonId = protocolRadioGroup.getCheckedRadioButtonId();
        if (checkedRadioButtonId == R.id.ftp_radio_button) {
            return SocketStorageType.FTP;
        } else {
            return SocketStorageType.FTPS;
        }
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.view_ftp_ftps_client_setting;
    }

    // click listeners

    private void onEncodingButtonClick(@SuppressWarnings("unused") View view) throws Exception {
        createEncodingPopup();

        // Covers two cases: a null Context, which leaves the popup uncreated, and a repeated click
        // while the popup is already open.
        if (encodingPopup != null && !encodingPopup.isShowing()) {
            encodingPopup.show();
        }
    }

    /**
     * Programmatic checks of the radios, as in fillExtraFields, also reach this listener once it
     * is bound, so a restored FTPS setting shows the checkbox.
     */
    private void onProtocolChanged(@SuppressWarnings("unused") RadioGroup group, int checkedId) {
        if (checkedId == R.id.ftps_radio_button) {
            explicitModeCheckBox.setVisibility(View.VISIBLE);
        } else {
            explicitModeCheckBox.setVisibility(View.GONE);
        }
    }

    private void onEncodingItemSelected(String[] encodingArray, @SuppressWarnings("unused") AdapterView adapterView,
            @SuppressWarnings("unused") View view, int position, @SuppressWarnings("unused") long id) {

        if (encodingButton != null && encodingPopup != null) {
            // position indexes the same array that was handed to the adapter, so the shown text
            // matches the clicked row.
            encodingButton.setText(encodingArray[position]);
            encodingPopup.dismiss();
        }
    }

    // end of click listeners

    private void createEncodingPopup() {
        Context context = getContext();

        // The early return keeps one popup per fragment, and the array and the item listener are
        // captured only on this first build.
        if (context == null || encodingPopup != null) {
            return;
        }

        Resources res = context.getResources();
        String[] encodingArray = res.getStringArray(R.array.ftp_encoding_array);

        encodingPopup = new ListPopupWindow(context);
        encodingPopup.setAdapter(new ArrayAdapter<>(context, R.layout.menu_item_textview, encodingArray));
        encodingPopup.setAnchorView(encodingButton);
        encodingPopup.setOnItemClickListener((p, v, pos, id) -> onEncodingItemSelected(encodingArray, p, v, pos, id));
    }

    @Override
    @NonNull
    protected SocketClientSetting createSetting(long lastConnectedTimestamp) {
        String displayName = textOf(displayNameEdit);
        String host = textOf(hostEdit);
        int port = parsePort();
        boolean isAnonymous = anonymousCheckBox.isChecked();
        // In anonymous mode the credentials are sent as null, even if the fields still hold text.
        String username = isAnonymous ? null : textOf(usernameEdit);
        String password = isAnonymous ? null : textOf(passwordEdit);
        String encoding = getEncodingOrNull();

        // The checkboxes are stored inverted: a checked passive box means isActiveMode false, and
        // a checked explicit box means isImplicitMode false. The explicit value is stored even
        // when FTP is chosen and the box is hidden.
        return FtpClientSetting.builder()
                .displayName(displayName)
                .host(host)
                .port(port)
                .isAnonymous(isAnonymous)
                .username(username)
                .password(password)
                .isActiveMode(!passiveModeCheckBox.isChecked())
                .isImplicitMode(!explicitModeCheckBox.isChecked())
                .encoding(encoding)
                .isFtps(getStorageType() == SocketStorageType.FTPS)
                .lastConnectedTimestamp(lastConnectedTimestamp)
                .build();
    }

    @Override
    protected void setupExtraContent() {
        if (rootView == null) {
            return;
        }

        protocolRadioGroup = rootView.findViewById(R.id.protocol_radio_group);
        ftpRadioButton = rootView.findViewById(R.id.ftp_radio_button);
        ftpsRadioButton = rootView.findViewById(R.id.ftps_radio_button);
        passiveModeCheckBox = rootView.findViewById(R.id.passive_mode_checkbox);
        explicitModeCheckBox = rootView.findViewById(R.id.explicit_mode_checkbox);
        encodingButton = rootView.findViewById(R.id.encoding_button);

        bindAnonymousCheckBox();
        bindProtocolListener();
        bindEncodingClick();
    }

    @Override
    protected boolean isInputValid() {
        String host = textOf(hostEdit);
        // Validation stops at the first problem and shows a single toast. Credentials are required
        // only when anonymous is unchecked.
        if (TextUtils.isEmpty(host)) {
            MessageHelper.showToastRes(R.string.message_enter_host);
            return false;
        }

        boolean isAnonymous = anonymousCheckBox.isChecked();
        String username = textOf(usernameEdit);
        String password = textOf(passwordEdit);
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
        if (!(setting instanceof FtpClientSetting)) {
            return;
        }

        FtpClientSetting ftp = (FtpClientSetting)setting;

        // Setting both radios explicitly keeps the group consistent whichever protocol was saved.
        boolean isFtp = ftp.getStorageType() == SocketStorageType.FTP;
        ftpRadioButton.setChecked(isFtp);
        ftpsRadioButton.setChecked(!isFtp);

        // The inverse of createSetting: isActiveMode true leaves passive unchecked, and
        // isImplicitMode true leaves explicit unchecked.
        passiveModeCheckBox.setChecked(!ftp.isActiveMode());
        explicitModeCheckBox.setChecked(!ftp.isImplicitMode());

        String encoding = ftp.getEncoding();
        // An empty or null saved encoding shows the auto label, which getEncodingOrNull reads back
        // as null.
        if (TextUtils.isEmpty(encoding)) {
            encodingButton.setText(R.string.label_auto);
        } else {
            encodingButton.setText(encoding);
        }
    }
}
