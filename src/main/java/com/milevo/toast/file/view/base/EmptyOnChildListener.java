/*
 * Implements BaseFragment.OnChildListener with every callback empty. It can fill a listener slot
 * where no host reaction is wanted, or be subclassed to override only the callbacks that are
 * needed.
 */
package com.milevo.toast.file.view.base;

import androidx.annotation.MenuRes;
import androidx.annotation.Nullable;

import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.model.Message;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.view.main.ContentMainFragmentType;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.ActionSheetConfig;

public class EmptyOnChildListener implements BaseFragment.OnChildListener {

    /**
     * Ignores the fragment type and both nullable title arguments; no content is replaced.
     */
    @Override
    public void onReplaceContentFragment(ContentMainFragmentType fragmentType, @Nullable String titleText, @Nullable String titleParameter) { }

    @Override
    public void onFinishContentFragment() { }

    @Override
    public void dismissAllDialogs() { }

    @Override
    public void showCommonDialog(String contentMessage, String positiveButton, String negativeButton, String checkMessage, boolean isCheckBoxVisible, boolean isCheckBoxChecked, String tag, CommonDialogFragment.OnClickListener listener) { }

    /**
     * Errors reported here are dropped without any UI.
     */
    @Override
    public void onError(int what, String tag) { }

    /**
     * Both onLoading overloads are empty, so no loading indicator is shown or hidden.
     */
    @Override
    public void onLoading(boolean flag) { }

    @Override
    public void onLoading(boolean flag, boolean useAnim) { }

    /**
     * Both onCheckCommonErrorFlow overloads return false, so callers that branch on the result
     * take the false path for every error.
     */
    @Override
    public boolean onCheckCommonErrorFlow(int what, Message message) { return false; }

    @Override
    public boolean onCheckCommonErrorFlow(NetworkResponseError error) { return false; }

    @Override
    public void doSetFloatButtonVisibility(boolean visibility) { }

    @Override
    public void onRefreshService() { }

    @Override
    public void onUpdateTitle(String title) { }

    @Override
    public void onClickChild() { }

    @Override
    public void onAfterApiCall() { }

    /**
     * Both onChangeSelectMode overloads ignore their arguments and do nothing.
     */
    @Override
    public void onChangeSelectMode(boolean selectMode, boolean visibleFolderOnly) { }

    @Override
    public void onChangeSelectMode(@MenuRes int menuRes, boolean visibleFolderOnly, boolean setAutoSelect) { }

    @Override
    public void onChangeSelectModeItemState(int count, boolean autoSelectChange) { }

    @Override
    public void onUpdateFloatButtonVisibility() { }

    @Override
    public void onSwitchContentFragmentBehavior(boolean isEnable) { }

    /**
     * All five selection arguments are ignored.
     */
    @Override
    public void onUpdateSelect(int selectedCount, boolean allSelected, boolean myDriveOnlyOneSelect, boolean setAllSelect, boolean canSelectableNormalSecureMode) { }

    @Override
    public void onSignInGoogle() { }

    /**
     * The action sheet type, data and selection strings are discarded; no sheet is shown.
     */
    @Override
    public void onShowActionSheet(ActionSheetConfig.Type actionSheetType, Object data, String selectedColor, String selectedBrightness, String selectedSort, String selectedViewType, boolean isSetting) { }

    /**
     * Always reports the action bar as not visible.
     */
    @Override
    public boolean isActionBarVisible() { return false; }

    @Override
    public void setBottomPlayingBarVisible(boolean visible) { }

    @Override
    public void setVisibilityHistoryFragment(boolean show) { }

    @Override
    public void setSelectAllEnabled(boolean enable) { }

    /**
     * Disconnection and unregistration descriptions are dropped.
     */
    @Override
    public void receiveDriveDisconnection(String description) { }

    @Override
    public void receiveDeviceUnregistration(String description) { }
}
