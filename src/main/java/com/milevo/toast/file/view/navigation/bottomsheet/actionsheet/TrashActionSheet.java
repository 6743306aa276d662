/*
 * Shows the trash action sheet either for a single item or for emptying the whole trash, depending
 * on whether a count argument was passed. readArguments picks the title text and the menu, and
 * bindViews applies the title. configureMenuItem greys out each item when the count is zero.
 */
package com.milevo.toast.file.view.navigation.bottomsheet.actionsheet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import com.milevo.toast.file.R;

public class TrashActionSheet extends BaseActionSheetDialogFragment {
    private String trashName;
    private int trashCount;
    private boolean isFolder;
    private String titleText;

    @Override
    protected void configureMenuItem(int mode, Menu menuGroup, GridLayout itemParent, ViewGroup item) {
        // Runs once per menu item, so a count of 0 disables all of them; the default -1 (single
        // item) leaves them enabled.
        if (this.trashCount == 0) {
            setItemEnabled(item, false);
            return;
        }
    }

    @Override
    protected void readArguments(Bundle argument) {
        if (argument == null) {
            throw new RuntimeException("This Sheet needs arguments.");
        }
        this.trashName = argument.getString("ARG_TRASH_NAME");
        // -1 marks that no count was passed. The sheet then targets one item, titled with its
        // plain name, and uses the item menu. Any other count uses the trash-all menu and formats
        // the trash-all title around the name.
        this.trashCount = argument.getInt("ARG_TRASH_COUNT", -1);
        this.isFolder = argument.getBoolean("ARG_IS_FOLDER", true);

        this.titleText = (this.trashCount == -1) ? trashName : getString(R.string.title_trash_all_sheet, trashName);
        menuRes = (this.trashCount == -1) ? R.menu.action_sheet_trash_item : R.menu.action_sheet_trash_all;
    }

    @Override
    protected void bindViews(View header, TextView title, TextView path, ImageView icon, View headerDivider, ImageView favorites) {
        favorites.setVisibility(View.GONE);
        super.bindViews(header, title, path, icon, headerDivider, favorites);
        //폴더는 끝 말줄임, 파일은 가운데 말줄임
        title.setEllipsize(isFolder ? TextUtils.TruncateAt.END : TextUtils.TruncateAt.MIDDLE);
        title.setText(titleText);

        headerDivider.setVisibility(View.GONE);
    }
}
