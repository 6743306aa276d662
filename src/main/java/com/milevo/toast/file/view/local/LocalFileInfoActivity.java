/*
 * Shows details of one local file or folder: its icon, type, size, parent path and modification
 * time, with the file name as the toolbar title. onCreate inflates the layout and runs initView,
 * which sets up the toolbar and the loading and error views, reads the arguments, and then fills
 * the views; the views need fileInfo, so the arguments must be read first. fileInfo comes from
 * ParcelablePreferences under ARG_FILE_INFO, while the gather type comes from the intent. Event
 * bus handlers refresh the path text after this device is renamed, and return to the main screen
 * when the SD card or USB storage being browsed is ejected.
 */
package com.milevo.toast.file.view.local;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;

import butterknife.BindView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.application.config.ExternalStorageTypeResource;
import com.milevo.toast.file.application.event.StorageEvent;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.event.RemoteDeviceRenameEvent;
import com.milevo.toast.file.remote.event.RemoteEvent;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.main.ContentMainFragmentType;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class LocalFileInfoActivity extends BaseAppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.container)
    View mContainer;
    @BindView(R.id.file_information_drive_icon)
    ImageView mFileIconImageView;
    @BindView(R.id.file_type_content)
    TextView mTypeTextView;
    @BindView(R.id.file_size_content)
    TextView mSizeTextView;
    @BindView(R.id.file_path_content)
    TextView mPathTextView;
    @BindView(R.id.file_modified_content)
    TextView mModifiedTextView;

    /**
     * True for any gather type other than FILE_LIST, DOWNLOAD_FOLDER and SD_CARD, and also when
     * the gather type extra is missing (null).
     */
    private boolean isExternalGather;
    /**
     * Read by the storage-event handler to decide which kind of ejection closes this screen.
     */
    private GATHER_TYPE gatherType;
    private FileInfo fileInfo;

    private void initView(Bundle savedInstanceState) {
        setupToolbar();
        initLoadingBar();
        initErrorLayout(null);
        // Must run before populateFileInfo, which depends on fileInfo.
        readIntentArgs();
        populateFileInfo(savedInstanceState);
    }

    private void readIntentArgs() {
        Intent intent = getIntent();
        if (intent == null) {
            // With no intent, fileInfo stays null, so the later fill step returns early while the
            // activity finishes.
            showErrorAndFinish(getString(R.string.no_permission_error));
        } else {
            // The file record is read from ParcelablePreferences rather than from the intent
            // extras, so the caller must store it under this key before starting the activity.
            fileInfo = ParcelablePreferences.getParcelable("ARG_FILE_INFO", FileInfo.class);
            gatherType = (GATHER_TYPE) intent.getSerializableExtra("ARG_GATHER_TYPE");
            isExternalGather = gatherType != GATHER_TYPE.FILE_LIST
                    && gatherType != GATHER_TYPE.DOWNLOAD_FOLDER
                    && gatherType != GATHER_TYPE.SD_CARD;
        }
    }

    private void setupToolbar() {
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(getBackIconResId());
        setSupportActionBar(mToolbar);
    }

    /**
     * savedInstanceState is not consulted; the views are rebuilt from fileInfo on every creation.
     */
    private void populateFileInfo(Bundle savedInstanceState) {
        updateFileInfoViews();
    }

    private void showErrorAndFinish(String errorMessage) {
        ToastHelper.showToastWithDuration(errorMessage, Toast.LENGTH_SHORT);
        finish();
    }

    private void updatePathText() {
        mPathTextView.setText(getDirectoryPath());
    }

    /**
     * Leaves the views untouched when fileInfo is null, and shows the not-exist error title when
     * the local path has no document file. Otherwise it fills each detail view from the
     * DocumentFile, using fileInfo only for the name, extension, frame time and directory.
     */
    private void updateFileInfoViews() {
        if (fileInfo == null) {
            return;
        }

        mContainer.setVisibility(View.VISIBLE);
        // Clears any empty state before the existence check, which may then put up the error title
        // instead.
        setEmptyState(false, -1);
        String filePath = RemoteConfig.getLocalPath(fileInfo);
        Context appContext = getApplicationContext();

        if (!DocumentFileHelper.exists(appContext, filePath)) {
            setErrorLayoutTitle(true, R.string.not_exist_file_message);
            return;
        }

        DocumentFile fileRoot = DocumentFileHelper.getDocumentFile(appContext, filePath);
        boolean isDirectory = fileRoot.isDirectory();
        String fileName = fileInfo.getObjectName();
        String fileExt = PathUtils.getExtension(fileName);

        // The frame time comes from fileInfo's timestamp, whereas the modified text below uses the
        // DocumentFile's own lastModified.
        ThumbnailConfig
                .createThumbnail(mFileIconImageView, ViewType.VIEW, filePath)
                .setFolder(isDirectory)
                .setFrameTime(fileInfo.getModifiedTimestamp())
                .setUsePlaceholder(false)
                .load();

        // Folders get the folder type name; files are named from the extension of fileInfo's
        // object name, not the DocumentFile's name.
        String fileTypeName = isDirectory
                ? FileTypeConfig.Type.FOLDER.getTypeName()
                : FileTypeConfig.Type.getTypeNameFromExt(fileExt);
        mTypeTextView.setText(fileTypeName);

        String fileSizeText = formatSizeText(isDirectory, fileRoot.length());
        mSizeTextView.setText(fileSizeText);

        String modifiedTime = formatModifiedTime(fileRoot.lastModified());
        mModifiedTextView.setText(modifiedTime);

        updatePathText();

        String toolbarTitle = fileRoot.getName();
        mToolbar.setTitle(toolbarTitle);

        // Middle ellipsizing keeps both the start and the extension of a long file name visible.
        setToolbarEllipsize(TextUtils.TruncateAt.MIDDLE);

        // Rebuilds the options menu now that the file details are known.
        invalidateOptionsMenu();
    }

    private String formatModifiedTime(long timestamp) {
        return DateTimeFormats.formatAmPmDateMillis(timestamp);
    }

    /**
     * Converts fileInfo's directory to a local path and then to its display form; used at fill
     * time and again after a device rename.
     */
    private String getDirectoryPath() {
        return RemoteConfig.toDisplayPath(RemoteConfig.toLocalPath(fileInfo.getDirectory()));
    }

    /**
     * Directories and zero-byte files show a dash; for example, size 0 gives "-". A nonzero size
     * fills the format string with a human-readable size and the byte count with comma grouping.
     */
    private String formatSizeText(boolean isDirectory, long size) {
        if (isDirectory || size == 0L) {
            return "-";
        }
        String sizeText = getString(R.string.format_file_info_size, StringUtils.formatFileSize(size), StringUtils.formatCommaNumber(size));
        return sizeText;
    }

    /**
     * Only a rename of the local device refreshes the path text; renames of other devices are
     * ignored.
     */
    private void onDeviceRenamed(RemoteDeviceRenameEvent event) {
        if (DriveDeviceState.getInstance().isLocalDevice(event.deviceId)) {
            updatePathText();
        }
    }

    /**
     * Closes open dialogs and shows the unmount message with this device's name and the storage
     * name, which fills two placeholders. It then opens the main activity on the current tab.
     */
    private void handleStorageEject(String ejectedPath) {
        dismissDialogs();

        String ejectedMessage = getString(R.string.error_mounted_storage_unmount,
                DriveDeviceState.getInstance().getMyDeviceName(), ejectedPath, ejectedPath);
        ToastHelper.showToastWithDuration(ejectedMessage, Toast.LENGTH_SHORT);
        ActivityNavigator.openMainActivity(this, 0, null,
                ContentMainFragmentType.CURRENT_TAB, null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super so that the closing transition slides to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When isAppLaunchValid returns true, onCreate stops here without inflating a layout or
        // binding views.
        if (isAppLaunchValid()) {
            return;
        }

        initLayout(R.layout.activity_local_file_info);
        initView(savedInstanceState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteEvent event) {
        // Only device-rename events are handled; the cast relies on DEVICE_RENAME events being
        // RemoteDeviceRenameEvent instances.
        if (event.type == RemoteConfig.TYPE.DEVICE_RENAME) {
            onDeviceRenamed((RemoteDeviceRenameEvent) event);
        }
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
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StorageEvent event) {
        // The base class handles the event before this screen's own eject check.
        super.onMessageEvent(event);

        ExternalStorageType storageType = ExternalStorageHelper.getStorageType(event.eventPath);
        if (event.eventType == StorageEvent.Type.EJECT) {
            // Only an eject of the same kind of storage this screen was opened from leaves the
            // screen; for example, a USB eject while gatherType is SD_CARD is ignored.
            if ((gatherType == GATHER_TYPE.SD_CARD && storageType == ExternalStorageType.SD_CARD)
                    || (gatherType == GATHER_TYPE.USB && storageType == ExternalStorageType.USB)) {
                ExternalStorageTypeResource storageResource = ExternalStorageTypeResource.findExternalStorageTypeResource(storageType);
                handleStorageEject(storageResource.getStorageName(getApplicationContext()));
            }
        }
    }
}
