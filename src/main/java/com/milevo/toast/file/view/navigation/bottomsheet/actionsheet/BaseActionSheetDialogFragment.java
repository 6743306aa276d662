/*
 * setupDialog inflates the shared layout and then calls the subclass hooks in a fixed order:
 * readArguments, bindViews, configureLayout, then addMenuItems. readArguments runs first because
 * subclasses set menuRes there, and the grid is built from menuRes afterwards. configureLayout
 * sets the column count before any item is added. Each visible menu item becomes a grid cell whose
 * tap sends the item id to the listener and dismisses the sheet.
 */
package com.milevo.toast.file.view.navigation.bottomsheet.actionsheet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.MenuRes;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.gridlayout.widget.GridLayout;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.navigation.bottomsheet.ImmersiveSheetDialogFragment;

/**
 * Action sheet: a header (icon, title, path, bookmark and info buttons) over a grid made from
 * menuRes. Subclasses read their arguments, pick the menu and adjust the header and items.
 */
public abstract class BaseActionSheetDialogFragment extends ImmersiveSheetDialogFragment {

    public interface OnItemClickListener {
        void onItemClick(@IdRes int itemResId);
    }

    protected OnItemClickListener itemClickListener;
    @MenuRes
    protected int menuRes = R.menu.menu_empty;
    /**
     * Read by configureLayout, so a subclass must change it before that runs, for example in
     * readArguments.
     */
    protected int columnCount = 3;
    protected ViewGroup contentLayout;

    public static BaseActionSheetDialogFragment create(ActionSheetConfig.Type type, Bundle args) {
        BaseActionSheetDialogFragment fragment;
        switch (type) {
            case DRIVE: fragment = new DriveActionSheet(); break;
            case DRIVE_GATHER_FILE: fragment = new FileGatherActionSheet(); break;
            case SHARE_FILE: fragment = new ShareActionSheet(); break;
            case LOCAL_FILE: fragment = new LocalFileActionSheet(); break;
            case LOCAL_GATHER_FILE: fragment = new LocalGatherActionSheet(); break;
            case REMOTE: fragment = new RemoteFileActionSheet(); break;
            case REMOTE_GATHER_FILE: fragment = new RemoteGatherActionSheet(); break;
            case SOCKET_FILE: fragment = new SocketFileActionSheet(); break;
            case TRASH_ITEM:
            case TRASH_ALL: fragment = new TrashActionSheet(); break;
            case NEW_TASK:
            case NEW_TASK_UPLOAD: fragment = new NewTaskActionSheet(); break;
            case INSTALLED_APP: fragment = new InstalledAppActionSheet(); break;
            // DRIVE_FILE and any kind without its own case get FileActionSheet.
            default: fragment = new FileActionSheet(); break;
        }
        // args may be null; DriveActionSheet, for one, throws from readArguments in that case once
        // the dialog is set up.
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View sheetView = View.inflate(getContext(), R.layout.action_sheet_dialog_fragment, null);
        dialog.setContentView(sheetView);
        contentLayout = sheetView.findViewById(R.id.content_layout);

        readArguments(getArguments());
        bindViews(sheetView, sheetView.findViewById(R.id.title_textview), sheetView.findViewById(R.id.description_textview),
                sheetView.findViewById(R.id.icon_imageview), sheetView.findViewById(R.id.info_button),
                sheetView.findViewById(R.id.bookmark_button));
        GridLayout menuLayout = sheetView.findViewById(R.id.menu_layout);
        configureLayout(menuLayout);
        addMenuItems(menuLayout);
    }

    @SuppressLint("RestrictedApi")
    private void addMenuItems(GridLayout menuLayout) {
        // MenuBuilder is restricted appcompat API, hence the SuppressLint. It gives a real Menu,
        // so the visibility, icons and titles from the menu XML can be read.
        Menu menu = new MenuBuilder(getContext());
        new MenuInflater(getContext()).inflate(menuRes, menu);
        for (int index = 0; index < menu.size(); index++) {
            MenuItem menuItem = menu.getItem(index);
            // Hidden items are skipped, but index still counts them. isItemDisabled and
            // configureMenuItem therefore get the item's menu index, not the cell's place in the
            // grid.
            if (!menuItem.isVisible()) continue;

            ViewGroup item = (ViewGroup) View.inflate(getContext(), R.layout.action_sheet_menu_item, null);
            // The item id is stored in the tag and read back on tap, so one listener body serves
            // every cell.
            item.setTag(menuItem.getItemId());
            item.findViewById(R.id.icon_view).setBackground(menuItem.getIcon());
            ((TextView) item.findViewById(R.id.textview)).setText(menuItem.getTitle());
            item.setOnClickListener(v -> onMenuItemClick((int) v.getTag()));
            // Disabling happens before configureMenuItem, which can still change the cell,
            // including enabling it again.
            if (isItemDisabled(index, menuItem)) {
                setItemEnabled(item, false);
            }
            configureMenuItem(index, menu, menuLayout, item);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED),
                    GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.width = 0;
            menuLayout.addView(item, params);
        }
    }

    private void onMenuItemClick(@IdRes int itemId) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(itemId);
        }
        // Dismisses even without a listener, so every tap on an enabled cell closes the sheet.
        dismiss();
    }

    /** Disables the item with its icon and label. */
    protected void setItemEnabled(ViewGroup item, boolean enabled) {
        item.setEnabled(enabled);
        // A disabled cell is drawn at half alpha, and View.setEnabled(false) stops it from
        // performing clicks, so its listener is not reached.
        item.setAlpha(enabled ? 1f : 0.5f);
        for (int i = 0; i < item.getChildCount(); i++) {
            item.getChildAt(i).setEnabled(enabled);
        }
    }

    protected abstract void readArguments(Bundle arguments);

    /** Wires the info and bookmark buttons of the header. */
    protected void bindViews(View sheetView, TextView titleView, TextView descriptionView, ImageView icon, View shareIcon, ImageView bookmarkIcon) {
        // The view passed as shareIcon is the header's info_button; tapping it runs moveToFileList
        // and then closes the sheet.
        shareIcon.setOnClickListener(v -> {
            moveToFileList();
            dismiss();
        });
        // The bookmark button leaves the sheet open.
        bookmarkIcon.setOnClickListener(v -> clickBookmark());
    }

    protected void configureLayout(GridLayout menuLayout) {
        menuLayout.setColumnCount(columnCount);
    }

    /**
     * Called once per visible item, after its enabled state is set and before it is added to the
     * grid.
     */
    protected void configureMenuItem(int index, Menu menu, GridLayout menuLayout, ViewGroup menuItemLayout) {
    }

    protected boolean isItemDisabled(int index, MenuItem menuItem) {
        return false;
    }

    protected void moveToFileList() {
    }

    protected void clickBookmark() {
    }
}
