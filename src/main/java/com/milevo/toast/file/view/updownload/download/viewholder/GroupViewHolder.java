/*
 * Fills a group header for a batch of transfers with a location label, a formatted timestamp and
 * an optional icon. For device uploads the label is the storage display name of the temp path
 * after conversion to a remote path. For other types it is the localized download folder name
 * followed by the last segment of the record's description path. The icon comes from the record's
 * folder value and is hidden when there is no drawable.
 */
package com.milevo.toast.file.view.updownload.download.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.updownload.IconUpDownloadConfig;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.model.DeviceUploadDownloadRecord;

import java.io.File;

public class GroupViewHolder extends RecyclerView.ViewHolder {
    private final TextView nameTextView;
    private final TextView dateTextView;

    private final ImageView iconImageView;

    public GroupViewHolder(View itemView) {
        super(itemView);
        nameTextView = itemView.findViewById(R.id.group_name_textview);
        dateTextView = itemView.findViewById(R.id.group_date_textview);
        iconImageView = itemView.findViewById(R.id.group_icon_imageview);
    }

    public void bind (DeviceUploadDownloadRecord deviceUploadDownloadRecord) {
        String groupPath = deviceUploadDownloadRecord.getDescription();

        // Root is tested on its own because splitting an empty string yields one empty segment,
        // which would otherwise look like a one-level path.
        boolean isRootPath = groupPath.isEmpty();
        String[] splitedPath = groupPath.split(File.separator);

        boolean isOneDepth = false;
        // A single non-empty segment such as "Music" counts as one level; "Music/Rock" has two
        // segments and does not.
        if (!isRootPath && splitedPath.length == 1) {
            isOneDepth = true;
        }

        // Only the last segment is shown, so "Music/Rock" is labelled by "Rock".
        String groupName = isRootPath ? "" : splitedPath[splitedPath.length - 1];
        String groupNameWithParent = "";
        if (deviceUploadDownloadRecord.getType() == StatusConfig.DOWNLOAD_TYPE.DEVICE_UPLOAD.ordinal()) {
            // With no temp path the label stays empty.
            String nPath = deviceUploadDownloadRecord.getTempPath() != null ? RemoteConfig.toRemotePath(deviceUploadDownloadRecord.getTempPath()) : null;
            if (nPath != null) {
                groupNameWithParent = RemoteConfig.getStorageDisplayName(nPath);
            }
        } else {
            groupNameWithParent = AppApplication.appContext.getString(R.string.menu_download_folder);
            if (!isRootPath) {
                // "Music" gives the folder name + "/Music", and "Music/Rock" gives the folder name
                // + "/../Rock", which marks the skipped middle levels.
                if (isOneDepth) {
                    groupNameWithParent = StringUtils.concat(groupNameWithParent, "/", groupName);
                } else {
                    groupNameWithParent = StringUtils.concat(groupNameWithParent, "/../", groupName);
                }
            }
        }

        nameTextView.setText(groupNameWithParent);
        dateTextView.setText(DateTimeFormats.formatAmPmDateMillis(deviceUploadDownloadRecord.getTimestamp()));

        // A result of -1 means no icon; the view is then hidden and its old image is left in
        // place.
        int iconRes = IconUpDownloadConfig.getIconDrawableRes(deviceUploadDownloadRecord.getFolder());

        ViewUtils.setVisible(iconImageView, iconRes != -1);
        if (iconRes != -1) {
            iconImageView.setImageResource(iconRes);
        }
    }
}
