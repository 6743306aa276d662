/*
 * Base activity that the app's screens extend. It owns the shared screen parts: toolbar, status
 * bar colour, loading bar, error/empty layout, select-mode bars, floating button and the "more"
 * popup menu. It also routes file actions (copy, move, delete, rename, download, upload, share) to
 * dialog helper classes through the support FragmentManager. Subclasses fill currentFragment,
 * pageKey, accountId, shareInfo and shareContainer, and most routing reads these, often branching
 * on the exact class of the current fragment. Shared-intent uploads are loaded off the main
 * thread, posted back through the floating button, then run by method name through DialogShower
 * with matching parameter-type arrays. The lifecycle callbacks pair EventBus registration across
 * onStart and onStop, and check the lock screen and session refresh on resume.
 */
package com.milevo.toast.file.view.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleableRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import core.lib.app.base.ThemeStyleables;
import billing.service.BillingRepository;
import billing.subscription.SubscriptionViewModel;

import com.google.common.collect.Iterables;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.event.StorageEvent;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.application.preferences.GeneralPreferences;
import com.milevo.toast.file.common.announce.Announcer;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.maintenance.VersionAndMaintenanceCheckEvent;
import com.milevo.toast.file.common.maintenance.VersionAndMaintenanceCheckService;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.AppUtils;
import com.milevo.toast.file.common.util.DeviceInfo;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.CommonEditTextDialogFragment;
import com.milevo.toast.file.common.view.CommonLoadingBar;
import com.milevo.toast.file.common.view.CommonRadioDialogFragment;
import com.milevo.toast.file.common.view.ErrorEmptyLayout;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.drive.asyncjob.AsyncJobConfig;
import com.milevo.toast.file.drive.asyncjob.AsyncJobEvent;
import com.milevo.toast.file.drive.asyncjob.AsyncJobEventWithdraw;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.model.Message;
import com.milevo.toast.file.model.initialinfo.ToastVersion;
import com.milevo.toast.file.model.notice.Announcement;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.service.MetaDrive;
import com.milevo.toast.file.model.share.ShareContainer;
import com.milevo.toast.file.model.share.ShareInfo;
import com.milevo.toast.file.model.socket.SocketFileObject;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.network.error.ErrorMessageHelper;
import com.milevo.toast.file.network.error.ServerMaintenanceEvent;
import com.milevo.toast.file.remote.event.RemoteVersionUpdateEvent;
import com.milevo.toast.file.remote.event.compress.RemotePasswordRequiredDialogEvent;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.compress.ExtractRequest;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.milevo.toast.file.socket.event.SocketFileCompleteCopyEvent;
import com.milevo.toast.file.socket.event.SocketFileCompleteMoveEvent;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.download.DownloadManager;
import com.milevo.toast.file.updownload.event.UpDownloadReadyEvent;
import com.milevo.toast.file.updownload.event.remote.RemoteUpDownloadRequestFailEvent;
import com.milevo.toast.file.updownload.remoteupload.RemoteUploadRequestManager;
import com.milevo.toast.file.view.MessageHelper;
import com.milevo.toast.file.view.base.dialog.ActivityResultHandler;
import com.milevo.toast.file.view.base.dialog.AnnounceDialogs;
import com.milevo.toast.file.view.base.dialog.BookmarkDialogs;
import com.milevo.toast.file.view.base.dialog.DeviceActions;
import com.milevo.toast.file.view.base.dialog.DialogShower;
import com.milevo.toast.file.view.base.dialog.ErrorDialogs;
import com.milevo.toast.file.view.base.dialog.FileActionHelper;
import com.milevo.toast.file.view.base.dialog.FileChooserIntents;
import com.milevo.toast.file.view.base.dialog.FileOperationDialogs;
import com.milevo.toast.file.view.base.dialog.FileTransferLauncher;
import com.milevo.toast.file.view.base.dialog.GoogleSignInHelper;
import com.milevo.toast.file.view.base.dialog.MaintenanceVersionDialogs;
import com.milevo.toast.file.view.base.dialog.MetaObjectListUtils;
import com.milevo.toast.file.view.base.dialog.SheetDialogs;
import com.milevo.toast.file.view.base.dialog.ShareErrorHelper;
import com.milevo.toast.file.view.base.loader.UriFileLoader;
import com.milevo.toast.file.view.billing.purchase.BillingStateViewModel;
import com.milevo.toast.file.view.billing.purchase.BillingStateViewModel.BillingStateViewModelFactory;
import com.milevo.toast.file.view.drive.filelist.FileListFragment;
import com.milevo.toast.file.view.drive.share.ShareConfig;
import com.milevo.toast.file.view.local.filelist.LocalFileListFragment;
import com.milevo.toast.file.view.main.ContentMainFragmentType;
import com.milevo.toast.file.view.main.UpdateActivity;
import com.milevo.toast.file.view.main.login.LoginActivity;
import com.milevo.toast.file.view.main.tab.drive.DriveTabFragment;
import com.milevo.toast.file.view.navigation.FloatingButtonLayout;
import com.milevo.toast.file.view.navigation.bottomsheet.DriveFilterSheetFragment;
import com.milevo.toast.file.view.navigation.bottomsheet.SortSheetDialogFragment;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.ActionSheetConfig;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.BaseActionSheetDialogFragment;
import com.milevo.toast.file.view.navigation.selectmode.BottomSelectModeBar;
import com.milevo.toast.file.view.navigation.selectmode.TopSelectModeBar;
import com.milevo.toast.file.view.remote.device.DeviceDetailActivity;
import com.milevo.toast.file.view.remote.device.DeviceTypeConfig;
import com.milevo.toast.file.view.remote.file.RemoteFileViewerActivity;
import com.milevo.toast.file.view.remote.filelist.RemoteFileListFragment;
import com.milevo.toast.file.view.remote.photoviewer.RemotePhotoViewerActivity;
import com.milevo.toast.file.view.remote.root.RemoteRootFragment;
import com.milevo.toast.file.view.remote.sectionfilelist.RemoteSectionFileListFragment;
import com.milevo.toast.file.view.setting.lockscreen.LockScreenDialogFragment;
import com.milevo.toast.file.view.setting.permission.PermissionType;
import com.milevo.toast.file.view.setting.permission.SDCardWritePermissionKind;
import com.milevo.toast.file.view.setting.permission.checker.ExternalStorageChecker;
import com.milevo.toast.file.view.socket.filelist.fragment.SocketFileListFragment;
import com.milevo.toast.file.view.updownload.download.DownloadListActivity;
import com.milevo.toast.file.view.updownload.remoteupload.RemoteUploadListActivity;
import com.milevo.toast.file.view.updownload.upload.UploadListActivity;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseAppCompatActivity extends RxAppCompatActivity {

    /**
     * Tab positions 0 through 4, one per tab, shared with subclasses as a static array.
     */
    protected final static int[] tabIndices = {0, 1, 2, 3, 4};

    /**
     * The list fragment that most actions read their selection, folder and drive from. When it is
     * null, getCurrentFragmentClass returns null, so the class-based branches in createNewFolder,
     * onMediaUploadClicked and the upload dispatchers do nothing. The selection actions return
     * early.
     */
    @Nullable
    protected BaseFragment currentFragment;

    /**
     * Mirrors the loading bar's visibility, but setLoadingBar updates it only when a loading bar
     * was found by initLoadingBar.
     */
    protected boolean loading = false;
    /**
     * Key of the current page, handed to most dialog helpers so their results can be tied back to
     * this screen; exposed through getPageKey.
     */
    protected String pageKey;
    /**
     * Signed-in account for drive requests; a null value is what hasNoAccount treats as "no
     * account", which changes share menu visibility.
     */
    protected String accountId;
    /**
     * Options menu inflated afresh on every onPrepareOptionsMenu; setupActionBar swaps it and
     * invalidates the menu only when the id actually changes.
     */
    @MenuRes
    protected int menuResId = R.menu.menu_empty;
    /**
     * Layout inflated into the "more" popup; -1 turns the popup off. The two share-more layouts
     * additionally get per-item visibility filtering in showMoreMenu.
     */
    @LayoutRes
    protected int moreMenuResId = R.layout.menu_more;
    /**
     * Read by updateStatusBarColor to choose the select-mode colour over the theme colour, so it
     * must be set before that call, as setSelectMode does.
     */
    protected boolean selectModeActive = false;
    /**
     * Set only for shared content; its entrance and external flags pick the navigation icon and
     * the share_info menu item.
     */
    protected ShareContainer shareContainer;
    protected CommonLoadingBar loadingBar;
    protected ErrorEmptyLayout errorEmptyLayout;
    protected TopSelectModeBar topSelectModeBar;
    protected BottomSelectModeBar bottomSelectModeBar;
    protected FloatingButtonLayout floatingButtonLayout;
    /**
     * Bound by ButterKnife in initLayout; layouts without a toolbar leave it null, so every use
     * checks for null first.
     */
    @BindView(R.id.toolbar)
    @Nullable
    protected Toolbar mToolbar;

    /**
     * The popup last built by showMoreMenu; each new popup replaces the reference, and
     * dismissPopupIfShowing and bindMenuItems act on it.
     */
    protected PopupWindow popupWindow;
    /**
     * Pending background load started by handleSharedIntent; onStop disposes it if still running
     * so its callbacks cannot post into a stopped screen.
     */
    private Disposable uploadDisposable;

    /**
     * True while the window is in full-screen mode; toggleFullScreen reads it to pick the
     * direction, then flips it.
     */
    protected boolean fullScreen = false;
    protected ShareInfo shareInfo;

    protected BillingStateViewModel viewModel;

    /**
     * True during the two-second window after a first Back press in onBackPressedConfirm; a second
     * press inside it leaves the screen.
     */
    private boolean backPressPending = false;
    /**
     * Set by requestRemoteDownload so onStart can hide the loading bar once no remote upload
     * request is pending and no download is active.
     */
    private boolean remoteDownloadRequested = false;
    /**
     * One-shot two-second timer: the tick interval equals the total, so onTick has no work.
     * onFinish ends the double-Back window, so a later press starts over with a new toast.
     */
    private final CountDownTimer backPressTimer = new CountDownTimer(2000, 2000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            backPressPending = false;
        }
    };

    /**
     * Menu action views carry their MenuItem as the view tag (set in bindMenuItems). The "more"
     * item opens the popup anchored to the tapped view; any other item goes through
     * onOptionsItemSelected as if picked from the menu. The throws clause lets it serve as an Rx
     * consumer.
     */
    private void onActionViewClick(View view) throws Exception {
        MenuItem menuItem = (MenuItem) view.getTag();
        if (menuItem.getItemId() == R.id.more) {
            showMoreMenu(view);
        } else {
            onOptionsItemSelected(menuItem);
        }
    }

    /**
     * A null result intent counts as "check", and the extra defaults to true, so only a result
     * that explicitly sets CHECK_LOCK_SCREEN to false skips the lock screen.
     */
    private boolean shouldCheckLockScreen(Intent data) {
        return data == null || data.getBooleanExtra("CHECK_LOCK_SCREEN", true);
    }

    /**
     * Maps an action-sheet item id to the matching file operation on that object; copy_to_mydrive
     * and copy share the copy path. Ids not listed here are ignored.
     */
    private void onSheetItemSelected(MetaObject item, String folderId, String accountId, String driveId, @IdRes int id) {
        switch (id) {
            case R.id.copy_to_mydrive:
            case R.id.copy:
                copyObject(item, folderId, driveId);
                break;
            case R.id.move:
                moveObject(item, folderId);
                break;
            case R.id.delete:
                deleteObject(item, folderId, driveId);
                break;
            case R.id.rename:
                showRenameDialog(item.getObjectId(), item.getObjectName(), folderId, !item.isFolder(), accountId, driveId);
                break;
            case R.id.download:
                downloadObject(item, folderId);
                break;
            case R.id.link_share:
                openShareSettings(item);
                break;
            case R.id.bookmark:
                BookmarkDialogs.toggleBookmark(getSupportFragmentManager(), this,pageKey, item);
                break;
            case R.id.move_to_folder:
                moveToFolder(item.getObjectId());
                break;
        }
    }

    /**
     * Callback for the new-task sheet opened by showNewTaskSheet: file upload (behind a storage
     * permission check), media upload, or new folder. Other ids do nothing.
     */
    private void onUploadMenuSelected(@IdRes int menuId) {
        switch (menuId) {
            case R.id.file_upload:
                requestUploadFromStorage();
                break;
            case R.id.media_upload:
                onMediaUploadClicked();
                break;
            case R.id.new_folder:
                createNewFolder();
                break;
        }
    }

    /**
     * Popup item taps are first handed to the subclass hook with the view's id, then the popup is
     * closed.
     */
    private void onViewItemClicked(View view) throws Exception {
        onItemIdSelected(view.getId());
        dismissPopupIfShowing();
    }

    /**
     * Both loaders call these from doOnSubscribe, so the bar appears on the subscribing thread as
     * soon as loading starts, before any work on the computation scheduler.
     */
    private void showLoadingBarUri(Disposable disposable) throws Exception {
        if (loadingBar != null) loadingBar.setVisibility(View.VISIBLE);
    }
    private void showLoadingBarPath(Disposable disposable) throws Exception{
        if (loadingBar != null) loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the new-folder flow by the exact fragment class. The drive list uses its current
     * folder plus the share URL and account. The remote device list passes device and folder ids
     * to DeviceActions. The socket list opens its own dialog. Any other class does nothing.
     */
    private void createNewFolder() {
        Class currentClass = getCurrentFragmentClass();
        if (currentClass == null) {
            return;
        }
        if (currentClass == FileListFragment.class) {
            String folderId = getSelectedFolderId();
            showFolderDialog(folderId, shareInfo != null ? shareInfo.getShareUrl() : null, this.accountId);
        } else if (currentClass == RemoteFileListFragment.class) {
            if (currentFragment != null) {
                String deviceId = currentFragment.getDeviceId();
                String folderId = currentFragment.getFolderId();
                DeviceActions.promptNewFolder(getSupportFragmentManager(), this, deviceId, folderId);
            }
        } else if (currentClass == SocketFileListFragment.class) {
            if (currentFragment instanceof SocketFileListFragment) {
                ((SocketFileListFragment) currentFragment).showNewFolderDialog();
            }
        }
    }

    /**
     * Builds and shows the "more" popup. Each child row gets a click subscription that lives until
     * destroy. For the share layouts, rows are hidden per share rules and counted. The popup is
     * sized from the visible count: with 5 rows and 2 hidden, height is 3 × 40dp and width is at
     * least 110dp.
     */
    private void showMoreMenu(View view) {
        if (moreMenuResId == -1) return;

        try {
            // Inflated with no parent, so the root's own layout params are dropped; the size comes
            // from the explicit measure and width/height below instead.
            ViewGroup layout = (ViewGroup) LayoutInflater.from(this).inflate(moreMenuResId, null);

            int count = layout.getChildCount();
            // Menu ids the current shareInfo allows, computed once for the loop.
            List<Integer> availableMenuIds = ShareConfig.getFunctionIdList(shareInfo);
            int numberOfMenuItem = count;
            for (int index = 0; index < count; index += 1) {
                final View item = layout.getChildAt(index);
                RxViews.clicks(item)
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe(clickedView -> onViewItemClicked(clickedView));

                // Only these two share layouts filter rows; for any other layout every child stays
                // visible and numberOfMenuItem keeps the full child count.
                if (moreMenuResId == R.layout.menu_share_more
                        || moreMenuResId == R.layout.menu_share_file_viewer_more) {
                    final int id = item.getId();

                    // Detail info, select and sort are shown even when the share does not list
                    // them.
                    boolean visible = availableMenuIds.contains(id)
                            || id == R.id.detail_info
                            || id == R.id.select
                            || id == R.id.sort;

                    boolean isShareEntrance = shareContainer != null && shareContainer.isShareEntrance();
                    // The share_info row is forced visible for a signed-in user viewing a to-user
                    // share opened from the share entrance, even if the allowed list lacks it.
                    if (id == R.id.share_info && !hasNoAccount() && ShareConfig.isToUserShare(shareInfo)
                            && isShareEntrance) {
                        visible = true;
                    }

                    // Checked after the rule above, so select is hidden whenever the share grants
                    // no actions for this account, despite being shown by default.
                    if (id == R.id.select && !ShareConfig.hasShareActions(shareInfo, accountId)) {
                        visible = false;
                    }
                    ViewUtils.setVisible(item, visible);

                    // Each hidden row shrinks the popup height by one 40dp row.
                    if (!visible) {
                        --numberOfMenuItem;
                    }
                }
            }
            // UNSPECIFIED lets the rows report their natural width, which is then clamped to at
            // least 110dp.
            layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int width = Math.max(ViewUtils.dpToPx(110), layout.getMeasuredWidth());
            int height = ViewUtils.dpToPx(40) * numberOfMenuItem;

            PopupWindow tPopupWindow = new PopupWindow(width, height);
            popupWindow = tPopupWindow;
            tPopupWindow.setContentView(layout);
            // A non-null background together with outside-touchable and focusable lets a tap
            // outside the popup or the Back key dismiss it.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // Shifted 40dp to the left of the anchor so the popup lines up under the action icon
            // rather than past the screen edge.
            popupWindow.showAsDropDown(view, (int) -ViewUtils.dpToPxFloat(40.0F), 0);

        } catch (WindowManager.BadTokenException e) {
            BaseLog.d("BadTokenException: " + e);
        }
    }

    /**
     * Observer for the billing view model's connected state. Null is ignored and true needs no
     * action. On false, if ActivityResultHandler says so, the main activity is started on its
     * current tab and this one finishes.
     */
    private void onUnlockStateChanged(Boolean unlocked) {
        if (unlocked == null) {
            return;
        }

        if (!unlocked && ActivityResultHandler.shouldReturnToMain(this)) {
            com.milevo.toast.file.application.ActivityNavigator.startMainActivity(this, 0, null, ContentMainFragmentType.CURRENT_TAB, null);
            finish();
        }
    }

    /**
     * ActivityResultHandler handles the result before the framework's own dispatch, for example to
     * fragments, runs.
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultHandler.handleResult(getSupportFragmentManager(), this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * False both before any popup was built and after it was dismissed.
     */
    private boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Posted 300ms later on the floating button's view, so initFloatingButton must have run first.
     * The paths are dispatched on the main thread after the loading bar is hidden.
     */
    private void postUploadPaths(List<String> paths) {
        floatingButtonLayout.postDelayed(() -> dispatchUploadPaths(paths), 300);
    }

    /**
     * Same delayed hand-off as postUploadPaths, for content URIs; also needs floatingButtonLayout
     * to be set.
     */
    private void postUploadUris(List<Uri> uris){
        floatingButtonLayout.postDelayed(() -> dispatchUploadUris(uris), 300);
    }

    /**
     * Clears the intent flag first so checkAnnouncement will not load announcements again for this
     * intent. The dialog then opens after a 300ms timer bound to DESTROY; if the activity is
     * destroyed first, no dialog is shown.
     */
    private void showAnnouncement(Announcer announcer, Announcement announcement) {
        getIntent().putExtra("ARG_SHOULD_CHECK_ANNOUNCE", false);

        Observable.timer(300, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(it -> {
                    showAnnouncementDialog(announcer, announcement, it);
                });
    }

    /**
     * Opens the file chooser only when external storage is granted; otherwise the permission
     * screen is started instead and the upload is not resumed here.
     */
    private void requestUploadFromStorage() {
        if (ExternalStorageChecker.isExternalStorageGranted()) {
            showStorageDialog();
        } else {
            requestPermissions(PermissionType.EXTERNAL_STORAGE);
        }
    }

    /**
     * Starts the media upload screen for the folder the current list shows, after a storage
     * permission check. The drive list needs both its current object and folder name. The remote
     * list fails only when device and folder ids are both null. The drive tab uses the current
     * drive's root. The socket list needs a non-empty drive id and folder name.
     */
    private void onMediaUploadClicked() {
        if (!ExternalStorageChecker.isExternalStorageGranted()) {
            requestPermissions(PermissionType.EXTERNAL_STORAGE);
            return;
        }

        Class currentCls = getCurrentFragmentClass();

        if (currentCls == null) {
            return;
        }

        if (currentCls == FileListFragment.class) {
            if (currentFragment != null) {
                String folderName = currentFragment.getFolderName();
                MetaObject metaObject = currentFragment.getCurrentMetaObject();
                if (metaObject == null || folderName == null) {
                    ToastHelper.showToast(getString(R.string.no_response_error));
                    return;
                }
                String parentFolderId = metaObject.getObjectId();
                String drivecId = metaObject.getDriveId();
                com.milevo.toast.file.application.ActivityNavigator.startMediaUploadActivity(this, 0, StatusConfig.UPLOAD_TYPE.LOCAL_DRIVE_UPLOAD,
                        parentFolderId, folderName, drivecId, this.accountId);
            }
        } else if (currentCls == RemoteFileListFragment.class) {
            if (currentFragment != null) {
                String deviceId = currentFragment.getDeviceId();
                String currentFolderId = currentFragment.getFolderId();
                // Only a missing pair is rejected; a device id with a null folder, or the reverse,
                // still starts the upload screen.
                if (deviceId == null && currentFolderId == null) {
                    ToastHelper.showToast(getString(R.string.no_response_error));
                    return;
                }
                com.milevo.toast.file.application.ActivityNavigator.startMediaUploadActivity(this, 0, StatusConfig.UPLOAD_TYPE.DEVICE_UPLOAD,
                        deviceId, currentFolderId, null, null);
            }
        } else if (currentCls == DriveTabFragment.class) {
            // On the drive tab there is no folder object, so the upload goes to the root of the
            // drive DriveDeviceState reports as current.
            MetaDrive drive = DriveDeviceState.getInstance().findCurrentDrive();
            if (drive != null) {
                String driveName = drive.getDisplayName();
                String rootFolderId = drive.getRootObjectId();
                String drivecId = drive.getDriveId();
                com.milevo.toast.file.application.ActivityNavigator.startMediaUploadActivity(this, 0, StatusConfig.UPLOAD_TYPE.LOCAL_DRIVE_UPLOAD,
                        rootFolderId, driveName, drivecId, this.accountId);
            } else {
                ToastHelper.showToast(getString(R.string.no_response_error));
            }

        } else if (currentCls == SocketFileListFragment.class) {
            if (currentFragment instanceof SocketFileListFragment) {
                String deviceId = currentFragment.getDriveId();
                String currentFolderId = currentFragment.getFolderName();
                // TextUtils.isEmpty treats null and "" alike, so either value missing shows the
                // error toast.
                if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(currentFolderId)) {
                    ToastHelper.showToast(getString(R.string.no_response_error));
                    return;
                }

                com.milevo.toast.file.application.ActivityNavigator.startMediaUploadActivity(this, 0, StatusConfig.UPLOAD_TYPE.SOCKET_STORAGE_UPLOAD,
                        null, currentFolderId, deviceId, this.accountId);
            }
        }
    }

    /**
     * The delay argument is the timer's emitted value and is not used to show the dialog.
     */
    private void showAnnouncementDialog(Announcer announcer, Announcement announcement, Long delay) throws Exception {
        AnnounceDialogs.showAnnounceDialog(getSupportFragmentManager(), this, announcer, announcement);
    }

    /**
     * Replays a held activity result only after the lock screen reports onCompleted; if it is
     * dismissed instead, the result is dropped.
     */
    private void resumeActivityResult(int requestCode, int resultCode, Intent data) {
        showLockScreen(false, new LockScreenDialogFragment.OnDismissListener() {
            @Override
            public void onCompleted() {
                handleActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Routes loaded file paths to the current list's target. The method names and Class arrays
     * must match the public requestUpload(List, String×4) and requestDeviceUpload(List, String,
     * String) signatures below. Changing those parameters without these arrays breaks the call.
     * Guard rules follow onMediaUploadClicked; the socket list uploads directly.
     */
    private void dispatchUploadPaths(List paths) {
        Class currentCls = getCurrentFragmentClass();
        if (currentCls == null) {
            return;
        }

        if (currentCls == FileListFragment.class) {
            if (currentFragment != null) {
                String folderName = currentFragment.getFolderName();
                MetaObject metaObject = currentFragment.getCurrentMetaObject();
                if (metaObject == null || folderName == null) {
                    ToastHelper.showToast(getString(R.string.no_response_error));
                    return;
                }
                String driveName = currentFragment.getDriveId();
                String folderId = metaObject.getObjectId();
                // checkSession is true for drive uploads, so DialogShower runs its session check
                // along with the wifi warning and duplicate check.
                invokeRequest(true, "requestUpload", new Object[]{paths, folderId, folderName, driveName,
                                this.accountId},
                        new Class[]{List.class, String.class, String.class, String.class, String.class});
            }
        } else if (currentCls == RemoteFileListFragment.class) {
            if (currentFragment != null) {
                String deviceId = currentFragment.getDeviceId();
                String currentFolderId = currentFragment.getFolderId();
                if (deviceId == null && currentFolderId == null) {
                    ToastHelper.showToast(getString(R.string.no_response_error));
                    return;
                }
                // Device uploads go through invokeDeviceRequest, which applies the wifi warning
                // only, with no session or duplicate check.
                invokeDeviceRequest("requestDeviceUpload",
                        new Object[]{paths, deviceId, currentFolderId},
                        new Class[]{List.class, String.class, String.class});
            }
        } else if (currentCls == DriveTabFragment.class) {
            MetaDrive drive = DriveDeviceState.getInstance().findCurrentDrive();
            if (drive != null) {
                String driveName = drive.getDisplayName();
                String rootFolderId = drive.getRootObjectId();
                String drivecId = drive.getDriveId();
                invokeRequest(true, "requestUpload",
                        new Object[]{paths, rootFolderId, driveName, drivecId, this.accountId},
                        new Class[]{List.class, String.class, String.class, String.class, String.class});
            } else {
                ToastHelper.showToast(getString(R.string.no_response_error));
            }

        } else if (currentCls == SocketFileListFragment.class) {
            if (currentFragment instanceof SocketFileListFragment) {
                ((SocketFileListFragment) currentFragment).requestUploadPaths(paths);
            }
        }
    }

    /**
     * URI twin of dispatchUploadPaths; the names it passes must match requestUploadByUri and
     * requestDeviceUploadByUri, which take the same argument types as the path versions.
     */
    private void dispatchUploadUris(List uris){
        Class currentCls = getCurrentFragmentClass();
        if (currentCls == null) {
            return;
        }

        if (currentCls == FileListFragment.class) {
            if (currentFragment != null) {
                String folderName = currentFragment.getFolderName();
                MetaObject metaObject = currentFragment.getCurrentMetaObject();
                if (metaObject == null || folderName == null) {
                    ToastHelper.showToast(getString(R.string.no_response_error));
                    return;
                }
                String driveName = currentFragment.getDriveId();
                String folderId = metaObject.getObjectId();
                invokeRequest(true, "requestUploadByUri",
                        new Object[]{uris, folderId, folderName, driveName, this.accountId},
                        new Class[]{List.class, String.class, String.class, String.class, String.class});
            }
        } else if (currentCls == RemoteFileListFragment.class) {
            if (currentFragment != null) {
                String deviceId = currentFragment.getDeviceId();
                String currentFolderId = currentFragment.getFolderId();
                if (deviceId == null && currentFolderId == null) {
                    ToastHelper.showToast(getString(R.string.no_response_error));
                    return;
                }
                invokeDeviceRequest("requestDeviceUploadByUri",
                        new Object[]{uris, deviceId, currentFolderId},
                        new Class[]{List.class, String.class, String.class});
            }
        } else if (currentCls == DriveTabFragment.class) {
            MetaDrive drive = DriveDeviceState.getInstance().findCurrentDrive();
            if (drive != null) {
                String driveName = drive.getDisplayName();
                String rootFolderId = drive.getRootObjectId();
                String drivecId = drive.getDriveId();
                invokeRequest(true, "requestUploadByUri",
                        new Object[]{uris, rootFolderId, driveName, drivecId, this.accountId},
                        new Class[]{List.class, String.class, String.class, String.class, String.class});
            } else {
                ToastHelper.showToast(getString(R.string.no_response_error));
            }

        } else if (currentCls == SocketFileListFragment.class) {
            if (currentFragment instanceof SocketFileListFragment) {
                ((SocketFileListFragment) currentFragment).requestUploadUris(uris);
            }
        }
    }

    /**
     * The provider is scoped to this activity, so the same BillingStateViewModel is returned
     * across configuration changes. The observer is tied to this activity's lifecycle.
     */
    private void initViewModel() {
        SubscriptionViewModel repository = new SubscriptionViewModel(BillingRepository.getInstance(getApplication()));
        viewModel = new ViewModelProvider(this, new BillingStateViewModelFactory(repository))
                .get(BillingStateViewModel.class);
        viewModel.getConnectedState().observe(this, unlocked -> onUnlockStateChanged(unlocked));
    }

    /**
     * Pops entries one at a time and synchronously until none remain, so when it returns the
     * fragment back stack is empty.
     */
    protected void clearBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        while (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate();
        }
    }

    /**
     * The top bar is required by the layout because it is used without a null check; the bottom
     * bar is optional.
     */
    protected void initSelectModeBars(TopSelectModeBar.OnTabListener listener,
                                      BottomSelectModeBar.OnTabSelectedListener tabListener) {
        topSelectModeBar = findViewById(R.id.top_select_mode_bar);
        topSelectModeBar.setOnTabListener(listener);
        bottomSelectModeBar = findViewById(R.id.bottom_select_mode_bar);
        if (bottomSelectModeBar != null) {
            bottomSelectModeBar.setOnTabSelectedListener(tabListener);
        }
    }

    /**
     * Returns whether a popup was closed, so callers such as Back handling can treat the press as
     * consumed.
     */
    protected boolean dismissPopupIfShowing() {
        if (isPopupShowing()) {
            popupWindow.dismiss();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Leaving select mode never inflates a bottom menu, so the -1 menu id and null exclusions are
     * never used by setSelectMode.
     */
    public void clearSelection() {
        setSelectMode(false, false, -1, null);
    }

    /** A transfer started from a selection ends select mode. */
    public void onTransferRequested() {
        clearSelection();
    }

    /**
     * Runs the method named by the string on this activity with the given argument types, behind
     * DialogShower's wifi warning.
     */
    protected void invokeDeviceRequest(String method, Object[] args, Class[] types) {
        DialogShower.runWithWifiWarning(getSupportFragmentManager(), this, method, args, types);
    }

    /**
     * Opens the copy dialog for the current selection, with the list's folder id, the drive looked
     * up from the fragment's drive id, and the given shared URL. Does nothing without a current
     * fragment.
     */
    public void openShareDialog(String sharedUrl) {
        if (currentFragment == null) return;
        List<MetaObject> metaObjects = currentFragment.getMetaObjects();
        String searchDeviceName = currentFragment.getFolderId();
        MetaDrive metaDrive = DriveDeviceState.getInstance().findDrive(currentFragment.getDriveId());
        FileOperationDialogs.showCopyDialog(getSupportFragmentManager(), this, metaObjects, searchDeviceName, metaDrive,
                sharedUrl);
    }

    /**
     * Same named-method call as invokeDeviceRequest, plus the optional session check and a
     * duplicate-request check.
     */
    protected void invokeRequest(boolean checkSession, String method, Object[] args, Class[] types) {
        DialogShower.runWithWifiWarningAndDuplicateCheck(getSupportFragmentManager(), this, checkSession, method, args, types);
    }

    public void copyObject(MetaObject item, String folderId, String driveId) {
        FileOperationDialogs.showSingleCopyDialog(getSupportFragmentManager(), this, item, folderId, driveId);
    }

    /**
     * Passes all flags unchanged to SheetDialogs; the listener receives the chosen item id.
     */
    protected void showActionSheet(ActionSheetConfig.Type type,
                                   String folderName,
                                   String folderId,
                                   ShareContainer shareContainer,
                                   String accountId,
                                   boolean isFolder,
                                   boolean isBookmarked,
                                   boolean hasWebLink,
                                   boolean isGoogleDrive,
                                   boolean hasShareInfo,
                                   boolean isRoot,
                                   boolean isLocalDrive,
                                   BaseActionSheetDialogFragment.OnItemClickListener listener) {
        SheetDialogs.showFileActionSheetWithOptions(getSupportFragmentManager(), type, folderName, folderId, shareContainer, accountId,
                isFolder, isBookmarked, hasWebLink, isGoogleDrive, hasShareInfo, isRoot, isLocalDrive,
                listener);
    }

    /**
     * Runs FileActionHelper's copy for the given local files, using the session's account id
     * rather than the accountId field.
     */
    protected void showFileSheet(String rootPath, List<FileInfo> infoList){
        FileActionHelper.copyFiles(getSupportFragmentManager(), this,
                AppSession.getAccountId(), rootPath, infoList);
    }

    /**
     * Thin wrapper that shows the common dialog on this activity's FragmentManager.
     */
    protected void showStyledDialog(String message, SpannableString title, int type,
                                    @StringRes int[] buttonNameResIds, @ColorRes int[] buttonColors,
                                    DialogInterface.OnClickListener clickListener) {
        DialogShower.showCommonDialog(getSupportFragmentManager(), this,
                message, title, type, buttonNameResIds, buttonColors, clickListener);
    }

    /**
     * Hands the files to DeviceActions' copy flow with the source object id and destination
     * device.
     */
    protected void showTargetSelection(String objectId, String destDeviceId, List<FileInfo> infoList){
        DeviceActions.copyFiles(getSupportFragmentManager(),this,objectId, destDeviceId, infoList);
    }

    protected void showConfirmDialog(String message,
                                     SpannableString title,
                                     DialogInterface.OnClickListener clickListener) {
        DialogShower.showMessageDialog(getSupportFragmentManager(), this, message, title, clickListener);
    }

    /**
     * Shows the discard-to-trash dialog for the current selection with the given device and
     * account. Does nothing without a current fragment.
     */
    public void onRemoteMove(String destDeviceId, String accountId) {
        if (currentFragment == null) return;
        List<MetaObject> metaObjects = currentFragment.getMetaObjects();
        FileOperationDialogs.showDiscardToTrashDialog(getSupportFragmentManager(),this, metaObjects,destDeviceId,accountId );
    }

    /**
     * Shows the full confirm dialog under the fixed tag "CommonDialogFragment"; the listener may
     * be null, as in the USB eject notice.
     */
    protected void showConfirmDialogFull(String title, String message, String btnLeft, String btnRight,
                                    boolean hasCheckBox, boolean isChecked, String checkBoxLabel,
                                    CommonDialogFragment.OnClickListener listener) {
        DialogShower.showConfirmDialogFull(getSupportFragmentManager(), this, title, message, btnLeft,
                btnRight, hasCheckBox, isChecked, checkBoxLabel, listener, "CommonDialogFragment");
    }

    /**
     * Single-object counterpart of the selection flows, here opening the discard dialog.
     */
    public void deleteObject(MetaObject item, String folderId, String driveId) {
        FileOperationDialogs.showSingleDiscardDialog(getSupportFragmentManager(), this, item, folderId, driveId);
    }

    /**
     * Wrapper over DialogShower's edit-text dialog; isPossibleClose is passed through unchanged.
     */
    protected void showEditTextDialog(String title, String inputText, String hint,
                                           CommonEditTextDialogFragment.TYPE type, String extension, boolean isPossibleClose,
                                           CommonEditTextDialogFragment.OnClickListener listener) {
        DialogShower.showEditTextDialog(getSupportFragmentManager(), this,
                title, inputText, hint, type, extension, isPossibleClose, listener);
    }

    /**
     * Runs FileActionHelper's delete flow for the given files.
     */
    protected void showFileDialog(List<FileInfo> infoList){
        FileActionHelper.deleteFiles(getSupportFragmentManager(), this, infoList);
    }

    protected void showRadioDialog(String title, String message, String btnRight, String[] buttonArray,
                                    int checkedButtonIndex, CommonRadioDialogFragment.OnClickListener listener) {
        DialogShower.showRadioDialog(getSupportFragmentManager(), this,
                title, message, btnRight, buttonArray, checkedButtonIndex, listener);
    }

    /**
     * Runs the device-side delete for files under the given root path.
     */
    protected void showDeleteConfirm(String rootPath, List<FileInfo> infoList) {
        DeviceActions.deleteFiles(getSupportFragmentManager(), this, rootPath,infoList);
    }

    /**
     * Opens a drive's action sheet with this page's key.
     */
    protected void showDriveActionSheet(ActionSheetConfig.Type type, MetaDrive drive) {
        BookmarkDialogs.showDriveActionSheet(getSupportFragmentManager(), this, type, drive, pageKey);
    }

    /**
     * Dismisses the dialogs DialogShower tracks on this activity's FragmentManager.
     */
    protected void dismissDialogs(){
        DialogShower.dismissDialogs(getSupportFragmentManager());
    }

    protected void showDriveFilter(DriveFilterSheetFragment.OnItemClickListener listener) {
        SheetDialogs.showDriveFilterSheet(getSupportFragmentManager(), listener);
    }

    /**
     * Starts DeviceActions' device list load with no preselected value and this page's key.
     */
    protected void showFolderPicker() {
        DeviceActions.loadDeviceList(getSupportFragmentManager(), this, null, pageKey);
    }

    /**
     * Shown when the version/maintenance check reports FAILURE outside preview login.
     */
    protected void showServiceFailure() {
        MaintenanceVersionDialogs.showFailureDialog(getSupportFragmentManager(), this);
    }

    /**
     * The result is set before finish so the caller receives it.
     */
    protected void setResultAndFinish(int resultCode) {
        setResult(resultCode);
        finish();
    }

    /**
     * Empty hooks for subclasses that react to network error dialogs.
     */
    public void onNetworkErrorShown(NetworkResponseError error) {}
    public void onNetworkErrorDismissed(NetworkResponseError error) {}

    /**
     * Clears the user-leave flag first, so checkLockScreen and onActivityResult do not raise a
     * second lock screen until it is set again.
     */
    protected void showLockScreen(boolean lockMode, LockScreenDialogFragment.OnDismissListener listener) {
        GeneralPreferences.setUserLeave(null);
        DialogShower.showLockScreenDialog(lockMode, getSupportFragmentManager(), this,
                LockScreenDialogFragment.TYPE.INPUT, listener);
    }

    /**
     * Opens an object's action sheet. Does nothing for a null item. Computes the Google Drive icon
     * and Google Apps MIME flags, whether the object has share info, and isFocused (true when
     * folderPath is null). Chosen items go to onSheetItemSelected.
     */
    protected void showMetaObjectSheet(ActionSheetConfig.Type type,
                                       MetaObject item,
                                       String folderId,
                                       String accountId,
                                       boolean isFolder,
                                       String folderName,
                                       String folderPath,
                                       boolean isRoot) {
        if (item == null) return;

        boolean isGoogleDrive = FileTypeConfig.isGoogleDrive(item.getIconType());
        boolean isGoogleDriveFile = FileTypeConfig.isGoogleAppsMime(item.getMimeType());
        boolean isFocused = folderPath == null;
        showActionSheet(type, item.getObjectName(),
                item.getObjectId(), shareContainer, accountId, isFolder,
                item.isBookmarked(), isGoogleDrive, isGoogleDriveFile, item.getShareInfo() != null, isFocused,
                isRoot, i -> onSheetItemSelected(item, folderId, folderName, folderPath, i));
    }

    /**
     * Downloads the current selection through the named requestDownload path without a session
     * check. It does nothing with no fragment or an empty selection.
     */
    public void requestDownloadSelected() {
        if (currentFragment == null) return;
        List<MetaObject> items = currentFragment.getMetaObjects();
        if (items.isEmpty()) return;
        invokeRequest(false, "requestDownload", new Object[]{items, this.accountId},
                new Class[]{List.class, String.class});
    }

    /**
     * Logs out with a dialog showing the given nickname text for the given activity.
     */
    protected void showTerminatedDialog(BaseAppCompatActivity activity, String nickName) {
        ErrorDialogs.logoutWithDialog(getSupportFragmentManager(), activity, nickName, pageKey);
    }

    /**
     * Opens the file chooser; the picked files come back through onActivityResult and
     * ActivityResultHandler.
     */
    protected void showStorageDialog(){
        FileChooserIntents.openFileChooser(getSupportFragmentManager(), this);
    }

    /**
     * Wraps the single item in a list so it takes the same requestDownload path and duplicate
     * check as a multi-item selection.
     */
    public void downloadObject(MetaObject item, String downloadFolder) {
        List<MetaObject> items = new ArrayList<>();
        items.add(item);
        invokeRequest(false, "requestDownload", new Object[]{items, this.accountId},
                new Class[]{List.class, String.class});
    }

    protected void showNewFolderDialog(FileInfo info){
        FileActionHelper.createFolder(getSupportFragmentManager(), this, info);
    }

    protected void showActionDialog(ActionSheetConfig.Type actionType, Bundle bundle){
        FileActionHelper.showActionSheet(getSupportFragmentManager(), this, actionType, bundle);
    }

    /**
     * Targets requestRemoteDownload by name, which sets remoteDownloadRequested so onStart can
     * later hide the loading bar.
     */
    public void downloadRemoteFiles(List<FileInfo> items, String destPathWithRoot) {
        DialogShower.runWithWifiWarningAndDuplicateCheck(getSupportFragmentManager(), this, false,  "requestRemoteDownload",
                new Object[]{items, destPathWithRoot},
                new Class[]{List.class, String.class});
    }

    protected void showFolderDialog(String name, String message, String checkBoxMessage) {
        BookmarkDialogs.showNewFolderDialog(getSupportFragmentManager(), this, name, pageKey, message, checkBoxMessage);
    }

    /**
     * Its selection is handled by onUploadMenuSelected.
     */
    protected void showNewTaskSheet(ActionSheetConfig.Type type) {
        SheetDialogs.showNewTaskSheet(getSupportFragmentManager(), type, this::onUploadMenuSelected);
    }

    /**
     * Requires initErrorLayout to have found the layout; no null check is made here.
     */
    protected void setErrorLayoutState(boolean isShow, int stringResId, boolean isError) {
        errorEmptyLayout.showErrorResId(isShow, stringResId, isError);
    }

    /**
     * Finishes with result code 30000 through setResultAndFinish.
     */
    public void finishAsCancelled() {
        setResultAndFinish(30000);
    }

    /**
     * Despite its name this opens the move dialog for the current selection, with the folder id
     * and drive lookup used by openShareDialog.
     */
    public void showCopyDialog() {
        if (currentFragment == null) return;
        List<MetaObject> items = currentFragment.getMetaObjects();
        String searchDeviceName = currentFragment.getFolderId();
        MetaDrive metaDrive = DriveDeviceState.getInstance().findDrive(currentFragment.getDriveId());
        FileOperationDialogs.showMoveDialog(getSupportFragmentManager(), this, items, searchDeviceName, metaDrive);
    }

    // Callers pass the empty state's image last (DownloadListActivity its no-item art), not a button word.
    protected void setErrorLayoutStateWithTab(boolean isShow, int stringResId, boolean isError, @DrawableRes int imageResId) {
        errorEmptyLayout.showErrorResIdWithImage(isShow, stringResId, isError, imageResId);
    }

    /**
     * Index 0 of the ToolbarIcon styleable is the theme's back icon; the light drawable is used
     * when the theme does not set it.
     */
    @DrawableRes
    protected int getBackIconResId() {
        return getThemeDrawableRes(0, R.drawable
                .ic_back_light_drawable);
    }

    public void moveObject(MetaObject item, String folderId) {
        FileOperationDialogs.showSingleMoveDialog(getSupportFragmentManager(), this, item, folderId);
    }

    protected void setEmptyState(boolean isShow, int stringResId) {
        errorEmptyLayout.showEmptyResId(isShow, stringResId);
    }

    /**
     * Index 1 of the same styleable holds the close icon, with the light close drawable as
     * fallback.
     */
    @DrawableRes
    protected int getCloseIconResId() {
        return getThemeDrawableRes(1, R.drawable
                .ic_close_light_drawable);
    }

    /**
     * Runs FileActionHelper's move for the given files with the session's account id.
     */
    protected void showTransferDialog(String reference, List<FileInfo> infoList){
        FileActionHelper.moveFiles(getSupportFragmentManager(), this,
                AppSession.getAccountId(), reference, infoList);
    }

    protected void setErrorLayoutIcon(boolean isShow, int stringResId, int iconResId) {
        errorEmptyLayout.showErrorResIdWithImage(isShow, stringResId, false, iconResId);
    }

    /**
     * resolveRefs is true, so an attribute pointing to another resource is followed to its final
     * colour value.
     */
    @ColorInt
    protected int resolveThemeColor(@AttrRes int id) {
        TypedValue value = new TypedValue();
        getTheme().resolveAttribute(id, value, true);
        return value.data;
    }

    /**
     * Runs the device-side move of the files to the given destination path.
     */
    protected void showCopyOrMoveDialog(String uploadDestPathWithRoot, String itemId, List<FileInfo> infoList){
        DeviceActions.moveFiles(getSupportFragmentManager(), this,
                uploadDestPathWithRoot, itemId, infoList);
    }

    protected void setErrorLayoutMessage(boolean isShow, String message) {
        errorEmptyLayout.showEmptyMessage(isShow, message);
    }

    /**
     * Callers compare this with ==, so only the exact class matches; a subclass of one of the
     * fragment types takes none of those branches.
     */
    public Class getCurrentFragmentClass() {
        return currentFragment != null ? currentFragment.getClass() : null;
    }


    /**
     * Opens the parent folder of the item for this account.
     */
    public void moveToFolder(String itemId) {
        FileOperationDialogs.openParentFolder(itemId, this.accountId, this);
    }

    protected void setErrorLayoutTitle(boolean isShow, int stringResId) {
        errorEmptyLayout.showEmptyResIdHideButton(isShow, stringResId);
    }

    /**
     * styleId is an index into ThemeStyleables.ToolbarIcon, not an attribute id. The TypedArray is
     * recycled before returning so it goes back to the shared pool.
     */
    @DrawableRes
    protected int getThemeDrawableRes(@StyleableRes int styleId, @DrawableRes int defaultResId) {
        TypedArray typedArray = getTheme().obtainStyledAttributes(ThemeStyleables.ToolbarIcon);
        int resId = typedArray.getResourceId(styleId, defaultResId);
        typedArray.recycle();
        return resId;
    }

    /**
     * First Back press starts a two-second window with a toast; a second press inside it cancels
     * the timer, pops every back-stack entry, then runs the framework Back. The entry count is
     * read once before the loop so each pass pops one of those entries.
     */
    protected void onBackPressedConfirm() {
        if (backPressPending) {
            backPressTimer.cancel();
            int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
            for (int i = 0; i < backStackEntryCount; ++i) {
                getSupportFragmentManager().popBackStackImmediate();
            }
            super.onBackPressed();
        } else {
            backPressPending = true;
            ToastHelper.showToastWithDuration(getString(R.string.message_should_press_back_one_more), Toast.LENGTH_SHORT);
            backPressTimer.start();
        }
    }

    protected void showSheetWithBundle(ActionSheetConfig.Type actionSheet, Bundle args){
        DeviceActions.showActionSheet(getSupportFragmentManager(), this, actionSheet, args);
    }

    /**
     * Splits a combined path string into a list via MetaObjectListUtils.
     */
    protected ArrayList<String> splitPaths(String paths){
        return MetaObjectListUtils.toStringList(paths);
    }

    protected void showSortSheet(SortSheetDialogFragment.SortType type,
                                 SortSheetDialogFragment.OnItemClickListener listener) {
        SheetDialogs.showSortSheet(getSupportFragmentManager(), type, listener);
    }

    /**
     * The close icon is used only for shares opened from the share entrance and from outside the
     * app; any other case shows the back icon.
     */
    @DrawableRes
    protected int getNavigationIconRes() {
        final int iconResId;
        if (shareContainer != null && shareContainer.isShareEntrance() && shareContainer.isFromExternal()) {
            iconResId = getCloseIconResId();
        } else {
            iconResId = getBackIconResId();
        }
        return iconResId;
    }

    /**
     * Applies the status bar colour first, then on platforms with immersive mode adds stable,
     * full-screen-layout and sticky-immersive flags to the existing ones. Other platforms get
     * layout-in-screen and no-limits window flags instead.
     */
    protected void applyStatusBarStyle() {
        updateStatusBarColor();

        Window window = getWindow();
        if (VersionUtils.supportsImmersiveMode()) {
            int uiOption = window.getDecorView().getSystemUiVisibility();
            uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            window.getDecorView().setSystemUiVisibility(uiOption);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Starts an async drive job of the given type for one object.
     */
    public void action(final AsyncJobConfig.TYPE type, MetaObject item,
                       String toFolderName, String toParentId, String toDriveId,
                       String toDriveProvider, String zone) {
        FileOperationDialogs.runAsyncJobForObject(this, type, item, toFolderName,
                toParentId, toDriveId, toDriveProvider, zone);
    }

    /**
     * List variant of action, starting the job for several objects at once.
     */
    public void action(final AsyncJobConfig.TYPE type, List<MetaObject> items,
                       String toFolderName, String toParentId, String toDriveId,
                       String toDriveProvider, String zone) {
        FileOperationDialogs.runAsyncJob(this, type, items, toFolderName,
                toParentId, toDriveId, toDriveProvider, zone);
    }

    /**
     * Reads the platform's status_bar_height dimension by name; if the identifier is not found
     * (0), the height is taken as 0.
     */
    protected int getStatusBarHeight() {
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return getResources().getDimensionPixelSize(resId);
        }
        return 0;
    }

    /**
     * Shows the message and returns to the home screen through DeviceActions.
     */
    protected void showNameDialog(String name) {
        DeviceActions.showMessageAndNavigateHome(this, name, pageKey);
    }

    /**
     * Null or empty titles become "". The bound toolbar takes precedence; only the action bar path
     * turns title display on, because initToolbar hides the default title when a toolbar is set.
     */
    protected void setToolbarTitle(String title) {
        final ActionBar actionBar = this.getSupportActionBar();
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        } else if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayShowTitleEnabled(true);
        }

    }

    /**
     * Shows the trash action sheet for one item.
     */
    public void showItemSheet(ActionSheetConfig.Type type, String folderName,
                              boolean isFolder, int resId, BaseActionSheetDialogFragment.OnItemClickListener listener) {
        SheetDialogs.showTrashActionSheet(getSupportFragmentManager(), type, folderName, isFolder, resId, listener);
    }

    public String getPageKey() {
        return pageKey;
    }

    /**
     * Runs the maintenance and version check on the given JSON strings.
     */
    protected void showServerError(String errorMessage, String accountId) {
        MaintenanceVersionDialogs.checkMaintenanceAndVersion(getSupportFragmentManager(), this, errorMessage, accountId);
    }

    /**
     * Shows a notification and opens the drive at the remote folder path.
     */
    protected void showChooseFolder(String remoteFolderPath) {
        BookmarkDialogs.showNotificationAndOpenDrive(getSupportFragmentManager(), this, remoteFolderPath, pageKey);
    }

    /**
     * The bar may be missing from a layout; every use below checks for null.
     */
    protected void initLoadingBar() {
        loadingBar = findViewById(R.id.common_loading_bar);
    }

    /**
     * Starts Google sign-in through GoogleSignInHelper.
     */
    protected void resetTaskStack() {
        GoogleSignInHelper.startSignIn(this);
    }


    /**
     * Starts the version and maintenance check service; its outcome arrives later as a
     * VersionAndMaintenanceCheckEvent.
     */
    protected void showSessionExpired() {
        MaintenanceVersionDialogs.startVersionCheckService(getSupportFragmentManager(), this);
    }

    /**
     * Optional layout; setErrorLayoutState and the other setters below do not null-check it, so
     * only screens that have it may call them.
     */
    protected void initErrorLayout(ErrorEmptyLayout.OnTabListener listener) {
        errorEmptyLayout = findViewById(R.id.error_empty_layout);
        if (errorEmptyLayout != null) {
            errorEmptyLayout.setOnTabListener(listener);
        }
    }

    /**
     * Collects the selected objects' ids and leaves select mode before opening the hashtag
     * settings screen with them.
     */
    public void openSelectedObjects() {
        if (currentFragment == null) return;
        List<MetaObject> metaObjects = currentFragment.getMetaObjects();
        ArrayList<String> itemIdList = new ArrayList<>();
        for (MetaObject item : metaObjects) {
            itemIdList.add(item.getObjectId());
        }
        clearSelection();
        com.milevo.toast.file.application.ActivityNavigator.openHashTagSettings(this, itemIdList, 0);
    }

    /**
     * Returns the helper's result, which tells the caller whether a maintenance response was
     * handled.
     */
    protected boolean showMaintenanceNotice(String nickName) {
        return MaintenanceVersionDialogs.handleMaintenanceResponse(getSupportFragmentManager(), this, nickName);
    }

    /**
     * Starts the permission screen for the requested types with request code -1.
     */
    protected void requestPermissions(PermissionType... types) {
        com.milevo.toast.file.application.ActivityNavigator.startPermissionActivity(this, -1, types);
    }

    /**
     * Registers the device through DeviceActions with the folder id and this page's key.
     */
    protected void showConfirmSheet(String folderId, boolean isFolder) {
        DeviceActions.registerDevice(getSupportFragmentManager(), this, folderId,isFolder,null, pageKey);
    }

    /**
     * Required by the layout, since no null check is made; postUploadPaths and postUploadUris also
     * post through this view.
     */
    protected void initFloatingButton() {
        floatingButtonLayout = findViewById(R.id.floating_action_button_layout);
        floatingButtonLayout.setOnTabListener(() -> onFloatingActionClicked());
    }

    /**
     * Returns whether ShareErrorHelper handled the error, so callers can skip their own handling.
     */
    protected boolean handleErrorResponse(NetworkResponseError errorResponse, boolean isShareError) {
        return ShareErrorHelper.handleError(getSupportFragmentManager(), this, errorResponse, isShareError);
    }

    /**
     * Loads files from a shared intent and uploads them to the current list's target. Platforms
     * without multiple selection return at once. Scoped-storage platforms load content URIs,
     * others file paths, on the computation scheduler. Results return on the main thread: an empty
     * list shows a toast, a non-empty one is posted for upload, and the bar hides either way.
     */
    public void handleSharedIntent(Intent intent) {
        if (!VersionUtils.supportsMultipleSelection()) return;

        if (intent.getClipData() != null) {
            // Multi-item shares carry ClipData; the item count is passed to the media limit toast
            // before loading starts.
            MessageHelper.showMediaCountLimitToast(intent.getClipData().getItemCount(), true);
        }

        // The branch decides which dispatch chain runs later: URIs lead to the ...ByUri request
        // methods, paths to the path versions.
        if (VersionUtils.usesScopedStorage()) {
            uploadDisposable =
                    UriFileLoader.loadUris(intent)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .doOnSubscribe(it -> showLoadingBarUri(it))
                            .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<List<Uri>>(){
                                @Override
                                public void onSuccess(List<Uri> uris){
                                    if (!uris.isEmpty()) {
                                        postUploadUris(uris);
                                    } else {
                                        ToastHelper.showToast(getString(R.string.not_exist_local_file_message));
                                    }

                                    if (loadingBar != null) loadingBar.setVisibility(View.GONE);

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Load errors only hide the bar; no message is shown.
                                    if (loadingBar != null) loadingBar.setVisibility(View.GONE);
                                }
                            });
        } else {
            uploadDisposable =
                    UriFileLoader.loadPaths(intent)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .doOnSubscribe(it -> showLoadingBarPath(it))
                            .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<List<String>>(){
                                @Override
                                public void onSuccess(List<String> paths) {
                                    if (!paths.isEmpty()) {
                                        postUploadPaths(paths);
                                    } else {
                                        ToastHelper.showToast(getString(R.string.not_exist_local_file_message));
                                    }
                                    if (loadingBar != null) loadingBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(Throwable e){
                                    if (loadingBar != null) loadingBar.setVisibility(View.GONE);
                                }
                            });
        }
    }

    /**
     * Opens share settings for an object. Google or OneNote types get a restriction dialog
     * instead, and a null object is logged and ignored.
     */
    public void openShareSettings(MetaObject metaObject) {
        if (metaObject == null) {
            BaseLog.d("goShareSettingActivity() metaObject argument can not be null.");
            return;
        }
        if (!FileTypeConfig.isGoogleOrOneNoteType(metaObject.getIconType())) {
            com.milevo.toast.file.application.ActivityNavigator.startShareSettingActivity(this, 0, metaObject);
        } else {
            String title = getString(R.string.title_restriction_share);
            String message = getString(R.string.error_restriction_share);
            DialogShower.showConfirmDialog(getSupportFragmentManager(), this, title, message,
                    null, getString(R.string.btn_ok), false, null);
        }
    }

    /**
     * Pops back to and including the entry named NAME_CONTENT_FRAGMENT; only entries added with
     * isBackStack true carry that name. Failures are logged.
     */
    protected void removeContentFragment() {
        try {
            getSupportFragmentManager().popBackStackImmediate("NAME_CONTENT_FRAGMENT",
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            BaseLog.d("removeContentFragment" + e);
        }
    }

    /**
     * Sets or clears only the light-status-bar bit, keeping the other system UI flags, and only on
     * platforms that support light status bars.
     */
    protected void setLightStatusBar(boolean lightBar) {
        if (VersionUtils.supportsLightStatusBar()) {
            View decorView = getWindow().getDecorView();
            int systemUiVisibilityFlags = decorView.getSystemUiVisibility();
            if (lightBar) {
                systemUiVisibilityFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                systemUiVisibilityFlags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(systemUiVisibilityFlags);
        }
    }

    public boolean hasShareContainer() {
        return shareContainer != null;
    }

    /**
     * With no error layout, or with it already on screen, the message goes to a toast so the
     * visible state is not overwritten; otherwise the layout shows the message.
     */
    protected void showErrorMessage(String message) {
        if (errorEmptyLayout == null || errorEmptyLayout.getVisibility() == View.VISIBLE) {
            ToastHelper.showToast(message);
        } else {
            setErrorLayoutMessage(true, message);
        }
    }

    /**
     * Only fragments tagged NAME_CONTENT_FRAGMENT are removed; other or null fragments are left
     * alone. Commit allows state loss so it can run after state is saved.
     */
    protected void removeFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        if ("NAME_CONTENT_FRAGMENT".equals(fragment.getTag())) {
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                transaction.remove(fragment);
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                BaseLog.d("removeContentFragment" + e);
            }
        }
    }

    /**
     * The update and login screens never show the lock screen. Other screens show it in lock mode
     * when the user left the app and a password lock is set.
     */
    protected void checkLockScreen() {
        Class cls = getClass();

        if (cls.equals(UpdateActivity.class) || cls.equals(LoginActivity.class)) {
            return;
        }

        if (GeneralPreferences.isUserLeave() && AppPreferences.hasPasswordLockScreen()) {
            showLockScreen(true, null);
        }
    }

    /**
     * Needs an action bar; without one nothing changes, including the fullScreen flag. The
     * force-not-fullscreen and fullscreen flags are swapped in opposite pairs. The toolbar is
     * shown or hidden only when restoreStatusBarVisible is true.
     */
    protected void toggleFullScreen(boolean restoreStatusBarVisible) {
        ActionBar toolbar = getSupportActionBar();
        if (toolbar == null) return;
        Window window = getWindow();
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (restoreStatusBarVisible) {
                toolbar.show();
            }
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            if (restoreStatusBarVisible) {
                toolbar.hide();
            }
        }
        // Flipped after the window change, so fullScreen reflects the state just applied.
        fullScreen = !fullScreen;
    }

    /**
     * Opens the rename dialog with this page's key; isFile is the negation of isFolder at the
     * sheet call site.
     */
    protected void showRenameDialog(String itemId, String itemName, String folderId, boolean isFile, String accountId, String driveId) {
        BookmarkDialogs.showRenameFileDialog(getSupportFragmentManager(), this,itemId, itemName, folderId, isFile, pageKey, accountId, driveId);
    }

    /**
     * Runs FileActionHelper's rename for the file.
     */
    protected void showFileInfoSheet(FileInfo info){
        FileActionHelper.renameFile(getSupportFragmentManager(), this, info);
    }

    /**
     * Shows DeviceActions' version-info error dialog with the message; used for three remote error
     * codes in the request-fail handler.
     */
    protected void showErrorDialog(String error) {
        DeviceActions.showVersionInfoError(getSupportFragmentManager(), this, error);
    }

    /**
     * Opens DeviceActions' rename dialog for the remote file's directory, name and folder flag.
     */
    protected void showFileDetail(String driveId, FileInfo fileInfo) {
        DeviceActions.showRenameDialog(getSupportFragmentManager(), this, driveId, fileInfo.getDirectory(),
                fileInfo.getObjectName(), fileInfo.isFolder());
    }

    protected void replaceContentFragment(Fragment fragment) {
        replaceContentFragmentWithBackStack(fragment, true);
    }

    /**
     * Returns ActivityResultHandler's judgement of this launch intent.
     */
    protected boolean isAppLaunchValid() {
        return ActivityResultHandler.isValidLaunch(this, getIntent());
    }

    /**
     * addToBackStack is always called; isBackStack only decides whether the entry is named
     * NAME_CONTENT_FRAGMENT, which removeContentFragment pops to. Commit allows state loss, and
     * state or window errors are logged instead of thrown.
     */
    protected void replaceContentFragmentWithBackStack(Fragment fragment, boolean isBackStack) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            transaction.replace(R.id.content_layout, fragment, "NAME_CONTENT_FRAGMENT");
            transaction.addToBackStack(isBackStack ? "NAME_CONTENT_FRAGMENT" : null);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException | WindowManager.BadTokenException e) {
            BaseLog.d("replaceContentFragment: " + e);
        }
    }

    protected void showSnackbar(String message) {
        // Passes the message to BookmarkDialogs.connectDrive.
        BookmarkDialogs.connectDrive(message);
    }

    /**
     * A null accountId counts as no account; the share menu rules depend on it.
     */
    protected boolean hasNoAccount() {
        return this.accountId == null;
    }

    /**
     * Top padding equals the status bar height so the toolbar sits below a status bar drawn over
     * the layout; the other paddings are set to 0.
     */
    protected void applyToolbarPadding() {
        if (mToolbar == null) return;

        mToolbar.setPadding(0, getStatusBarHeight(), 0, 0);
    }

    /**
     * Enters or leaves select mode. The top bar's count resets to 0 and its visibility follows.
     * The bottom menu is inflated only when entering, while its animation runs both ways. The
     * status bar colour is refreshed last because it reads selectModeActive.
     */
    protected void setSelectMode(boolean enabled, boolean selectAll,
                                 @MenuRes int menuRes, int[] excludeMenus) {
        selectModeActive = enabled;
        if (topSelectModeBar != null) {
            topSelectModeBar.updateSelection(0, false);
            topSelectModeBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
            topSelectModeBar.setSelectAllEnabled(selectAll);
        }
        if (bottomSelectModeBar != null) {
            if (enabled) {
                bottomSelectModeBar.setVisibility(View.VISIBLE);
                bottomSelectModeBar.inflateMenu(this, menuRes, excludeMenus);
            }
            bottomSelectModeBar.animateVisibility(enabled, true);
        }
        updateStatusBarColor();
    }

    /**
     * Fetches the device name for the destination path through DeviceActions, with isUpload and
     * this page's key.
     */
    protected void showRemoteListDialog(String destDevicePathWithRoot, boolean isUpload){
        DeviceActions.fetchDeviceName(getSupportFragmentManager(), this, destDevicePathWithRoot, isUpload, null, pageKey);
    }

    /**
     * Applies to direct TextView children of the toolbar, which hold its title and subtitle;
     * without a toolbar nothing happens.
     */
    protected void setToolbarEllipsize(TextUtils.TruncateAt ellipsize) {
        if (mToolbar != null) {
            int childCount = mToolbar.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View child = mToolbar.getChildAt(i);
                if ((child instanceof TextView)) {
                    ((TextView) child).setEllipsize(ellipsize);
                }
            }
        }
    }

    /**
     * Order matters: the content view must exist before ButterKnife binds mToolbar, and
     * initToolbar needs that binding.
     */
    protected void initLayout(@LayoutRes int layoutResId) {
        setContentView(layoutResId);
        ButterKnife.bind(this);
        initToolbar();
    }

    /**
     * Opens the upload folder chooser with the current fragment's item keys as paths; does nothing
     * without a current fragment.
     */
    public void showTransferSheet() {
        if (currentFragment == null) return;
        List<String> paths = currentFragment.getItemKeys();
        FileTransferLauncher.showUploadFolderChooser(getSupportFragmentManager(), this, paths, this.accountId);
    }

    /**
     * The menu is re-inflated only when the id changes. A positive title resource sets the title
     * and -100 clears it; 0 or other negatives keep the current title. Passing hideHome uses
     * indicator 0, which makes the action bar fall back to the theme's default.
     */
    protected void setupActionBar(@MenuRes int menuId, int titleResId, @DrawableRes int homeAsUpIndicatorResId, boolean hideHome) {
        if (menuResId != menuId) {
            menuResId = menuId;
            invalidateOptionsMenu();
        }
        if (titleResId > 0) {
            setToolbarTitle(getString(titleResId));
        } else if (titleResId == -100) {
            setToolbarTitle(null);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(hideHome ? 0 : homeAsUpIndicatorResId);
        }
    }

    /**
     * The first flag is true for any positive count, so a zero selection disables count-based
     * items.
     */
    protected void updateBottomBar(int selectCount, boolean enabled, boolean isIncluded, boolean isStoreItemIncluded) {
        if (bottomSelectModeBar == null) return;

        bottomSelectModeBar.updateEnabledItems(selectCount > 0, enabled, isIncluded, isStoreItemIncluded);
    }

    /**
     * After a leave with a password lock, the flag is cleared so onResume does not raise a second
     * lock screen. The result is then replayed 300ms later behind the lock screen. Otherwise it is
     * handled at once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (GeneralPreferences.isUserLeave() && AppPreferences.hasPasswordLockScreen() && shouldCheckLockScreen(data)) {
            GeneralPreferences.setUserLeave(null);
            MessageHelper.getMainHandler().postDelayed(() ->
                    resumeActivityResult(requestCode, resultCode, data), 300);
        } else {
            handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The menu is rebuilt so its items and action views match the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        invalidateOptionsMenu();
    }

    /**
     * Pops any restored back-stack entries before subclasses add fragments, sets the status bar
     * colour, attaches the billing observer and keeps the screen on while this window is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clearBackStack();
        updateStatusBarColor();

        initViewModel();

        // Set FLAG_KEEP_SCREEN_ON
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Shows the maintenance dialog for the error carried by the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ServerMaintenanceEvent event) {
        MaintenanceVersionDialogs.showMaintenanceFromError(getSupportFragmentManager(), this, event.networkResponseError);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The menu is cleared and re-inflated from menuResId on every prepare, then its action views
     * are wired. Returning true keeps it shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(menuResId, menu);
        bindMenuItems(menu);
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    /**
     * initToolbar turns the toolbar's back arrow on for every screen with a toolbar; a screen that
     * does not answer it itself gets its Back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button behaves like Back for any screen that does not consume it first.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // All permission results are handed to ExternalStorageChecker.
        ExternalStorageChecker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // checkLockScreen runs on every resume. The version check starts only when its service is
        // not already running and the session needs a refresh; the update screen skips it.
        super.onResume();
        checkLockScreen();

        if (!getClass().equals(UpdateActivity.class)) {
            if (!AppUtils.isServiceRunning(this, VersionAndMaintenanceCheckService.class) && AppSession.isRefreshNeeded()) {
                showSessionExpired();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // UpdateActivity never registers with EventBus; onStop uses the same class check, so each
        // start/stop pair has one registration.
        if (!getClass().equals(UpdateActivity.class)) {
            // Clears the flag and hides the bar only when nothing from the remote download is
            // still in flight.
            if (remoteDownloadRequested && !RemoteUploadRequestManager.getInstance().hasPendingRequest()
                    && !DownloadManager.getInstance().hasActiveDownloads()) {
                remoteDownloadRequested = false;
                setLoadingBar(false, false);
            }
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        if (!getClass().equals(UpdateActivity.class)) {
            EventBus.getDefault().unregister(this);
        }
        // The bar is hidden here because a disposed load never reaches its success or error
        // callback, which would otherwise hide it.
        if (uploadDisposable != null && !uploadDisposable.isDisposed()) {
            uploadDisposable.dispose();
            if (loadingBar != null) {
                loadingBar.setVisibility(View.GONE);
            }
        }
        // Runs after unregistering, so no event reaches this activity once it is stopped.
        super.onStop();
    }

    /**
     * The button image is set only when showing it with a current fragment; the local file list
     * gets its own drawable.
     */
    public void setFloatingButtonVisible(boolean visible) {
        if (floatingButtonLayout != null) {
            floatingButtonLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            Class currentClass = getCurrentFragmentClass();
            if (visible && currentClass != null) {
                // the local file list uses its own button drawable
                floatingButtonLayout.setFloatingButtonResource(
                        currentClass == LocalFileListFragment.class ? 2131230976 : 2131230975);
            }
        }
    }

    /**
     * Runs only when the launching intent asks for it; showAnnouncement then turns the flag off.
     */
    protected void checkAnnouncement() {
        if (!getIntent().getBooleanExtra("ARG_SHOULD_CHECK_ANNOUNCE", false)) {
            return;
        }
        Announcer announcer = new Announcer();
        announcer.setListener(announcement -> showAnnouncement(announcer, announcement));
        announcer.loadAnnouncements();
    }

    /**
     * The check time is recorded before the result is handled, so even failed checks reset the
     * timer. In preview login, network-error and failure results show nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VersionAndMaintenanceCheckEvent event) {
        VersionAndMaintenanceCheckService.RESULT_TYPE resultType = event.resultType;
        // Written before the switch, so every result type, including errors, moves the last
        // refresh time forward.
        AppSession.setLastRefreshTime(System.currentTimeMillis());
        switch (resultType) {
            case SERVER_AVAILABLE:
                // SERVER_AVAILABLE hands the launching and server-error JSON strings to
                // showServerError.
                showServerError(event.launchingResponseJSONStr, event.serverErrorResponseJSONStr);
                return;
            case NETWORK_ERROR:
                if (LoginConfig.isPreviewLogin()) {
                    return;
                } else {
                    showMaintenanceNotice(event.serverErrorResponseJSONStr);
                    return;
                }
            case FAILURE:
                if (LoginConfig.isPreviewLogin()) {
                    return;
                } else {
                    showServiceFailure();
                    return;
                }
            // Any other result type shows nothing.
            default:
                return;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteUpDownloadRequestFailEvent event) {
        // The message is built from the error code and the destination device's name before the
        // code decides how to show it.
        String destDeviceId = event.deviceId;
        int errorCode = event.errorCode;
        String message = ErrorMessageHelper.getRemoteErrorMessage(errorCode, DriveDeviceState.getInstance().getDeviceName(destDeviceId));
        // The loading bar is hidden for every error code, including the silent one.
        setLoadingBar(false,false);
        switch (errorCode) {
            // These three codes get a dialog, -1 shows nothing, and every other code gets a toast.
            case 1003:
            case 914:
            case 900:
                showErrorDialog(message);
                return;
            case -1:
                return;
            default:
                ToastHelper.showToast(message);
                return;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpDownloadReadyEvent event) {
        // Every activity hides its loading bar, even the list screens that stop just below.
        Class cls = this.getClass();
        setLoadingBar(false,false);

        // The upload, download and remote upload list screens already show progress, so they do
        // not open another list.
        if (cls.equals(UploadListActivity.class) || cls.equals(DownloadListActivity.class)
                || cls.equals(RemoteUploadListActivity.class)) {
            return;
        }

        final StatusConfig.VIEW_KIND viewKind = event.viewKind;

        // The event's view kind picks the list screen to open; other kinds open nothing.
        if (viewKind == StatusConfig.VIEW_KIND.UPLOAD) {
            com.milevo.toast.file.application.ActivityNavigator.startUploadListActivity(this, 0);
        } else if (viewKind == StatusConfig.VIEW_KIND.DOWNLOAD) {
            com.milevo.toast.file.application.ActivityNavigator.startDownloadListActivity(this, 0);
        } else if (viewKind == StatusConfig.VIEW_KIND.REMOTE_UPLOAD) {
            com.milevo.toast.file.application.ActivityNavigator.startRemoteUploadListActivity(this, 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AsyncJobEventWithdraw event) {
        // Only member withdrawal is handled; it logs out with the terminated-user message.
        if (event.type == AsyncJobEvent.TYPE.MEMBER_WITHDRAWAL) {
            showTerminatedDialog(this, getString(R.string.error_already_terminated_user));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StorageEvent event) {
        String path = event.eventPath;
        StorageEvent.Type type = event.eventType;
        // Events for anything but USB storage are ignored.
        ExternalStorageType externalStorageType = ExternalStorageHelper.getStorageType(path);

        if (externalStorageType != ExternalStorageType.USB) return;
        if (type == StorageEvent.Type.EJECT) {
            // The storage map is rebuilt with the USB flag as it was before clearing, which is
            // also why the notice check reads it before setConnectUsb(false).
            ExternalStorageHelper.initStorageMap(
                    getApplicationContext(), GeneralPreferences.isConnectUsb());
            if (GeneralPreferences.isConnectUsb()) {
                showConfirmDialogFull(getString(R.string.drive_disconnect),
                        getString(R.string.message_disconnect_usb_storage),
                        null,
                        getString(R.string.btn_ok),
                        false, false, null, null);
            }
            // Cleared after the notice so a second eject event shows no dialog; toast suppression
            // is turned off too.
            GeneralPreferences.setConnectUsb(false);
            MessageHelper.setSuppressToast(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemotePasswordRequiredDialogEvent event) {
        // Asks for the archive password. Done sends the request's destination, archive path and
        // entry paths with the typed text to RemoteRequestManager. Dismissing sends nothing.
        DialogShower.showEditTextDialog(
                getSupportFragmentManager(), this,
                getString(R.string.label_password_check),
                getString(R.string.btn_cancel),
                getString(R.string.btn_ok),
                CommonEditTextDialogFragment.TYPE.PASSWORD,
                getString(R.string.label_empty_password),
                false, new CommonEditTextDialogFragment.OnClickListener() {

                    @Override
                    public void onDoneEdit(String text) {
                        ExtractRequest extractRequest = event.extractRequest;
                        RemoteRequestManager.getInstance().sendExtractResponse(
                                extractRequest.getDestination(),
                                extractRequest.getArchiveFilePath(),
                                extractRequest.getEntryPaths(),
                                text
                        );
                    }

                    @Override
                    public void showCommonDialog(String title, String message, String btnLeft, String btnRight, boolean isCheckBox, CommonDialogFragment.OnClickListener listener) {

                    }

                    @Override
                    public void onDismiss() {
                    }
                }
        );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SocketFileCompleteCopyEvent event) {
        // A completion toast is shown only when the destination path yields a non-empty name.
        String destName = PathUtils.getName(event.destPath);
        if (!TextUtils.isEmpty(destName)) {
            MessageHelper.showToastText(getString(R.string.message_complete_copy_socket_files, event.successCount, destName));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SocketFileCompleteMoveEvent event) {
        // Same rule as the copy event, with the move message.
        String destName = PathUtils.getName(event.destPath);
        if (!TextUtils.isEmpty(destName)) {
            MessageHelper.showToastText(getString(R.string.message_complete_move_socket_files, event.successCount, destName));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteVersionUpdateEvent event) {
        Class currentClass = getCurrentFragmentClass();
        boolean isNewerVersion = false;
        // Remote screens are recognised either by the current fragment class or by this activity's
        // own class.
        boolean isRemoteScreen = currentClass == RemoteRootFragment.class
                || currentClass == RemoteFileListFragment.class
                || currentClass == RemoteSectionFileListFragment.class
                || getClass() == RemoteFileViewerActivity.class
                || getClass() == RemotePhotoViewerActivity.class
                || getClass() == DeviceDetailActivity.class;
        // Finishing activities show nothing. A version above 4 picks the current-device message;
        // otherwise the OS type picks the Windows or Android message. For example, version 5 gives
        // the current-device text, while version 3 on a Windows device gives the Windows text.
        if (!isFinishing() && isRemoteScreen) {
            boolean isDeviceDetail = getClass() == DeviceDetailActivity.class;
            // the other device runs a newer remote version than this one supports
            if (4 < event.version) {
                isNewerVersion = true;
            }
            String osType = DriveDeviceState.getInstance().getDeviceOsType(event.deviceId);
            String message = getString(isNewerVersion ? R.string.remote_version_update_current_device_message
                    : DeviceTypeConfig.isWindowsOsType(osType) ? R.string.remote_version_update_window_message
                    : R.string.remote_version_update_android_message);
            MaintenanceVersionDialogs.showVersionUpdateDialog(getSupportFragmentManager(), this, message,
                    isNewerVersion, isDeviceDetail);
        }
    }

    /**
     * Empty hook for subclasses; receives the id of the tapped "more" popup row.
     */
    protected void onItemIdSelected(@IdRes int viewId) {
    }

    /**
     * On the local file list, the FAB creates a folder inside the current folder. Its id is a path
     * whose parent and name fill a FileInfo. If storage permissions are still needed, the FileInfo
     * is stashed in DriveDeviceState and the SD card permission screen opens for MAKE_FOLDER.
     * Otherwise the new-folder dialog opens. Any other screen gets the new-task sheet.
     */
    protected void onFloatingActionClicked() {
        if (getCurrentFragmentClass() == LocalFileListFragment.class && currentFragment != null) {
            String parentId = currentFragment.getFolderId();

            FileInfo info = new FileInfo();
            info.setDirectory(PathUtils.getParentPath(parentId));
            info.setObjectName(PathUtils.getName(parentId));
            info.setFolder(true);

            Set<PermissionType> permissionTypeSet = AppSession.getStorageTypePermissions(
                    Collections.singletonList(parentId));

            if (!permissionTypeSet.isEmpty()) {
                DriveDeviceState.getInstance().setFileInfo(info);

                com.milevo.toast.file.application.ActivityNavigator.startSdCardPermissionActivity(this,
                        0,
                        Iterables.toArray(permissionTypeSet, PermissionType.class),
                        SDCardWritePermissionKind.MAKE_FOLDER);
            } else {
                showNewFolderDialog(info);
            }
        } else {
            showNewTaskSheet(ActionSheetConfig.Type.NEW_TASK);
        }
    }

    /**
     * Select mode uses a fixed colour. Otherwise index 0 of the theme's StatusBar styleable is
     * used, falling back to the light status bar colour, and the TypedArray is recycled.
     */
    protected void updateStatusBarColor() {
        int statusBarColor;

        if (selectModeActive) {
            statusBarColor = ContextCompat.getColor(this, R.color.top_select_mode_bg);
        } else {
            int normalColor = ContextCompat.getColor(this, R.color.status_bar_light);

            TypedArray typedArray = getTheme().obtainStyledAttributes(ThemeStyleables.StatusBar);
            statusBarColor = typedArray.getColor(0, normalColor);
            typedArray.recycle();
        }
        applyStatusBarColor(statusBarColor);
    }

    /**
     * Opens the remote upload folder chooser for the files and destination device.
     */
    public void showBulkSheet(List<FileInfo> infoList, String destDeviceId) {
        FileTransferLauncher.showRemoteUploadFolderChooser(getSupportFragmentManager(), this, infoList, destDeviceId);
    }

    /**
     * Passes the share URL when shareInfo is set, so share pages get share-specific handling;
     * returns whether the error was handled.
     */
    protected boolean handleMessage(int requestCode, Message message) {
        return ErrorDialogs.handleError(
                getSupportFragmentManager(), this,
                requestCode,
                message,
                shareInfo != null ? shareInfo.getShareUrl() : null,
                pageKey);
    }

    /**
     * setStatusBarColor takes effect only when the window draws system bar backgrounds and is not
     * translucent, hence the flag changes first; older platforms return early.
     */
    protected void applyStatusBarColor(@ColorInt int statusBarColor) {
        if (!VersionUtils.supportsStatusBarColor()) return;

        Window window = getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
    }

    /**
     * Shows or hides the loading bar in non-blocking mode.
     */
    public void showLoading(boolean on) {
        setLoadingBar(on, false);
    }

    /**
     * This and the other public request... methods below are targets called by name through
     * invokeRequest, invokeDeviceRequest or DialogShower. Their names and parameter types must
     * stay in step with the Class arrays passed there.
     */
    public void requestDeviceUpload(List<String> paths,
                                    String destDeviceId,
                                    String destDevicePathWithRoot) {
        FileTransferLauncher.uploadFilePaths(this, paths, destDeviceId, destDevicePathWithRoot);
    }

    public void requestDeviceUploadByUri(List<Uri> uris,
                                         String destDeviceId,
                                         String destDevicePathWithRoot){
        FileTransferLauncher.uploadContentUris(this, uris, destDeviceId, destDevicePathWithRoot);
    }

    public void requestDownload(List<MetaObject> items, String accountId) {
        FileTransferLauncher.downloadMetaObjects(this, items, accountId);
    }

    public void requestDownloadSocketFiles(String destPathWithRoot, List<SocketFileObject> items) {
        FileTransferLauncher.downloadSocketFiles(this, items, destPathWithRoot);
    }

    /**
     * Sets the flag before starting, so onStart can hide the loading bar once the transfer queues
     * are empty.
     */
    public void requestRemoteDownload(List<FileInfo> items, String destPathWithRoot) {
        remoteDownloadRequested = true;
        FileTransferLauncher.downloadRemoteFiles(this, items, destPathWithRoot);
    }

    public void requestUpload(List<String> paths, String dstObjectId, String dstObjectName,
                              String driveName, String accountId) {
        FileTransferLauncher.uploadFilePathsToLocalDrive(this, paths, dstObjectId, dstObjectName, driveName, accountId);
    }

    public void requestUploadByUri(List<Uri> uris, String dstObjectId, String dstObjectName,
                              String driveName, String accountId){
        FileTransferLauncher.uploadContentUrisToLocalDrive(this, uris, dstObjectId, dstObjectName, driveName, accountId);
    }

    public void requestUploadSocketStorage(String destDeviceName, List<String> paths, String destPath) {
        FileTransferLauncher.storeFilePaths(this, destDeviceName, paths, destPath);
    }

    public void requestUploadSocketStorageByUri(String destDeviceName, List<Uri> uris, String destPath){
        FileTransferLauncher.storeContentUris(this, destDeviceName, uris, destPath);
    }


    /**
     * Same share-URL rule as handleMessage; returns whether the error was handled.
     */
    public boolean handleNetworkError(NetworkResponseError error) {
        return ErrorDialogs.handleNetworkError(
                getSupportFragmentManager(), this,
                error,
                shareInfo != null ? shareInfo.getShareUrl() : null,
                pageKey);
    }

    protected void setToolbarEllipsizeUnused() {
    }

    /**
     * Without a loading bar nothing changes, not even the loading flag. isBlock is applied on each
     * call, so a later non-blocking call clears an earlier block.
     */
    public void setLoadingBar(boolean onOff, boolean isBlock) {
        if (loadingBar != null) {
            loading = onOff;
            loadingBar.setVisibility(onOff ? View.VISIBLE : View.GONE);
            loadingBar.setBlocked(isBlock);
        }
    }

    /**
     * Gives each ImageButton action view its MenuItem as tag and its icon, and subscribes to its
     * clicks until destroy. A showing "more" popup is closed when the menu is rebuilt. In a share
     * view with an account, the file viewer bookmark item is hidden.
     */
    protected void bindMenuItems(Menu menu) {
        int size = menu.size();
        boolean hasShareContainer = hasShareContainer();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            ImageButton actionView;
            if (item.getActionView() instanceof ImageButton) {
                actionView = (ImageButton) item.getActionView();
            } else {
                actionView = null;
            }
            int itemId = item.getItemId();
            if (actionView != null) {
                actionView.setTag(item);
                actionView.setImageDrawable(item.getIcon());
                RxViews.clicks(actionView)
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe(view -> onActionViewClick(view));
                if (itemId == R.id.more && isPopupShowing()) {
                    popupWindow.dismiss();
                }
            }
            if (hasShareContainer && !hasNoAccount() && itemId == R.id.file_viewer_bookmark) {
                item.setVisible(false);
            }
        }
    }

    public void checkMinVersion(ToastVersion version) {
        // A negative comparison means the installed version is older than the minimum, which shows
        // the must-update dialog with the download URL.
        if (StringUtils.compareVersions(DeviceInfo.getAppVersionName(), version.getMinVersion()) < 0) {
            MaintenanceVersionDialogs.showMustUpdateDialog(getSupportFragmentManager(), this, version.getDownloadUrl());
        }
    }

    /**
     * The toolbar becomes the action bar with the up arrow and home button on and the default
     * title hidden; setToolbarTitle then writes to the toolbar directly.
     */
    protected void initToolbar() {
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setTitle("");
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }
    }

    /**
     * Empty hooks for subclasses that react to errors, file dialogs, loading, select mode, sheets,
     * storage and path changes.
     */
    public void onErrorShown(String message) {}

    public void onFileDialogResult(String rootPath, boolean isRenamedFolder, String parentFolderPath) {}

    public void onLoadingChanged(boolean isAddFragment, boolean isRemoteView) {}

    public void onSelectModeChanged(boolean enabled) {}

    public void onSheetDismissed(String permission, boolean upload) {}

    public void onStorageChanged(){}

    public void onPathChanged(String folderName, String folderId) {}

    public void onRemoteFileChanged(String destDevicePathWithRoot, String driveId, boolean back) {}

    /**
     * Empty hook for subclasses that reload their content.
     */
    public void onRefreshRequested() {
    }

    /** The folder the current list shows: a new folder's parent (null when the list shows none). */
    protected String getSelectedFolderId() {
        MetaObject folder = currentFragment != null ? currentFragment.getCurrentMetaObject() : null;
        return folder != null ? folder.getObjectId() : null;
    }
}
