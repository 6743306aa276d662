/*
 * Shows details of one socket-storage file or folder: icon, type, size, parent folder name, owner
 * and modified time, with the object's name as the toolbar title. The file object is read from
 * ParcelablePreferences and the storage name from the launching intent. If no object is found, the
 * activity shows a message and finishes. Missing values are shown as a dash.
 */
package com.milevo.toast.file.view.socket;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.model.socket.SocketFileObject;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;

/**
 * File info.
 */
public class SocketFileInfoActivity extends BaseAppCompatActivity {

    //@formatter:off
    @BindView(R.id.container)
    View container;
    @BindView(R.id.file_information_drive_icon)
    ImageView fileIconImageView;
    @BindView(R.id.file_type_content)
    TextView typeTextView;
    @BindView(R.id.file_size_content)
    TextView sizeTextView;
    @BindView(R.id.file_path_content)
    TextView pathTextView;
    @BindView(R.id.file_owner_content)
    TextView ownerTextView;
    @BindView(R.id.file_modified_content)
    TextView modifiedTextView;

    /**
     * Fallback folder name from the intent, used when the path has no parent segment.
     */
    private String storageName;

    //@formatter:on
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A true result from isAppLaunchValid() ends onCreate before the layout and binding.
        if (isAppLaunchValid()) {
            return;
        }

        initLayout(R.layout.activity_socket_storage_file_info);
        init();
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
    protected void initToolbar() {
        super.initToolbar();

        // Left blank until bindFileInfo sets the object's name.
        setToolbarTitle("");
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(getBackIconResId());
        }
    }

    private void init() {
        initToolbar();
        initLoadingBar();
        bindFileInfo();
    }

    private void bindFileInfo() {
        SocketFileObject fileObject = readSocketFileObject();
        if (fileObject == null) {
            showErrorAndFinish(getString(R.string.no_permission_error));
            return;
        }

        // The content is made visible only after an object has been read.
        container.setVisibility(View.VISIBLE);

        //@formatter:off
        boolean isFolder = fileObject.isFolder();
        String objectType = fileObject.getIconType();

        ThumbnailConfig.createSocketThumbnail(fileIconImageView, ViewType.VIEW, objectType, fileObject)
                .setFolder(fileObject.isFolder())
                .load();
        typeTextView.setText(isFolder
                ? getString(R.string.label_type_folder)
                : FileTypeConfig.Type.getTypeNameFromObjectType(objectType));
        sizeTextView.setText(formatSizeText(isFolder, fileObject.getObjectSize()));
        String directoryName = getDirectoryName(fileObject.getDirectory());
        // getDirectoryName can return the storage name, which is null when the intent lacked it,
        // so emptiness is checked again here.
        if (TextUtils.isEmpty(directoryName)) {
            pathTextView.setText("-");
        } else {
            pathTextView.setText(directoryName);
        }
        String owner = fileObject.getOwner();
        ownerTextView.setText(TextUtils.isEmpty(owner) ? "-" : owner);
        long modifiedTime = fileObject.getModifiedTimestamp();
        // -1 marks an unknown modified time.
        modifiedTextView.setText(modifiedTime != -1L ? DateTimeFormats.formatAmPmDateMillis(modifiedTime) : "-");
        //@formatter:on

        setToolbarTitle(fileObject.getObjectName());
        setToolbarEllipsize(TextUtils.TruncateAt.MIDDLE);
        invalidateOptionsMenu();
    }

    private String formatSizeText(boolean isFolder, long size) {
        // Folders and zero-byte files both show a dash; otherwise the text combines formatFileSize
        // and formatCommaNumber of the same byte count.
        if (isFolder || size == 0L) {
            return "-";
        }

        return getString(R.string.format_file_info_size, StringUtils.formatFileSize(size), StringUtils.formatCommaNumber(size));
    }

    @NonNull
    private String getDirectoryName(String directory) {
        if (TextUtils.isEmpty(directory)) {
            return "-";
        }

        // parse path string
        String[] pathArray = directory.split("/");
        int pathSize = pathArray.length;
        if (pathSize > 1) {
            return pathArray[pathSize - 1];
        } else {
            return this.storageName;
        }
    }

    @Nullable
    private SocketFileObject readSocketFileObject() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }
        // Stored here for getDirectoryName to use later; it is null when the extra is absent.
        this.storageName = intent.getStringExtra("KEY_STORAGE_NAME");
        // The file object comes from ParcelablePreferences under this key, not from the intent extras.
        return ParcelablePreferences.getParcelable("ARG_SOCKET_FILE", SocketFileObject.class);
    }

    private void showErrorAndFinish(String message) {
        ToastHelper.showToastWithDuration(message, Toast.LENGTH_SHORT);
        finish();
    }
}
