/*
 * Shows one drive's display name, user id and storage usage in three text views. onCreateView
 * looks the views up, and setDriveInfo fills them later.
 */
package com.milevo.toast.file.view.drive.mydrive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.model.service.DriveInfo;
import com.milevo.toast.file.model.service.Storage;

/**
 * Name, account and storage usage of one drive; the host activity hands it the DriveInfo.
 */
public class DriveBasicInfoFragment extends Fragment {
    private TextView nameTextView;
    private TextView accountTextView;
    private TextView usageTextView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.drive_basic_info_fragment, container, false);
        nameTextView = view.findViewById(R.id.text_drive_name);
        accountTextView = view.findViewById(R.id.text_drive_account);
        usageTextView = view.findViewById(R.id.text_drive_usage);
        return view;
    }

    /**
     * A null driveInfo, or a call made before onCreateView has set the views, returns without
     * effect. Nothing is kept to apply later, so a caller has to call again once the view exists.
     */
    public void setDriveInfo(DriveInfo driveInfo) {
        if (driveInfo == null || nameTextView == null) {
            return;
        }
        nameTextView.setText(driveInfo.getDisplayName());
        accountTextView.setText(driveInfo.getUserId());
        Storage storage = driveInfo.getStorage();
        // Without a Storage object, the usage line is cleared. Otherwise the usage goes through
        // formatFileSizeOrDefault with "0KB" as its default, and the limit goes through
        // formatFileSize.
        usageTextView.setText(storage == null ? "" : getString(R.string.drive_storage_usage,
                StringUtils.formatFileSizeOrDefault(storage.getUsage(), "0KB"), StringUtils.formatFileSize(storage.getLimit())));
    }
}
