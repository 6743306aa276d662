/*
 * Forwards each callback of the screen's content fragment to one BaseAppCompatActivity, which owns
 * the toolbar, dialogs, loading state and select-mode bars. Select mode is turned on with
 * getSelectModeMenu's menu and off with no menu. Selection counts reach both bars in one call.
 * Bottom-bar taps reach onTabSelected by action id and run the matching activity action on the
 * current selection.
 */
package com.milevo.toast.file.view.base;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.ActionSheetConfig;
import com.milevo.toast.file.view.navigation.selectmode.BottomSelectModeBar;
import com.milevo.toast.file.view.navigation.selectmode.TopSelectModeBar;

/**
 * The child listener of a screen outside the main screen: answers what the screen's content fragment
 * reports as MainActivity's SelectModeCallback does, on the screen's own toolbar, dialogs and
 * select-mode bars (where its layout has them), and closes the screen where the main screen would
 * go back to the drive tab.
 */
public class ScreenChildListener extends EmptyOnChildListener implements TopSelectModeBar.OnTabListener,
        BottomSelectModeBar.OnTabSelectedListener {
    protected final BaseAppCompatActivity activity;

    public ScreenChildListener(BaseAppCompatActivity activity) {
        this.activity = activity;
    }

    /** The bottom bar's menu for the drive's select mode. */
    protected int getSelectModeMenu() {
        return R.menu.bottom_select_mode_menu;
    }

    @Override
    public void onUpdateTitle(String title) {
        activity.setToolbarTitle(title);
    }

    @Override
    public void onFinishContentFragment() {
        activity.finish();
    }

    @Override
    public void dismissAllDialogs() {
        activity.dismissDialogs();
    }

    @Override
    public void showCommonDialog(String title, String message, String cancelLabel, String okLabel,
            boolean hasCheckBox, boolean isChecked, String checkBoxLabel, CommonDialogFragment.OnClickListener clickListener) {
        activity.showConfirmDialogFull(title, message, cancelLabel, okLabel, hasCheckBox, isChecked, checkBoxLabel, clickListener);
    }

    /** The main screen's notice; either answer closes the screen. */
    @Override
    public void receiveDriveDisconnection(String message) {
        activity.showConfirmDialogFull(activity.getString(R.string.notification), message, null,
                activity.getString(R.string.btn_ok), false, false, null, new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onDismiss(boolean isDismissed) {
                        activity.finish();
                    }

                    @Override
                    public void onConfirm(boolean isConfirmed) {
                        activity.finish();
                    }
                });
    }

    @Override
    public void onLoading(boolean isLoading) {
        activity.showLoading(isLoading);
    }

    @Override
    public void onChangeSelectMode(boolean selectMode, boolean clickMode) {
        activity.setSelectMode(selectMode, clickMode, getSelectModeMenu(), BaseAppCompatActivity.tabIndices);
    }

    @Override
    public void onCloseSelectMode() {
        // Passes -1 as the menu and null tab indices, the values used whenever select mode is
        // turned off here.
        activity.setSelectMode(false, false, -1, null);
    }

    @Override
    public void onToggleAllSelect() {
        // Toggling all items only asks the current fragment to refresh its content through
        // onResumeContent; nothing here changes the selection itself.
        activity.currentFragment.onResumeContent();
    }

    @Override
    public void onUpdateSelect(int selectedCount, boolean isAllSelected, boolean isSelectable,
            boolean isDeletable, boolean isRestorable) {
        // Both bars are refreshed from the same counts, so the top bar's count and the bottom
        // bar's enabled actions stay in step.
        activity.topSelectModeBar.updateSelection(selectedCount, isAllSelected);
        activity.updateBottomBar(selectedCount, isSelectable, isDeletable, isRestorable);
    }

    @Override
    public void onTabSelected(int actionId) {
        // Action ids not listed fall through with no effect; copy and copy_to_mydrive share one
        // branch that opens the share dialog with a null argument.
        switch (actionId) {
            case R.id.download:
                activity.requestDownloadSelected();
                break;

            case R.id.delete:
                activity.onRemoteMove(activity.currentFragment.getSearchText(), null);
                break;

            case R.id.move:
                activity.showCopyDialog();
                break;

            case R.id.tag:
                activity.openSelectedObjects();
                break;

            case R.id.copy:
            case R.id.copy_to_mydrive:
                activity.openShareDialog(null);
                break;
        }
    }

    @Override
    public void onShowActionSheet(ActionSheetConfig.Type type, Object item, String sourcePath, String fileName,
            String destinationPath, String checksum, boolean isAlbumCover) {
        // A null item yields isDirectory false and passes null on. Any non-null item must be a
        // MetaObject, since both casts throw ClassCastException otherwise.
        boolean isDirectory = item != null && ((MetaObject) item).isFolder();
        activity.showMetaObjectSheet(type, (MetaObject) item, sourcePath, fileName, isDirectory, destinationPath,
                checksum, isAlbumCover);
    }

    /** A tap on a viewer's page shows or hides the toolbar; the page's own bottom bar follows the toolbar. */
    @Override
    public void onClickChild() {
        activity.toggleFullScreen(true);
    }

    @Override
    public boolean isActionBarVisible() {
        // getSupportActionBar can return null for a theme without an action bar, and in that case
        // this reports the bar as not visible.
        return activity.getSupportActionBar() != null && activity.getSupportActionBar().isShowing();
    }
}
