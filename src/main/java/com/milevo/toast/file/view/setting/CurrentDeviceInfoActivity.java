/*
 * Settings screen for the current device: its name, storage use, offline download folder, network
 * use, image quality, hidden files and auto-upload options. Switches are seeded from
 * AppPreferences and write back to it in their listeners; some changes also notify the network
 * refresher or the auto-upload manager. Auto-upload detail cells show only for a non-guest with
 * the switch on. The auto-upload view model's summary LiveData fills the folder label, reloaded on
 * resume and on folder-update events. onCreate binds the layout and runs init once; onResume
 * refreshes the name, quality and auto-upload text.
 */
package com.milevo.toast.file.view.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.OnClick;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.AppRefresher;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsEventType;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsLogger;
import com.milevo.toast.file.common.util.StorageSizes;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonRadioDialogFragment;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.Device;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.Status;
import com.milevo.toast.file.repository.autoupload.AutoUploadCandidateRepository;
import com.milevo.toast.file.updownload.autoupload.AutoUploadConfig;
import com.milevo.toast.file.updownload.autoupload.AutoUploadManager;
import com.milevo.toast.file.updownload.event.autoupload.AutoUploadFolderUpdateEvent;
import com.milevo.toast.file.view.MessageHelper;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.dialog.DialogShower;
import com.milevo.toast.file.view.local.folderchooser.DeviceFolderChooserDialogFragment;
import com.milevo.toast.file.view.main.ContentMainFragmentType;
import com.milevo.toast.file.view.setting.autoupload.AutoUploadSettingViewModel;
import com.milevo.toast.file.view.setting.autoupload.AutoUploadSettingViewModelFactory;
import com.milevo.toast.file.view.setting.permission.PermissionType;
import com.milevo.toast.file.view.setting.permission.checker.ExternalStorageChecker;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CurrentDeviceInfoActivity extends BaseAppCompatActivity {

    @BindView(R.id.setting_item_name)
    TextView mDeviceNameTextView;

    @BindView(R.id.setting_item_info)
    TextView mDeviceStorageTextView;

    @BindView(R.id.download_folder_path_textview)
    TextView mDownloadFolderPathTextView;

    @BindView(R.id.setting_item_file_quality_text)
    TextView mFileQualityTextView;

    @BindView(R.id.setting_item_network_switch)
    SwitchCompat mNetworkSwitch;

    @BindView(R.id.auto_upload_switch)
    SwitchCompat autoUploadSwitchCompat;

    @BindView(R.id.setting_item_hidden_file_switch)
    SwitchCompat hiddenFileSwitch;

    @BindView(R.id.setting_cell_network)
    RelativeLayout networkSwitchLayout;

    @BindView(R.id.setting_cell_file_quality)
    RelativeLayout fileQualityLayout;

    @BindView(R.id.setting_cell_auto_upload)
    RelativeLayout autoUploadLayout;

    @BindView(R.id.setting_header_auto_upload)
    TextView autoUploadHeaderTextView;

    @BindView(R.id.setting_cell_auto_upload_network)
    View autoUploadNetworkSettingCell;

    @BindView(R.id.setting_auto_upload_network_textview)
    TextView autoUploadNetworkTextView;

    @BindView(R.id.setting_cell_auto_upload_folder)
    View autoUploadFolderSettingCell;

    @BindView(R.id.setting_auto_upload_folder_textview)
    TextView autoUploadFolderTextView;

    @BindView(R.id.setting_cell_auto_upload_media_type)
    View autoUploadMediaTypeSettingCell;

    @BindView(R.id.setting_item_auto_upload_meida_type_textview)
    TextView autoUploadMediaTypeTextView;

    private AutoUploadSettingViewModel autoUploadViewModel;
    /**
     * Set once in init from the preview-login state; guests see fewer settings and are sent to
     * login from the device cell.
     */
    private boolean isGuest;

    private void onNetworkSwitchChanged(CompoundButton view, boolean isChecked) {
        // The switch means cellular use allowed, so Wi-Fi-only is stored as its opposite, and the
        // refresher is told at once.
        AppPreferences.setWifiOnly(!isChecked);
        AppRefresher.notifyNetworkChanged();

        // The usage notice appears only when cellular use is turned on.
        if (view.isChecked()) {
            showConfirmDialogFull(getString(R.string.label_network_usage_title),
                    getString(R.string.message_network_usage), null,
                    getString(R.string.btn_ok), false, false, null, null);
        }
    }

    private void onAutoUploadSwitchChanged(CompoundButton view, boolean isChecked) {
        AppPreferences.setCanAutoUpload(isChecked);
        if (isChecked) {
            // -1 marks that no auto-upload time was ever stored; it must be read before the
            // timestamp is overwritten below, or every enable would look like a later one.
            boolean isFirstAutoUpload = AppPreferences.getLastModifiedFromAutoUpload() == -1L;
            showConfirmDialogFull(getString(R.string.setting_auto_upload_title),
                    getString(R.string.message_auto_upload_enabled), null,
                    getString(R.string.btn_ok), false, false, null, null);
            // The current time becomes the stored auto-upload timestamp.
            AppPreferences.setLastModifiedFromAutoUpload(System.currentTimeMillis());
            updateAutoUploadMediaTypeText();
            updateAutoUploadNetworkText();
            autoUploadViewModel.fetchFolders(getApplicationContext(), false, isFirstAutoUpload);
            FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.ENABLE_AUTO_UPLOAD);
        } else {
            // Turning auto upload off cancels every upload the manager has queued.
            AutoUploadManager.getInstance().postCancelAllUploads();
        }
        // Runs on both branches so the detail cells follow the switch.
        updateAutoUploadSettingsVisibility();
    }

    private void onOfflineFolderSelected(String folderPath) {
        // The chosen path is converted to a local path before the existence check. A missing
        // folder leaves the old download path and shows a toast; the label is refreshed either
        // way.
        folderPath = RemoteConfig.toLocalPath(folderPath);
        if (DocumentFileHelper.exists(getApplicationContext(), folderPath)) {
            AppSession.setDownloadPath(folderPath);
        } else {
            MessageHelper.showToastRes(R.string.not_exist_local_file_message);
        }
        updateDownloadFolderPath();
    }

    private void updateStorageInfo() {
        long storageTotalSize = StorageSizes.getExternalTotalSize(getApplicationContext());
        // Used space is total minus available, shown as a ratio of the total.
        long storageUsedSize = storageTotalSize - StorageSizes.getExternalAvailableSize(getApplicationContext());
        int memoryColor = getResources().getColor(R.color.aos_memory);
        mDeviceStorageTextView.setText(MessageHelper.formatSizeRatio(storageUsedSize, storageTotalSize, memoryColor));
    }

    private void refreshAutoUploadState() {
        // Nothing is loaded while auto upload is off, so the hidden cells keep their last text.
        if (!AppPreferences.isCanAutoUpload())
            return;
        updateAutoUploadMediaTypeText();
        updateAutoUploadNetworkText();
        autoUploadViewModel.loadSummary();
    }

    private void updateAutoUploadNetworkText() {
        boolean isWifiOnly = AppPreferences.isWifiOnlyAutoUpload();
        autoUploadNetworkTextView.setText(
                isWifiOnly? R.string.setting_auto_upload_wifi_only : R.string.setting_auto_upload_wifi_cellular);
    }

    /**
     * update MyDevice
     */
    private void updateDeviceName() {
        String myDeviceName = DriveDeviceState.getInstance().getMyDeviceName();
        mDeviceNameTextView.setText(myDeviceName);
    }

    private void updateFileQualityText() {
        boolean isOriginal = AppPreferences.isImageOriginalUpload();
        mFileQualityTextView.setText(isOriginal? R.string.label_quality_original : R.string.label_quality_optimized);
    }

    private void updateAutoUploadMediaTypeText() {
        String autoUploadMediaType = getString(AutoUploadConfig.getMediaType().getStringRes());
        autoUploadMediaTypeTextView.setText(autoUploadMediaType);
    }

    private void updateAutoUploadSettingsVisibility() {
        // Guests never see the detail cells, whatever the switch says.
        boolean visible = isGuest ? false : autoUploadSwitchCompat.isChecked();
        ViewUtils.setVisible(autoUploadNetworkSettingCell, visible);
        ViewUtils.setVisible(autoUploadMediaTypeSettingCell, visible);
        ViewUtils.setVisible(autoUploadFolderSettingCell, visible);
    }

    private void setupViewModel() {
        autoUploadViewModel = new ViewModelProvider(this,
                new AutoUploadSettingViewModelFactory(AutoUploadCandidateRepository.getInstance()))
                .get(AutoUploadSettingViewModel.class);
        // Observed with the activity as owner, so updates stop when it is destroyed.
        autoUploadViewModel.getSummaryLiveData().observe(this, this::onAutoUploadFolderUpdated);
    }

    private void setupSwitches() {
        // Each switch is set before its listener is attached, so restoring the saved state doesn't
        // run the change handlers or their dialogs.
        mNetworkSwitch.setChecked(!AppPreferences.isWifiOnly());
        mNetworkSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onNetworkSwitchChanged(buttonView, isChecked);
        });

        autoUploadSwitchCompat.setChecked(AppPreferences.isCanAutoUpload());
        updateAutoUploadSettingsVisibility();
        autoUploadSwitchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onAutoUploadSwitchChanged(buttonView, isChecked);
        });

        hiddenFileSwitch.setChecked(AppPreferences.isEnableHiddenFile());
        // Hidden-file display is just a preference write with no other side effect.
        hiddenFileSwitch.setOnCheckedChangeListener((a, b) -> AppPreferences.setEnableHiddenFile(b));
    }

    private void showOfflineFolderChooser() {
        DialogShower.showDeviceFolderChooserDialog(getSupportFragmentManager(), this,
                DeviceFolderChooserDialogFragment.TYPE.OFFLINE_FOLDER, AppSession.getCurrentDeviceId(), null, null,
                this::onOfflineFolderSelected);
    }

    private void init() {
        // isGuest must be known before setupSwitches, since the visibility check inside reads it.
        isGuest = LoginConfig.isPreviewLogin();
        updateDownloadFolderPath();
        setupSwitches();
        mDeviceStorageTextView.setTextColor(getResources().getColor(R.color.c12));
        updateStorageInfo();
        // Must run before any call that touches autoUploadViewModel, such as a switch change or
        // refreshAll in onResume.
        setupViewModel();
        // Guests lose the network, quality and whole auto-upload sections.
        ViewUtils.setVisible(networkSwitchLayout, !isGuest);
        ViewUtils.setVisible(fileQualityLayout, !isGuest);
        ViewUtils.setVisible(autoUploadLayout, !isGuest);
        ViewUtils.setVisible(autoUploadHeaderTextView, !isGuest);
    }

    /**
     * For a guest, opens login with the navigation tab as the content type and returns true so the
     * caller stops.
     */
    private boolean navigateIfGuest() {
        if (isGuest) {
            Intent intent = new Intent();
            intent.putExtra("ARG_CONTENT_FRAGMENT_TYPE", ContentMainFragmentType.NAVIGATION_TAB);
            ActivityNavigator.startLoginActivity(this, 0, null, LoginConfig.TYPE.NONE, intent);
        }
        return isGuest;
    }

    private void updateDownloadFolderPath() {
        // Without storage permission or a stored path the label keeps whatever it showed.
        if (ExternalStorageChecker.isExternalStorageGranted() && AppSession.getDownloadPath() != null) {
            String remoteDownloadFolder = RemoteConfig.toDisplayPath(AppSession.getDownloadPath());
            mDownloadFolderPathTextView.setText(remoteDownloadFolder);
        }
    }

    private void onAutoUploadFolderUpdated(Resource<Pair<String, Integer>> result) {
        if (result == null) {
            return;
        }
        if (result.status == Status.SUCCESS) {
            Pair<String, Integer> data = result.data;
            if (data != null) {
                String text;
                Integer count = data.second;
                // More than three folders shows the first text with the rest counted: with 5
                // folders the string gets data.first and 2. A count of three or fewer, or null,
                // shows data.first alone.
                if (count != null && count > 3) {
                    text = getString(R.string.setting_auto_upload_folder_count, data.first, count - 3);
                } else {
                    text = data.first;
                }
                autoUploadFolderTextView.setText(text);
            }
        }
    }

    protected void refreshAll() {
        updateDeviceName();
        updateFileQualityText();
        refreshAutoUploadState();
    }

    @OnClick
    public void clickAutoUploadFolderCell() {
        // Opens the auto-upload settings screen with request code 3.
        ActivityNavigator.openAutoUploadSettings(this, 3);
    }

    @OnClick
    public void clickAutoUploadMediaType() {
        if (!AppPreferences.isCanAutoUpload())
            return;

        final String[] mediaTypes = AutoUploadConfig.getMediaTypeNames();
        // The dialog index is used as the media-type ordinal both when preselecting and, in
        // onConfirm, when saving.
        final int selectedIndex = AutoUploadConfig.getMediaType().ordinal();

        showRadioDialog(getString(R.string.setting_auto_upload_media_type), null, getString(R.string.btn_ok), mediaTypes, selectedIndex, new CommonRadioDialogFragment.OnClickListener() {
            @Override
            public void onConfirm(int which) {
                AutoUploadConfig.setMediaType(which);
                updateAutoUploadMediaTypeText();
                // The repository is reset after the type changes, since its candidates depend on
                // the media type.
                autoUploadViewModel.resetRepository();
            }

            @Override
            public void onDismiss() {
                // do nothing
            }
        });
    }

    @OnClick
    public void clickAutoUploadNetworkSetting() {
        if (!AppPreferences.isCanAutoUpload())
            return;

        String title = getString(R.string.setting_auto_upload_network_title);
        String confirmText = getString(R.string.btn_ok);
        boolean isWifiOnly = AppPreferences.isWifiOnlyAutoUpload();
        // This index is flipped below, not used directly.
        int selectedIndex = isWifiOnly? 1 : 0;

        String[] networkTypes = getResources().getStringArray(R.array.auto_upload_network_setting);
        CommonRadioDialogFragment.OnClickListener listener = new CommonRadioDialogFragment.OnClickListener() {
            @Override
            public void onConfirm(int which) {
                // the first option is Wi-Fi only
                AppPreferences.setWifiOnlyAutoUpload(which == 0);

                // The manager is told right away, so current uploads follow the new network rule.
                AutoUploadManager.getInstance().onNetworkChanged();
                updateAutoUploadNetworkText();
            }

            @Override
            public void onDismiss() {
                // do nothing
            }
        };

        // The XOR flips the index to match the list order: Wi-Fi-only gives 1, then 1 ^ 1 = 0, the
        // Wi-Fi-only row; otherwise 0 ^ 1 = 1, the Wi-Fi-and-cellular row.
        showRadioDialog(title, null, confirmText, networkTypes, selectedIndex ^ 1, listener);
    }

    @OnClick
    public void clickDeviceCell() {
        if (navigateIfGuest()) {
            return;
        }

        Device device = DriveDeviceState.getInstance().getMyDevice();
        // With no device known, a null id is passed with the flag set to true.
        ActivityNavigator.openDeviceDetail(this, 0, (device == null) ? null : device.getDeviceId(), (device == null));
    }

    @OnClick
    public void clickFileQualityCell() {
        ActivityNavigator.openMediaQuality(this, 3);
    }

    @OnClick
    public void clickOfflineFileFolderPathCell() {
        // Without storage permission the agreement screen opens instead of the folder chooser.
        if (!ExternalStorageChecker.isExternalStorageGranted()) {
            ActivityNavigator.openPermissionAgreement(this, 0, new PermissionType[] {PermissionType.EXTERNAL_STORAGE});
        } else {
            showOfflineFolderChooser();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same early exit as other screens: init never runs here, so the bound views and view
        // model are left unset.
        if (isAppLaunchValid()) {
            return;
        }

        initLayout(R.layout.activity_setting_current_device_info);
        init();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AutoUploadFolderUpdateEvent event) {
        // Any folder-update event reloads the summary, which reaches the folder label through the
        // observer.
        autoUploadViewModel.loadSummary();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so changes made in screens opened from here show on return.
        refreshAll();
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        // The toolbar may be null, so the back icon is set only when it exists.
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(getBackIconResId());
        }
        setToolbarTitle(getString(R.string.label_current_device_info));
    }
}
