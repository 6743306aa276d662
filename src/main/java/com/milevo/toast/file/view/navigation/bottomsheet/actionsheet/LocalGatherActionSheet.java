/*
 * Builds the action sheet for a local item shown in a gather list. readArguments picks the audio,
 * archive or plain gather menu. For audio it also records whether the item's key is already in the
 * cached playlist. configureMenuItem uses that flag to turn the playlist item into a remove
 * action, and disables upload and share for folders. bindViews always shows the item's built path
 * as the description.
 */
package com.milevo.toast.file.view.navigation.bottomsheet.actionsheet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.gridlayout.widget.GridLayout;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.compress.CompressConfig;
import com.milevo.toast.file.mediaplayer.PlaylistCacheStore;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.view.GATHER_TYPE;

public class LocalGatherActionSheet extends BaseActionSheetDialogFragment {
    @Nullable
    private FileInfo fileInfo;
    private GATHER_TYPE gatherType;
    /**
     * Set only in readArguments, when the gather type is AUDIO.
     */
    private boolean isAudioGather = false;
    /**
     * Computed once when the arguments are read, so playlist changes while the sheet is open are
     * not reflected.
     */
    private boolean isInPlaylist = false;

    @Override
    protected void moveToFileList() {
        ActivityNavigator.openLocalFileInfo(getActivity(), 3, fileInfo, gatherType);
    }

    @Override
    protected void configureMenuItem(int index, Menu menu, GridLayout menuLayout, ViewGroup menuItemLayout) {
        if (fileInfo == null) return;

        // Items with no tag are left unchanged; otherwise the unboxed id is compared with the menu
        // ids.
        Integer tag = (Integer) menuItemLayout.getTag();
        if (tag == null) return;

        if (fileInfo.isFolder() && (tag == R.id.upload || tag == R.id.local_file_share)) {
            setItemEnabled(menuItemLayout, false);
        }

        // An item already in the playlist offers removal instead of adding
        if (isAudioGather && tag == R.id.toggle_playlist_item && isInPlaylist && getContext() != null) {
            View iconView = menuItemLayout.findViewById(R.id.icon_view);
            // Swaps both the icon background and the label of that one item.
            iconView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.btn_actionsheet_list_delete_drawable));

            TextView titleView = menuItemLayout.findViewById(R.id.textview);
            titleView.setText(R.string.label_remove_playlist_item);
        }
    }

    @Override
    protected void readArguments(Bundle arguments) {
        fileInfo = ParcelablePreferences.getParcelable("ARG_FILE_INFO", FileInfo.class);
        columnCount = 4;
        gatherType = (GATHER_TYPE) arguments.getSerializable("ARG_GATHER_TYPE");
        isAudioGather = (gatherType == GATHER_TYPE.AUDIO);
        boolean isArchive = CompressConfig.isSupportedArchive(fileInfo.getObjectName());
        // The audio menu takes priority: an audio gather whose name is an archive still gets the
        // audio menu, and the archive check ignores whether the item is a folder.
        menuRes = isAudioGather ? R.menu.action_sheet_local_gather_audio :
                          isArchive ? R.menu.action_sheet_local_archive_gather :
                          R.menu.action_sheet_local_gather;

        if (isAudioGather && fileInfo != null) {
            // Membership is tested on fileInfo.getKey() against the cached playlist media ids.
            isInPlaylist = PlaylistCacheStore.getMediaIds().contains(fileInfo.getKey());
        }
    }

    @Override
    protected void bindViews(View sheetView, TextView titleView, TextView descriptionView, ImageView icon, View shareIcon, ImageView bookmarkIcon) {
        if (fileInfo == null) return;

        bookmarkIcon.setVisibility(View.GONE);
        super.bindViews(sheetView, titleView, descriptionView, icon, shareIcon, bookmarkIcon);

        // Always truncates in the middle, whether the item is a file or a folder.
        titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        titleView.setText(fileInfo.getObjectName());

        // The description is always shown, with the path built by RemoteConfig.
        descriptionView.setVisibility(View.VISIBLE);
        descriptionView.setText(RemoteConfig.buildFilePath(fileInfo, true));
    }
}
