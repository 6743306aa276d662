/*
 * Base for the per-protocol setting dialogs. It builds a shared frame with OK and Cancel, drops a
 * subclass layout into it, prefills fields, and on OK hands a new setting to a DismissListener.
 * create picks the subclass from the protocol type and sets the mode to EDIT when a setting is
 * given, ADD otherwise. setupDialog fixes the build order: frame, content layout, view lookup and
 * button wiring, subclass extras, then initial values. Subclasses supply the layout, validation,
 * setting construction and extra fields.
 */
package com.milevo.toast.file.view.socket.setting.dialog;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.DeviceInfo;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.socket.domain.entity.setting.SocketClientSetting;
import com.milevo.toast.file.view.base.BaseAppCompatDialogFragment;
import com.trello.rxlifecycle3.android.FragmentEvent;

public abstract class BaseSocketClientSettingDialogFragment extends BaseAppCompatDialogFragment {
    public enum Mode {
        ADD, EDIT
    }

    /**
     * A null type makes applyInitialValues skip the title and prefill, and makes parsePort fall
     * back to 0.
     */
    @Nullable
    private SocketClientSettingType type;
    /**
     * The setting being edited; null in ADD mode.
     */
    @Nullable
    private SocketClientSetting setting;
    private Mode mode = Mode.ADD;
    private DismissListener dismissListener;

    /* View */
    EditText hostEdit;
    /**
     * Assigned by bindViews from rootView. Each field stays null if the content layout lacks its
     * id; the non-private ones are package-visible.
     */
    EditText displayNameEdit;
    EditText usernameEdit;
    EditText passwordEdit;
    /**
     * Private, so outside this class the port is read only through parsePort.
     */
    private EditText portEdit;
    /**
     * Set only by bindAnonymousCheckBox. It is null when that method is not called or the layout
     * has no such box.
     */
    CheckBox anonymousCheckBox;

    private void applyInitialValues() {
        if (type == null) {
            return;
        }

        TextView dialogTitleView = rootView.findViewById(R.id.dialog_title);
        dialogTitleView.setText(type.getTitleRes());

        // Set initial values.
        if (mode == Mode.EDIT) {
            fillFields(setting);
            fillExtraFields(setting);
        } else {
            if (portEdit != null) {
                portEdit.setText(String.valueOf(type.getDefaultPort()));
            }
        }
    }

    private void bindButtons() {
        if (rootView == null) {
            return;
        }

        bindViews();
        bindButtonListeners();
    }

    private void inflateContent() {
        final @LayoutRes int contentLayout = getContentLayoutRes();
        // -1 from the subclass means there is no content, so the dialog is dismissed.
        if (rootView == null || contentLayout == -1) {
            dismissAllowingStateLoss();
            return;
        }

        ViewGroup frameLayout = rootView.findViewById(R.id.content_layout);
        if (frameLayout != null) {
            // Adds content's view into parent view.
            View.inflate(getContext(), contentLayout, frameLayout);
        }
    }

    /**
     * Runs after inflateContent, so these id lookups search the tree with the content layout
     * already inserted.
     */
    private void bindViews() {
        displayNameEdit = rootView.findViewById(R.id.display_name_edit_text);
        hostEdit = rootView.findViewById(R.id.host_edit_text);
        portEdit = rootView.findViewById(R.id.port_edit_text);
        usernameEdit = rootView.findViewById(R.id.username_edit_text);
        passwordEdit = rootView.findViewById(R.id.password_edit_text);
    }

    private void bindButtonListeners() {
        // Both fastClicks subscriptions end at DESTROY_VIEW through bindUntilEvent.
        RxViews.fastClicks((Button) rootView.findViewById(R.id.dialog_btn_ok))
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe(this::onOkClicked);
        RxViews.fastClicks((Button) rootView.findViewById(R.id.dialog_btn_cancel))
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe(this::onCancelClicked);
    }

    /**
     * Not called by this class. A call made during setupExtraContent runs before
     * applyInitialValues, so fillFields can then set the box.
     */
    void bindAnonymousCheckBox() {
        anonymousCheckBox = rootView.findViewById(R.id.anonymous_checkbox);
        if (anonymousCheckBox == null) {
            return;
        }

        anonymousCheckBox.setOnCheckedChangeListener(
                (buttonView, isChecked) -> onAnonymousChanged(buttonView, isChecked));
    }

    private void onOkClicked(View v) throws Exception {
        submit();
    }

    private void onCancelClicked(View v) throws Exception {
        dismissAllowingStateLoss();
    }

    private void onAnonymousChanged(CompoundButton buttonView, boolean isChecked) {
        if (usernameEdit == null || passwordEdit == null) {
            return;
        }

        // Checking fills the fixed anonymous username and clears the password. Unchecking clears
        // the username. Both fields are editable only while the box is unchecked.
        if (isChecked) {
            usernameEdit.setText(R.string.anonymous_username);
            passwordEdit.setText("");
        } else {
            usernameEdit.setText("");
        }

        usernameEdit.setEnabled(!isChecked);
        passwordEdit.setEnabled(!isChecked);
    }

    private void fillFields(SocketClientSetting setting) {
        // Requires the edit fields found by bindViews to be non-null; the checkbox is optional.
        if (setting == null) {
            return;
        }

        displayNameEdit.setText(setting.getDisplayName());
        hostEdit.setText(setting.getHost());
        portEdit.setText(String.valueOf(setting.getPort()));
        usernameEdit.setText(setting.getUsername());
        passwordEdit.setText(setting.getPassword());
        if (anonymousCheckBox != null) {
            anonymousCheckBox.setChecked(setting.isAnonymous());
        }
    }

    String textOf(TextView textView) {
        if (textView == null) {
            return "";
        }

        return textView.getText() != null ? textView.getText().toString().trim() : "";
    }

    int parsePort() {
        String portStr = textOf(portEdit);
        // The fallback is the type's default port, or 0 with no type. Empty text, non-digits such
        // as 21a, and digits too large for int, like 99999999999, all keep the fallback.
        int port = type == null ? 0 : type.getDefaultPort();

        if (!TextUtils.isEmpty(portStr) && TextUtils.isDigitsOnly(portStr)) {
            try {
                port = Integer.parseInt(portStr);
            } catch (NumberFormatException ignored) {
            }
        }

        return port;
    }

    private void submit() {
        // Does nothing when validation fails, leaving the dialog open.
        if (rootView == null || !isInputValid()) {
            return;
        }

        // An edit keeps the stored last-connected time; a new setting starts at the current time.
        long lastConnected = setting == null ?
                System.currentTimeMillis() : setting.getLastConnectedTimestamp();
        SocketClientSetting newSetting = createSetting(lastConnected);

        if (dismissListener != null) {
            // The listener runs before dismissal and receives the mode alongside the new setting.
            dismissListener.onComplete(mode, newSetting);
        }
        dismissAllowingStateLoss();
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onResume() {
        super.onResume();

        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Width is the screen width less twice ViewUtils.dpToPx(30): with a 1080 px screen and
            // 90 px returned for 30, that is 900. Height fills the parent.
            params.width = DeviceInfo.getScreenWidth() - ViewUtils.dpToPx(30) * 2;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    @LayoutRes
    protected abstract int getContentLayoutRes();

    @NonNull
    protected abstract SocketClientSetting createSetting(long lastConnected);

    protected abstract boolean isInputValid();

    protected abstract void fillExtraFields(SocketClientSetting setting);

    @Override
    public final void setupDialog(@NonNull Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        rootView = View.inflate(getContext(), R.layout.dialog_base_socket_client_setting, null);

        inflateContent();
        bindButtons();
        setupExtraContent();
        applyInitialValues();

        dialog.setContentView(rootView);
    }

    protected abstract void setupExtraContent();

    private void setSetting(@Nullable SocketClientSetting setting) {
        this.setting = setting;
    }

    private void setType(@Nullable SocketClientSettingType type) {
        this.type = type;
    }

    private void setMode(Mode mode) {
        this.mode = mode;
    }

    public static BaseSocketClientSettingDialogFragment create(
            @NonNull SocketClientSettingType type, @Nullable SocketClientSetting setting) {
        Mode mode = setting == null ? Mode.ADD : Mode.EDIT;

        // Each of the four SocketClientSettingType values has a case, so any non-null type sets
        // the fragment; a null type throws at the switch.
        BaseSocketClientSettingDialogFragment fragment = null;
        switch (type) {
            case FTP_FTPS:
                fragment = new FtpFtpsClientSettingDialogFragment();
                break;
            case SFTP:
                fragment = new SftpClientSettingDialogFragment();
                break;
            case SMB:
                fragment = new SmbClientSettingDialogFragment();
                break;
            case WEBDAV:
                fragment = new WebDavClientSettingDialogFragment();
                break;
        }

        if (fragment != null) {
            fragment.setType(type);
            fragment.setMode(mode);
            fragment.setSetting(setting);
            // The private setters for type, mode and setting are called from this method.
            fragment.setStyle(STYLE_NORMAL, R.style.SocketClientSettingDialog);
        }

        return fragment;
    }

    public interface DismissListener {
        void onComplete(Mode mode, SocketClientSetting newSetting);
    }
}
