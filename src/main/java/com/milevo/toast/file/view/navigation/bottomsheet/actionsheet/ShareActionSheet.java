/*
 * Extends FileActionSheet for shared items: after the parent reads its arguments, it switches to
 * the share menu and loads a ShareContainer from ParcelablePreferences, copying its info and token
 * into the parent's fields. configureMenuItem replaces the parent's rules. It keeps the download
 * rule and then enables or disables each item that matches a ShareConfig function according to the
 * share's permissions. With no container, neither the menu items nor the views are configured.
 */
package com.milevo.toast.file.view.navigation.bottomsheet.actionsheet;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.model.share.ShareContainer;
import com.milevo.toast.file.view.drive.share.ShareConfig;

public class ShareActionSheet extends FileActionSheet {
    @Override
    protected void configureMenuItem(int index, Menu menu, GridLayout menuLayout, ViewGroup menuItemLayout) {
        if (shareContainer == null) return;

        Integer tag = (Integer) menuItemLayout.getTag();
        // Download is disabled for folders and whenever downloads are blocked.
        if ((isFolder || shouldBlockDownload) && (tag == R.id.download)) {
            setItemEnabled(menuItemLayout, false);
        }

        // Runs after the download rule, so for an item whose tag matches a function, the
        // hasFunction result is what remains.
        for (ShareConfig.FUNCTION function : ShareConfig.FUNCTION.values()) {
            if (function.getIdRes() == tag) {
                setItemEnabled(menuItemLayout, ShareConfig.hasFunction(shareInfo, function));
            }
        }
    }

    @Override
    protected void readArguments(Bundle arguments) {
        // Assigning menuRes after super replaces the file menu that the parent sets.
        super.readArguments(arguments);
        menuRes = R.menu.action_sheet_share;
        shareContainer = ParcelablePreferences.getParcelable("ARG_SHARE_CONTAINER", ShareContainer.class);
        // shareInfo and shareToken are filled only when a container was found.
        if (shareContainer != null) {
            shareInfo = shareContainer.getShareInfo();
            shareToken = shareContainer.getShareToken();
        }
    }

    @Override
    protected void bindViews(View sheetView, TextView titleView, TextView descriptionView, ImageView icon, View shareIcon, ImageView bookmarkIcon) {
        if (shareContainer == null) return;

        super.bindViews(sheetView, titleView, descriptionView, icon, shareIcon, bookmarkIcon);

        // Hidden after super.bindViews, because the parent sets the bookmark image there.
        bookmarkIcon.setVisibility(View.GONE);
    }
}
