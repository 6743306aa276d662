/*
 * Binds a CurrentDeviceInfoActivity's view fields and click handlers to views found in a source
 * hierarchy, and undoes that binding on unbind. The constructor looks up each required view by id
 * and assigns it to the activity field. For six clickable cells it installs a
 * DebouncingOnClickListener that forwards to the matching activity method, and it keeps its own
 * reference to each of those views. unbind clears every activity field set here, detaches those
 * six listeners, nulls its own references and then defers to the base binding. unbind can run only
 * once per instance.
 */
package com.milevo.toast.file.view.setting;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity_ViewBinding;

public class CurrentDeviceInfoActivity_ViewBinding extends BaseAppCompatActivity_ViewBinding {
    /**
     * Holds the activity until unbind; a null value marks the bindings as cleared, which is how a
     * repeated unbind is detected.
     */
    private CurrentDeviceInfoActivity target;

    /**
     * This and the five View fields below exist only so unbind can detach click listeners. The
     * device cell and offline folder views have no activity field, so these are their only
     * references.
     */
    private View autoUploadNetworkView;

    private View autoUploadMediaTypeView;

    private View autoUploadFolderView;

    private View fileQualityView;

    private View deviceCellView;

    private View offlineFolderPathView;

    @UiThread
    public CurrentDeviceInfoActivity_ViewBinding(final CurrentDeviceInfoActivity target, View source) {
        super(target, source);

        this.target = target;

        // The quoted string only describes the field in the error raised when the id is missing
        // from source or the view is not of the requested type.
        target.mDeviceNameTextView = Utils.findRequiredViewAsType(source, R.id.setting_item_name, "field 'mDeviceNameTextView'", TextView.class);
        target.mDeviceStorageTextView = Utils.findRequiredViewAsType(source, R.id.setting_item_info, "field 'mDeviceStorageTextView'", TextView.class);
        target.mDownloadFolderPathTextView = Utils.findRequiredViewAsType(source, R.id.download_folder_path_textview, "field 'mDownloadFolderPathTextView'", TextView.class);
        target.mFileQualityTextView = Utils.findRequiredViewAsType(source, R.id.setting_item_file_quality_text, "field 'mFileQualityTextView'", TextView.class);
        target.mNetworkSwitch = Utils.findRequiredViewAsType(source, R.id.setting_item_network_switch, "field 'mNetworkSwitch'", SwitchCompat.class);
        target.autoUploadSwitchCompat = Utils.findRequiredViewAsType(source, R.id.auto_upload_switch, "field 'autoUploadSwitchCompat'", SwitchCompat.class);
        target.autoUploadMediaTypeTextView = Utils.findRequiredViewAsType(source, R.id.setting_item_auto_upload_meida_type_textview, "field 'autoUploadMediaTypeTextView'", TextView.class);
        target.autoUploadFolderTextView = Utils.findRequiredViewAsType(source, R.id.setting_auto_upload_folder_textview, "field 'autoUploadFolderTextView'", TextView.class);
        target.autoUploadNetworkTextView = Utils.findRequiredViewAsType(source, R.id.setting_auto_upload_network_textview, "field 'autoUploadNetworkTextView'", TextView.class);
        View view;
        // The activity field is typed as a plain View, so the view is looked up without a cast and
        // used both as the field and as the click source.
        view = Utils.findRequiredView(source, R.id.setting_cell_auto_upload_network, "field 'autoUploadNetworkSettingCell' and method 'clickAutoUploadNetworkSetting'");
        target.autoUploadNetworkSettingCell = view;
        autoUploadNetworkView = view;
        // ButterKnife's debouncing listener ignores clicks that arrive before the main thread
        // re-enables it after a previous click, so a quick double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickAutoUploadNetworkSetting();
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_cell_auto_upload_media_type, "field 'autoUploadMediaTypeSettingCell' and method 'clickAutoUploadMediaType'");
        target.autoUploadMediaTypeSettingCell = view;
        autoUploadMediaTypeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickAutoUploadMediaType();
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_cell_auto_upload_folder, "field 'autoUploadFolderSettingCell' and method 'clickAutoUploadFolderCell'");
        target.autoUploadFolderSettingCell = view;
        autoUploadFolderView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickAutoUploadFolderCell();
            }
        });
        // The hidden file switch and network layout are field-only bindings with no click handler,
        // so no reference is kept for unbind.
        target.hiddenFileSwitch = Utils.findRequiredViewAsType(source, R.id.setting_item_hidden_file_switch, "field 'hiddenFileSwitch'", SwitchCompat.class);
        target.networkSwitchLayout = Utils.findRequiredViewAsType(source, R.id.setting_cell_network, "field 'networkSwitchLayout'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.setting_cell_file_quality, "field 'fileQualityLayout' and method 'clickFileQualityCell'");
        // castView reuses the view already found rather than looking it up again, so one lookup
        // serves both the RelativeLayout field and the listener.
        target.fileQualityLayout = Utils.castView(view, R.id.setting_cell_file_quality, "field 'fileQualityLayout'", RelativeLayout.class);
        fileQualityView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickFileQualityCell();
            }
        });
        target.autoUploadLayout = Utils.findRequiredViewAsType(source, R.id.setting_cell_auto_upload, "field 'autoUploadLayout'", RelativeLayout.class);
        target.autoUploadHeaderTextView = Utils.findRequiredViewAsType(source, R.id.setting_header_auto_upload, "field 'autoUploadHeaderTextView'", TextView.class);
        // This is a method-only binding: the activity gets no field, and deviceCellView is the
        // only thing holding the view.
        view = Utils.findRequiredView(source, R.id.setting_item_layout, "method 'clickDeviceCell'");
        deviceCellView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickDeviceCell();
            }
        });
        // Same method-only pattern as the device cell; without offlineFolderPathView, unbind could
        // not reach this listener.
        view = Utils.findRequiredView(source, R.id.setting_cell_offline_file_folder_path_cell, "method 'clickOfflineFileFolderPathCell'");
        offlineFolderPathView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickOfflineFileFolderPathCell();
            }
        });
    }

    @Override
    public void unbind() {
        // The target is read into a local and the field nulled before anything else, so a second
        // unbind throws IllegalStateException instead of clearing twice.
        CurrentDeviceInfoActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDeviceNameTextView = null;
        target.mDeviceStorageTextView = null;
        target.mDownloadFolderPathTextView = null;
        target.mFileQualityTextView = null;
        target.mNetworkSwitch = null;
        target.autoUploadSwitchCompat = null;
        target.autoUploadMediaTypeTextView = null;
        target.autoUploadFolderTextView = null;
        target.autoUploadNetworkTextView = null;
        target.autoUploadNetworkSettingCell = null;
        target.autoUploadMediaTypeSettingCell = null;
        target.autoUploadFolderSettingCell = null;
        target.hiddenFileSwitch = null;
        target.networkSwitchLayout = null;
        target.fileQualityLayout = null;
        target.autoUploadLayout = null;
        target.autoUploadHeaderTextView = null;

        // Each listener captured the target, so removing them drops the views' references to the
        // activity. This runs after the fields are cleared but before the base unbind.
        autoUploadNetworkView.setOnClickListener(null);
        autoUploadNetworkView = null;
        autoUploadMediaTypeView.setOnClickListener(null);
        autoUploadMediaTypeView = null;
        autoUploadFolderView.setOnClickListener(null);
        autoUploadFolderView = null;
        fileQualityView.setOnClickListener(null);
        fileQualityView = null;
        deviceCellView.setOnClickListener(null);
        deviceCellView = null;
        offlineFolderPathView.setOnClickListener(null);
        offlineFolderPathView = null;

        // The base binding is released last, after all state owned by this class has been cleared.
        super.unbind();
    }
}
