/*
 * Base for the app's content screens. It holds the host callbacks, the root view, an optional
 * loading bar, an optional error/empty layout and a list of pending Volley requests, and gives
 * defaults for subclasses to override. Most UI helpers act on a view the fragment owns when one
 * was found, and otherwise pass the call to the child listener; when neither exists they do
 * nothing. Subclasses must set rootView before calling initLoadingBar, initErrorEmptyLayout or
 * updateTitleDelayed, and must call initPendingRequests before addRequest.
 * handleContentReplacement picks the next content screen from the concrete class and from the
 * contentType given to setContentType.
 */
package com.milevo.toast.file.view.base;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.MenuRes;
import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.CommonLoadingBar;
import com.milevo.toast.file.common.view.ErrorEmptyLayout;
import com.milevo.toast.file.model.Message;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.share.ShareContainer;
import com.milevo.toast.file.model.share.ShareInfo;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.remote.model.Device;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.base.dialog.DialogShower;
import com.milevo.toast.file.view.common.guide.SelectModeGuideLayout;
import com.milevo.toast.file.view.drive.filelist.FileListFragment;
import com.milevo.toast.file.view.drive.gather.GatherFragment;
import com.milevo.toast.file.view.drive.share.root.ShareRootFragment;
import com.milevo.toast.file.view.drive.trash.TrashFragment;
import com.milevo.toast.file.view.local.compress.LocalArchiveEntryListFragment;
import com.milevo.toast.file.view.local.filelist.LocalFileListFragment;
import com.milevo.toast.file.view.local.report.cachefolder.LocalCacheFolderReportFragment;
import com.milevo.toast.file.view.local.report.duplicatefile.LocalDuplicateFileReportFragment;
import com.milevo.toast.file.view.local.report.massivefile.LocalMassiveFileReportFragment;
import com.milevo.toast.file.view.local.report.unusedapp.LocalUnusedAppReportFragment;
import com.milevo.toast.file.view.local.sectionfilelist.LocalSectionFileListFragment;
import com.milevo.toast.file.view.main.ContentMainFragmentType;
import com.milevo.toast.file.view.main.tab.current.CurrentDeviceTabFragment;
import com.milevo.toast.file.view.main.tab.drive.DriveTabFragment;
import com.milevo.toast.file.view.MessageHelper;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.ActionSheetConfig;
import com.milevo.toast.file.view.navigation.drawer.NavigationDrawerFragment;
import com.milevo.toast.file.view.remote.device.DeviceTypeConfig;
import com.milevo.toast.file.view.remote.entry.RemoteDeviceEntryFragment;
import com.milevo.toast.file.view.remote.filelist.RemoteFileListFragment;
import com.milevo.toast.file.view.remote.root.RemoteRootFragment;
import com.milevo.toast.file.view.socket.setting.SocketStorageFragment;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.trello.rxlifecycle3.components.support.RxFragment;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends RxFragment {

    /**
     * Host callbacks, null until setChildListener is called; each use in this class checks for
     * null before calling it.
     */
    @Nullable
    protected OnChildListener childListener;
    protected OnRemoteChildListener remoteChildListener;
    /**
     * Null until initPendingRequests runs. While it is null, addRequest drops requests and
     * cancelRequests does nothing.
     */
    protected List<Request> pendingRequests;
    protected boolean visible;
    protected String title;

    protected View rootView;

    protected CommonLoadingBar loadingBar;
    protected ErrorEmptyLayout errorEmptyLayout;
    /**
     * Holds the last value passed to setLoadingState; onDestroyView resets it to false without
     * touching the bar.
     */
    protected boolean loading = false;

    protected ShareInfo shareInfo;
    protected String shareId;
    protected ShareContainer shareContainer;

    /**
     * Null means no content type was set. handleContentReplacement then uses CURRENT_TAB for local
     * screens and makes a replacement for remote screens; a set value makes the two remote screens
     * return true with no replacement.
     */
    private ContentMainFragmentType contentType = null;

    /**
     * The list defaults below return a new empty ArrayList on each call, so a screen with no
     * override reports no selection, keys or objects.
     */
    public List<FileInfo> getSelectedFiles() {
        return new ArrayList<>();
    }

    public List<String> getItemKeys() {
        return new ArrayList<>();
    }

    public List<MetaObject> getMetaObjects() {
        return new ArrayList<>();
    }

    /**
     * Sum of the two pixel heights; either one is 0 when it cannot be resolved. For example, an
     * action bar of 168 px and a status bar of 72 px give 240.
     */
    public int getTopInset() {
        int height = getActionBarHeight();

        return height + getStatusBarHeight();
    }

    public int getStatusBarHeight() {
        int result = 0;
        try {
            // getIdentifier returns 0 when the platform defines no such dimen, so the result stays
            // 0; any exception while reading is logged and also gives 0.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            BaseLog.d("getStatusBarHeight> e: " + e);
        }
        return result;
    }

    /**
     * In this class showMessage is empty, so the no-response text appears only where a subclass
     * overrides showMessage.
     */
    protected void showNoResponseError() {
        String message = getString(R.string.no_response_error);

        showMessage(message);
    }

    protected void showMessage(final String message) {
        // Do nothing
    }

    protected boolean hasNoShareId() {
        return (shareId == null);
    }

    protected boolean hasShareContainer() {
        return (shareContainer != null);
    }

    /**
     * Works only through the child listener and returns false without one. The branch is chosen by
     * the concrete class.
     */
    public boolean handleContentReplacement() {
        if (childListener == null) {
            return false;
        }

        // equals compares exact classes, so a subclass of any class listed below matches no branch
        // and ends with false and no replacement.
        Class<?> clazz = getClass();
        // These screens return true and request no replacement.
        if (clazz.equals(LocalArchiveEntryListFragment.class)
                || clazz.equals(SocketStorageFragment.class)
                || clazz.equals(RemoteDeviceEntryFragment.class)
                || clazz.equals(DriveTabFragment.class)
                || clazz.equals(CurrentDeviceTabFragment.class)
                || clazz.equals(NavigationDrawerFragment.class)) {
            return true;
        } else if (clazz.equals(LocalFileListFragment.class)
                || clazz.equals(LocalSectionFileListFragment.class)
                || clazz.equals(LocalMassiveFileReportFragment.class)
                || clazz.equals(LocalCacheFolderReportFragment.class)
                || clazz.equals(LocalUnusedAppReportFragment.class)
                || clazz.equals(LocalDuplicateFileReportFragment.class)) {
            // Local screens go back to the content type given to setContentType, or to CURRENT_TAB
            // when none was set.
            childListener.onReplaceContentFragment((this.contentType == null) ? ContentMainFragmentType.CURRENT_TAB : contentType, null, null);
        } else if (clazz.equals(FileListFragment.class)
                || clazz.equals(ShareRootFragment.class)
                || clazz.equals(TrashFragment.class)
                || clazz.equals(GatherFragment.class)) {
            // Drive screens always go back to DRIVE_TAB and pass no device or folder id.
            childListener.onReplaceContentFragment(ContentMainFragmentType.DRIVE_TAB, null, null);
        } else if (clazz.equals(RemoteFileListFragment.class)) {
            // A set content type stops the remote file list here, before the selection is cleared
            // or any device is looked up.
            if (this.contentType != null) {
                return true;
            }

            // The shared selection is cleared before switching, so the remote file list's selected
            // files are not carried into the next screen.
            AppSession.clearSelectedFiles();

            String deviceId = getDeviceId();

            // The device id comes from the getDeviceId override; when no device matches, osType
            // stays null and is passed on as null.
            Device device = DriveDeviceState.getInstance().findDeviceById(deviceId);

            String osType = null;
            if (device != null) {
                osType = device.getOsType();
            }

            // An Android device goes to REMOTE_ROOT and any other OS type goes to REMOTE_ENTRY.
            // The device id is passed along in both cases.
            ContentMainFragmentType contentMainFragmentType =
                    DeviceTypeConfig.isAndroidOsType(osType) ? ContentMainFragmentType.REMOTE_ROOT : ContentMainFragmentType.REMOTE_ENTRY;

            childListener.onReplaceContentFragment(contentMainFragmentType, deviceId, null);
        } else if (clazz.equals(RemoteRootFragment.class)) {
            if (this.contentType != null) {
                return true;
            }

            // The remote root goes back to REMOTE_ENTRY with no device id.
            childListener.onReplaceContentFragment(ContentMainFragmentType.REMOTE_ENTRY, null, null);
        }

        // True comes only from the early returns above. Every replacement request, and every class
        // not listed, ends here with false.
        return false;
    }

    /**
     * Checks the listener again when it runs, so a delayed call from updateTitleDelayed reaches a
     * listener that was set during the delay.
     */
    private void updateTitle(final String newTitle) {
        if (childListener == null) {
            return;
        }

        childListener.onUpdateTitle(newTitle);
    }

    public String getSearchKeyword() {
        return null;
    }

    public String getDeviceId() {
        return null;
    }

    /**
     * PHOTO is the default gather type for screens that do not override this.
     */
    public GATHER_TYPE getGatherType() {
        return GATHER_TYPE.PHOTO;
    }

    public String getFolderId() {
        return null;
    }

    public int getPageIndex() {
        return 0;
    }

    public long getTotalSize() {
        return 0L;
    }

    public void setContentType(ContentMainFragmentType contentType) {
        this.contentType = contentType;
    }

    protected void setFloatButtonVisibility(boolean visible) {
        if (childListener != null) {
            childListener.doSetFloatButtonVisibility(visible);
        }
    }

    public String getFolderName() {
        return null;
    }

    public MetaObject getCurrentMetaObject() {
        return null;
    }

    /**
     * Drive of the folder shown, or null when the screen shows no drive folder.
     */
    public String getDriveId() {
        MetaObject current = getCurrentMetaObject();
        return current == null ? null : current.getDriveId();
    }

    public void setChildListener(OnChildListener childListener) {
        this.childListener = childListener;
    }

    public void setRemoteChildListener(OnRemoteChildListener childListener) {
        this.remoteChildListener = childListener;
    }

    @LayoutRes
    public int getMenuLayoutRes() {
        return R.layout.menu_more;
    }

    public void refreshContent() {

    }

    public boolean isMultiSelectable() {
        return false;
    }

    public boolean hasFloatingButton() {
        return false;
    }

    public boolean isSearchable() {
        return false;
    }

    /**
     * Valid indexes run from 0 to itemSize - 1. For itemSize 3, index 3 is out of range, and with
     * itemSize 0 every index is.
     */
    protected boolean isOutOfRange(final int index, final int itemSize) {
        return (index < 0 || index >= itemSize);
    }

    public boolean isSelectable() {
        return false;
    }

    public boolean isSortable() {
        return false;
    }

    /** The sort hook of this class is onPageChanged, as the main screen calls it. */
    public void applySort(final int sortIndex) {
        onPageChanged(sortIndex);
    }

    /** onRefresh starts select mode, as the main screen's select menu calls it. */
    public void enterSelectMode() {
        onRefresh();
    }

    /** onResumeContent toggles select-all in the screens that select. */
    public void toggleAllSelect() {
        onResumeContent();
    }

    /** The selecting screens give their selected count, and the bottom bar's flags, through the
     * hooks the main screen reads: getPageIndex, isSearchable, isSelectable, hasFloatingButton. */
    public int getSelectedCount() {
        return getPageIndex();
    }

    public boolean hasSelectedItems() {
        // False by default, because the base getSelectedFiles returns an empty list.
        return !getSelectedFiles().isEmpty();
    }

    public boolean isDeleteEnabled() {
        return isSearchable();
    }

    public boolean isExtraButtonVisible() {
        return isSelectable();
    }

    public boolean isButtonEnabled() {
        return hasFloatingButton();
    }

    public void onFileCountChanged(final int fileCount) {

    };

    /**
     * Creates a new list and drops any earlier one without cancelling it; cancelRequests only
     * reaches requests in the current list.
     */
    protected void initPendingRequests() {
        pendingRequests = new ArrayList<>();
    }

    protected void initErrorEmptyLayout(ErrorEmptyLayout.OnTabListener onTabListener) {
        // rootView must already be set. If the layout has no error_empty_layout, the field stays
        // null and every showEmpty and showError helper below returns without effect.
        errorEmptyLayout = (ErrorEmptyLayout) rootView.findViewById(R.id.error_empty_layout);

        if (errorEmptyLayout != null) {
            errorEmptyLayout.setOnTabListener(onTabListener);
        }
    }

    protected void initLoadingBar() {
        // rootView must already be set. A null bar makes setLoadingState pass loading changes to
        // the child listener.
        loadingBar = (CommonLoadingBar) rootView.findViewById(R.id.fragment_loading_bar);
    }

    protected void showNotificationDialog() {
        // Returns before any getString call when the fragment has no activity.
        if (getActivity() == null) {
            return;
        }

        // Casts the host activity to BaseAppCompatActivity, so the fragment must be hosted by one.
        DialogShower.showMessageDialog(
                getActivity().getSupportFragmentManager(),
                (BaseAppCompatActivity) getActivity(),
                getString(R.string.notification),
                MessageHelper.buildMaxMediaCountMessage(getActivity()),
                null);
    }

    /**
     * Each show helper below does nothing when initErrorEmptyLayout found no layout, and otherwise
     * passes its arguments unchanged to one ErrorEmptyLayout method.
     */
    protected void showEmptyLayout(boolean show, int layoutResId, boolean isId) {
        if (errorEmptyLayout == null) {
            return;
        }

        errorEmptyLayout.showErrorResId(show, layoutResId, isId);
    }

    protected void showEmptyLayoutWithAction(boolean show, int layoutResId, boolean isId, int imageResId) {
        if (errorEmptyLayout == null) {
            return;
        }

        errorEmptyLayout.showErrorResIdWithImage(show, layoutResId, isId, imageResId);
    }

    protected void showEmptyLayoutText(boolean show, String text) {
        if (errorEmptyLayout == null) {
            return;
        }

        errorEmptyLayout.showEmptyMessage(show, text);
    }

    protected void showEmptyLayoutIndexed(boolean show, int couponStringRedId, int couponIndex) {
        if (errorEmptyLayout == null) {
            return;
        }

        errorEmptyLayout.showEmptyResIdWithButton(show, couponStringRedId, couponIndex);
    }

    protected void showEmptyLayoutTexts(boolean show, String contentString, String buttonString) {
        if (errorEmptyLayout == null) {
            return;
        }

        errorEmptyLayout.showEmptyWithButton(show, contentString, buttonString);
    }

    protected void showEmptyLayoutMessage(boolean isEmptyShow, String messageRes, boolean showButton) {
        if (errorEmptyLayout == null) {
            return;
        }

        errorEmptyLayout.showErrorMessage(isEmptyShow, messageRes, showButton);
    }

    protected void showEmptyLayoutCode(boolean show, int layoutResId) {
        if (errorEmptyLayout == null) {
            return;
        }

        errorEmptyLayout.showEmptyResIdHideButton(show, layoutResId);
    }

    protected void showErrorLayout(boolean show, int errorResId) {
        if (errorEmptyLayout == null) {
            return;
        }
        errorEmptyLayout.showEmptyResId(show, errorResId);
    }

    /**
     * Requests added before initPendingRequests are not tracked and are not cancelled later.
     */
    protected void addRequest(Request request) {
        if (pendingRequests == null) {
            return;
        }
        pendingRequests.add(request);
    }

    /**
     * Calls cancel only on requests not already cancelled, then empties the list so it can be
     * reused for new requests.
     */
    protected void cancelRequests() {
        if (pendingRequests != null) {
            for (Request r : pendingRequests) {
                if (!r.isCanceled()) {
                    r.cancel();
                }
            }
            pendingRequests.clear();
        }
    }

    public void onSelectAllChanged(final boolean isSelectAll) {

    }

    public void onRefresh() {

    }

    public boolean isSwipeEnabled() {
        return false;
    }

    public void onPageChanged(final int position) {
    }

    public void onResumeContent() {
    }

    public boolean canHandleBack() {
        return false;
    }

    public void onSearchCleared() {
    }

    public String getSearchText() {
        return null;
    }

    protected void setSelectModeGuideVisible(final boolean stopCountMode) {
        // No view after onDestroyView, or before the view is created.
        if (getView() == null) {
            return;
        }

        final View guideLayoutView = getView().findViewById(R.id.select_mode_guide_layout);
        // instanceof is also false for a missing view, so screens without the guide layout are
        // skipped; stopCountMode is passed to hideGuide unchanged.
        if (guideLayoutView instanceof SelectModeGuideLayout) {
            ((SelectModeGuideLayout) guideLayoutView).hideGuide(stopCountMode);
        }
    }

    public int getActionBarHeight() {
        int actionBarHeight = 0;
        try {
            TypedValue typedValue = new TypedValue ();
            Resources.Theme theme = (getActivity() == null ? null : getActivity().getTheme());
            // Resolves the theme's actionBarSize attribute and converts its complex dimension to
            // pixels with the display metrics. The result is 0 when there is no activity or the
            // attribute does not resolve; exceptions are logged and also give 0.
            if (theme != null && theme.resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(
                        typedValue.data, getResources().getDisplayMetrics()
                );
            }
        } catch (Exception e) {
            BaseLog.d("getActionBarHeight> e: " + e);
        }

        return actionBarHeight;
    }

    protected Context getAppContext() {
        // Uses the application context while attached to an activity; otherwise getContext, which
        // can be null when the fragment is detached.
        return (getActivity() != null
                ? getActivity().getApplicationContext() : getContext());
    }

    /**
     * Update the title string
     */
    protected void updateTitleDelayed(final String newTitle, boolean isFirst) {
        // The first title, or one sent while no listener is set yet, is posted 100 ms later on
        // rootView so a listener attached in that time still receives it; rootView must be
        // non-null here.
        if (isFirst || childListener == null) {
            rootView.postDelayed(() -> updateTitle(newTitle), 100);
            return;
        }

        updateTitle(newTitle);
    }

    @Override
    public void onDestroyView() {
        // Clears only the flag; the loading bar belongs to the view being destroyed.
        loading = false;

        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Hides the bar, or tells the listener, each time the fragment stops, so no loading state
        // stays shown while it is stopped.
        setLoading(false);
    }

    protected void setLoading(boolean isLoading) {
        setLoadingState(isLoading, false);
    }

    /**
     * Sets the flag first. The fragment's own bar takes both visibility and blocking; without a
     * bar, the listener's two-argument onLoading gets both values.
     */
    protected void setLoadingState(boolean isLoading, boolean isBlocked) {
        loading = isLoading;
        if (loadingBar != null) {
            loadingBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            loadingBar.setBlocked(isBlocked);
        } else {
            if (childListener != null) {
                childListener.onLoading(isLoading, isBlocked);
            }
        }
    }

    protected boolean checkCommonErrorFlow(int screenType, Message msg) {
        // Without a listener the error counts as not handled and false is returned; otherwise the
        // listener's answer is returned.
        if (childListener == null) {
            return false;
        }

        return childListener.onCheckCommonErrorFlow(screenType, msg);
    }

    protected boolean checkCommonNetworkError(NetworkResponseError networkError) {
        if (childListener == null) {
            return false;
        }

        return childListener.onCheckCommonErrorFlow(networkError);
    }

    public void onActionSelected(final String type, String data) {

    }

    public interface ViewTypeProvider {

        void onReady();

        void onRelease();

        ViewType getViewType();
    }

    public void onTextChanged(final String oldText, final String newText) {
    }

    /**
     * Callbacks the host supplies. This class calls onReplaceContentFragment, onUpdateTitle,
     * doSetFloatButtonVisibility, the two-argument onLoading and both onCheckCommonErrorFlow
     * overloads.
     */
    public interface OnChildListener {

        void onAfterApiCall();

        void showCommonDialog(String title, String desc, String btn1Str, String btn2Str, boolean hasCheckBox, boolean isChecked, String checkBoxLabel, CommonDialogFragment.OnClickListener listener);

        void setVisibilityHistoryFragment(boolean isVisible);

        void onChangeSelectMode(boolean isSelectMode, boolean showActionBar);

        void onUpdateSelect(int checkState, boolean isDisableDeselect, boolean isDisableSelect, boolean keepActionBar, boolean changeFloatingVisibility);

        void onUpdateTitle(String titleString);

        void onUpdateFloatButtonVisibility();

        void doSetFloatButtonVisibility(boolean isVisible);

        void onClickChild();

        boolean onCheckCommonErrorFlow(int screenType, Message msg);

        boolean onCheckCommonErrorFlow(NetworkResponseError networkError);

        void onLoading(boolean isLoading);

        void onLoading(boolean isLoading, boolean isBlocked);

        void receiveDeviceUnregistration(String deviceName);

        void receiveDriveDisconnection(final String reason);

        void dismissAllDialogs();

        void onFinishContentFragment();

        void onShowActionSheet(final ActionSheetConfig.Type actionType, final Object userInfo, final String value1,
                               final String value2, final String value3, final String value4, boolean isBigThumb);

        void onError(int errorType, String errorMessage);

        void onReplaceContentFragment(ContentMainFragmentType contentMainFragmentType, String deviceId, String folderId);

        void onSwitchContentFragmentBehavior(boolean isEnabled);

        void onRefreshService();

        void onChangeSelectModeItemState(int selectedCount, boolean isTrash);

        void onSignInGoogle();

        void setBottomPlayingBarVisible(boolean isVisible);

        void setSelectAllEnabled(boolean isEnabled);

        boolean isActionBarVisible();

        void onChangeSelectMode(@MenuRes int menuLayoutRes, boolean isSelectMode, boolean disableScrollLock);
    }

    public interface ChildFragment {
    }

    public interface OnRemoteChildListener {

        void onShowProgressBarDialog();

        void onSetProgress(int progress);

        void onDismissProgressBarDialog();
    }
}
