/*
 * Lists the media files that sit directly inside one folder and uploads the ones the user picks.
 * Audio files appear as a list; other types appear in a 4-column grid with drag selection. Each
 * time the screen resumes with storage permission granted, MediaQueryHandler runs a MediaStore
 * query off the main thread and swaps the resulting cursor into the adapter. From the second
 * result on, it compares the old and new row counts and either clears the selection or warns that
 * local files changed. Taps, drags and the select-all tab keep the selection at no more than 1000
 * items. Upload reads the selected paths on a background thread, sends one of three upload
 * requests chosen by an intent extra, and then finishes this screen and the other two media
 * browser screens.
 */
package com.milevo.toast.file.view.updownload.mediabrowser;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.OnClick;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.common.file.MediaStoreHelper;
import com.milevo.toast.file.common.recyclerview.CursorAdapter;
import com.milevo.toast.file.common.recyclerview.RecyclerViewDragSelector;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.view.MessageHelper;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.navigation.selectmode.TopSelectModeBar;
import com.milevo.toast.file.view.setting.permission.PermissionType;
import com.milevo.toast.file.view.setting.permission.checker.ExternalStorageChecker;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MediaFileBrowseActivity extends BaseAppCompatActivity implements
        MediaFileCursorAdapter.ClickListener {

    /**
     * Tags each query so onQueryComplete can tell its results apart; it is the only token this
     * screen starts.
     */
    private static final int QUERY_TOKEN_FOR_LOAD_MEDIA_FILE_LIST = 0;

    @BindColor(R.color.A)
    int mColorA;

    @BindView(R.id.count_textview)
    TextView mCountTextView;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.upload_button)
    Button mUploadButton;

    private MediaFileCursorAdapter adapter;
    private MediaQueryHandler queryHandler;
    private MediaUtil.MEDIA_TYPE mediaType;
    private String folderPath;
    private String folderName;
    /**
     * Tracks whether every row is selected; updateSelectAllState recomputes it, and
     * toggleSelectAll flips it.
     */
    private boolean allSelected = false;
    /**
     * Holds the subscription that builds the upload path list, so onStop can cancel it if the
     * screen stops first.
     */
    private Disposable subscribe;
    /**
     * Stays null for AUDIO, because the list layout gets no drag selection; every use first checks
     * the media type or null.
     */
    private RecyclerViewDragSelector mDragSelector;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base-class check returns true, the method returns before layout, intent extras
        // and init, so none of the fields below are set.
        if (isAppLaunchValid() == true) {
            return;
        }

        initLayout(R.layout.activity_media_file_browse);
        final Intent intent = getIntent();
        folderPath = intent.getStringExtra("ARG_FOLDER_PATH");
        folderName = intent.getStringExtra("ARG_MEDIA_FOLDER_NAME");
        // folderPath becomes the LIKE prefix in loadMediaFiles, and mediaType chooses the content
        // URI, the layout manager and whether drag selection is on.
        mediaType = (MediaUtil.MEDIA_TYPE) intent.getSerializableExtra("ARG_MEDIA_TYPE");

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so permission granted from the settings screen takes effect on
        // return, and the list reloads each time.
        final boolean isGranted = ExternalStorageChecker.isExternalStorageGranted();

        if (isGranted == true) {
            loadMediaFiles();
        }

        updatePermissionUi(isGranted);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cancels path building that has not yet delivered; onSuccess will then never hide the
        // loading bar, so it is hidden here.
        if (subscribe != null && subscribe.isDisposed() == false) {
            subscribe.dispose();
            showLoading(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the drag selector before the adapter is dropped, so no touch event reaches a
        // cleared adapter.
        if (mRecyclerView != null && mDragSelector != null) {
            mRecyclerView.removeOnItemTouchListener(mDragSelector);
        }

        if (adapter != null) {
            adapter.swapCursor(null);
            adapter.cancelRequests();
            adapter = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int menuItemId = item.getItemId();

        if (menuItemId == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(final int position) {
        // The limit only blocks adding. With 1000 selected, tapping an unselected item shows the
        // dialog, while tapping a selected one still deselects it.
        if (adapter.isSelected(position) == false && adapter.getSelectedCount() >= 1000) {
            showLimitDialog();
        } else {
            adapter.toggleSelection(position);
            updateSelectedCount();
            updateSelectAllState();
        }
    }

    @Override
    public void onLongClick(final int position) {
        // not used
    }

    @OnClick(R.id.upload_button)
    public void clickUploadBtn() {

        // Ignores the button while a drag is in progress. For AUDIO the type check short-circuits,
        // so the null mDragSelector is never touched.
        if (mediaType != MediaUtil.MEDIA_TYPE.AUDIO && mDragSelector.isDragging() == true) {
            return;
        }

        // showUploadProgress disables the button, so a second tap during path building is dropped
        // here.
        if (mUploadButton.isEnabled() == false) {
            return;
        }

        final Single<List<String>> pathsObservable = createPathsObservable();

        // Null means nothing is selected, so nothing happens.
        if (pathsObservable != null) {
            // Cursor rows are read on a computation thread and the result arrives on the main
            // thread; doOnSubscribe shows the loading bar and disables the button before the work
            // starts.
            subscribe = pathsObservable.subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> showUploadProgress(disposable))
                    .subscribeWith(new DisposableSingleObserver<List<String>>() {
                        @Override
                        public void onSuccess(final List<String> filePaths) {
                            final Intent intent = getIntent();
                            // The extra is compared with UPLOAD_TYPE ordinals. If none matches,
                            // including the default 0 when that ordinal is unused, no request is
                            // sent but loading still ends.
                            final int uploadType = intent.getIntExtra("ARG_UPLOAD_TYPE", 0);

                            if (uploadType == StatusConfig.UPLOAD_TYPE.DEVICE_UPLOAD.ordinal()) {
                                final String toFolderObjectId = intent.getStringExtra("ARG_TO_FOLDER_OBJECT_ID");
                                final String toFolderObjectPath = intent.getStringExtra("ARG_TO_FOLDER_OBJECT_PATH");

                                // The name and Class array must match the public
                                // requestDeviceUploadAndFinishMedia signature below, or the
                                // request cannot reach it.
                                invokeDeviceRequest("requestDeviceUploadAndFinishMedia",
                                        new Object[]{filePaths, toFolderObjectId, toFolderObjectPath},
                                        new Class[]{List.class, String.class, String.class}
                                );

                            } else if (uploadType == StatusConfig.UPLOAD_TYPE.LOCAL_DRIVE_UPLOAD.ordinal()) {
                                final String toFolderObjectId = intent.getStringExtra("ARG_TO_FOLDER_OBJECT_ID");
                                final String toFolderObjectPath = intent.getStringExtra("ARG_TO_FOLDER_OBJECT_PATH");
                                final String toDriveId = intent.getStringExtra("ARG_TO_DRIVE_ID");
                                final String shareToken = intent.getStringExtra("ARG_SHARE_TOKEN");

                                // Passes five values that line up with
                                // requestUploadAndFinishMedia's parameters: the paths, then the
                                // folder id, path, drive id and share token.
                                invokeRequest(true, "requestUploadAndFinishMedia",
                                        new Object[]{filePaths, toFolderObjectId, toFolderObjectPath, toDriveId, shareToken},
                                        new Class[]{List.class, String.class, String.class, String.class, String.class}
                                );

                            } else if (uploadType == StatusConfig.UPLOAD_TYPE.SOCKET_STORAGE_UPLOAD.ordinal()) {
                                final String toDriveId = intent.getStringExtra("ARG_TO_DRIVE_ID");
                                final String toFolderObjectPath = intent.getStringExtra("ARG_TO_FOLDER_OBJECT_PATH");

                                // The argument order here is paths, drive id, path, which matches
                                // requestSocketStorageUploadAndFinishMedia.
                                invokeRequest(false, "requestSocketStorageUploadAndFinishMedia",
                                        new Object[]{filePaths, toDriveId, toFolderObjectPath},
                                        new Class[]{List.class, String.class, String.class}
                                );
                            }

                            showLoading(false);
                            mUploadButton.setEnabled(true);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Reached when reading the paths fails, for example when a selected
                            // row no longer yields a path. Both confirming and dismissing the
                            // dialog clear the selection.
                            showConfirmDialogFull(getString(R.string.notification),
                                    getString(R.string.not_exist_local_file_message),
                                    null,
                                    getString(R.string.btn_ok),
                                    false, false, null,
                                    new CommonDialogFragment.OnClickListener() {
                                        @Override
                                        public void onConfirm(final boolean userInput) {
                                            clearSelectionAndRefresh();
                                        }

                                        @Override
                                        public void onDismiss(final boolean isButtonClick) {
                                            clearSelectionAndRefresh();
                                        }
                                    });
                        }
                    });
        }
    }

    private void init() {
        initLoadingBar();
        // The error layout's button opens the permission agreement screen for external storage.
        initErrorLayout(() -> requestStoragePermission());
        initSelectModeBars(new SelectModeTabListener(), null);
        // The screen opens and stays in select mode; closing select mode leaves the screen.
        setSelectMode(true, true, -1, null);

        final int colorPrimary = resolveThemeColor(R.attr.colorPrimary);
        topSelectModeBar.setTitle(folderName, true);
        topSelectModeBar.setNavigationIcon(getBackIconResId());
        topSelectModeBar.setTopBarColor(colorPrimary);
        topSelectModeBar.setTitleTextColor(resolveThemeColor(R.attr.bottomBarTextColor));
        topSelectModeBar.setSelectAllIcon(R.drawable.select_all_toggle_button_selector_light);
        applyStatusBarColor(resolveThemeColor(R.attr.statusBarColor));

        // The layout manager must exist before the adapter is attached.
        updateLayoutManager(); //initial
        adapter = new MediaFileCursorAdapter(getApplicationContext(), mediaType, this);
        mRecyclerView.setAdapter(adapter);

        if (mediaType != MediaUtil.MEDIA_TYPE.AUDIO) {
            mDragSelector = new RecyclerViewDragSelector(this);
            mDragSelector.setDragListener(new RecyclerViewDragSelector.OnDragListener() {

                @Override
                public void onPrepareDrag() {
                    updateSelectedCount();
                    updateSelectAllState();
                }

                @Override
                public void onDragging() {
                    // Once a drag reaches 1000 selected, the drag is stopped, the limit dialog is
                    // shown, and deselectExcess trims anything past 1000.
                    if (adapter.getSelectedCount() >= 1000) {
                        mDragSelector.setDragState(false, true);
                        showLimitDialog();
                        deselectExcess();
                    } else {
                        updateSelectedCount();
                        updateSelectAllState();
                    }
                }

                @Override
                public void onFinishDrag() {
                    updateSelectedCount();
                    updateSelectAllState();
                }
            });
            mRecyclerView.addOnItemTouchListener(mDragSelector);
        }

        // Passes count changes from completed reloads to onSelectionCountChanged.
        queryHandler = new MediaQueryHandler(getApplicationContext(), adapter, new OnCountChangedListener() {
            @Override
            public void onCountChanged(int beforeCount, int afterCount) {
                MediaFileBrowseActivity.this.onSelectionCountChanged(beforeCount, afterCount);
            }
        });

        updateSelectedCount();
    }

    private void clearSelectionAndRefresh() {
        adapter.deselectAll();
        updateSelectAllState();
        updateSelectedCount();
    }

    private void goBack() {
        onBackPressed();
    }

    /**
     * Handles the select-mode bar: closing it goes back, and the select-all tab selects everything
     * within the 1000 cap.
     */
    private class SelectModeTabListener implements TopSelectModeBar.OnTabListener {

        @Override
        public void onCloseSelectMode() {
            MediaFileBrowseActivity.this.goBack();
        }

        @Override
        public void onToggleAllSelect() {
            // With more than 1000 rows, positions 0 to 999 are selected after clearing. For
            // example, with 1500 rows the first 1000 are selected and the last 500 are not.
            if (MediaFileBrowseActivity.this.adapter.getItemCount() > 1000) {
                // Too many items: select only the first 1000
                showLimitDialog();
                adapter.deselectAll();
                for (int i = 0; i < 1000; i++) {
                    MediaFileBrowseActivity.this.adapter.setSelected(i, true);
                }
                updateSelectedCount();
            } else {
                MediaFileBrowseActivity.this.toggleSelectAll();
            }
        }
    }

    private void updateSelectAllState() {
        final int selectedCount = adapter.getSelectedCount();
        // Also true when the list is empty and nothing is selected (0 == 0).
        allSelected = adapter.getItemCount() == selectedCount;

        topSelectModeBar.updateSelection(selectedCount, allSelected);
    }

    private void updateSelectedCount() {
        // The string resource carries markup, so it goes through Html.fromHtml. The button is
        // enabled only while at least one item is selected.
        final String selectedCountTextHtml = getString(R.string.selected_count, adapter.getSelectedCount());
        mCountTextView.setText(Html.fromHtml(selectedCountTextHtml));
        mUploadButton.setEnabled(adapter.getSelectedCount() > 0);
    }

    public void toggleSelectAll() {
        // Flips the stored flag rather than checking the adapter, so the result depends on
        // allSelected having been kept up to date. The bar then shows either the full item count
        // or 0.
        allSelected = !allSelected;

        topSelectModeBar.updateSelection(
                allSelected ? MediaFileBrowseActivity.this.adapter.getItemCount() : 0,
                allSelected);
        MediaFileBrowseActivity.this.adapter.setAllSelected(allSelected);
        updateSelectedCount();
    }

    /**
     * Called by name from the upload success handler; it sends the device upload and then closes
     * all media browser screens.
     */
    public void requestDeviceUploadAndFinishMedia(final List<String> filePaths,
            final String objectId, final String objectPath) {
        requestDeviceUpload(filePaths, objectId, objectPath);
        finishAllMediaBrowsers();
    }

    /**
     * Called by name for LOCAL_DRIVE_UPLOAD; its five parameters must stay in the order the caller
     * passes them.
     */
    public void requestUploadAndFinishMedia(final List<String> filePaths,
            final String folderObjectId, final String objectPath,
            final String driveId, final String shareToken) {
        requestUpload(filePaths, folderObjectId, objectPath, driveId, shareToken);
        finishAllMediaBrowsers();
    }

    /**
     * Called by name for SOCKET_STORAGE_UPLOAD; note that requestUploadSocketStorage takes the
     * drive id before the paths.
     */
    public void requestSocketStorageUploadAndFinishMedia(final List<String> filePaths,
            final String toDriveId, final String iNodePath) {
        requestUploadSocketStorage(toDriveId, filePaths, iNodePath);
        finishAllMediaBrowsers();
    }

    /**
     * Finishes the static instances of the parent browser screens and clears their references,
     * then finishes this one, so back navigation does not return to the browser.
     */
    private void finishAllMediaBrowsers() {
        if (MediaBrowseActivity.getInstance() != null) {
            MediaBrowseActivity.getInstance().finish();
            MediaBrowseActivity.clearInstance();
        }

        if (MediaFolderBrowseActivity.getInstance() != null) {
            MediaFolderBrowseActivity.getInstance().finish();
            MediaFolderBrowseActivity.clearInstance();
        }
        finish();
    }

    private void deselectExcess() {
        // Walks from the end down to index 1000, unselecting every entry after the first 1000. For
        // example, 1003 entries unselect indices 1002, 1001 and 1000. Which items survive depends
        // on the order getSelectedArray returns.
        final Integer[] array = adapter.getSelectedArray();
        for (int i = array.length - 1; i >= 1000; i--) {
            adapter.setSelected(array[i], false);
            adapter.notifyItemChanged(array[i]);
        }
    }

    private void updateLayoutManager() {
        int firstIndex = 0;
        if (mRecyclerView.getLayoutManager() != null) {
            // GridLayoutManager extends LinearLayoutManager, so the cast works for both layouts.
            // When init calls this there is no manager yet, so the position stays 0.
            firstIndex = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        }
        if (mediaType == MediaUtil.MEDIA_TYPE.AUDIO) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        } else {
            final GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
            mRecyclerView.setLayoutManager(layoutManager);
        }
        mRecyclerView.scrollToPosition(firstIndex);
    }

    private Single<List<String>> createPathsObservable() {
        // The selected positions are captured now on the main thread; the matching cursor rows are
        // read later inside the callable.
        final Integer[] selectedPositiveArray = adapter.getSelectedArray();

        if (selectedPositiveArray.length > 0) {
            return Single.fromCallable(new Callable<List<String>>() {

                @Override
                public List<String> call() throws Exception {
                    final List<String> filePaths = new ArrayList<>();

                    for (Integer each : selectedPositiveArray) {
                        Cursor cursor = adapter.getItem(each);
                        // The DATA column holds the file's path on disk.
                        filePaths.add(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
                    }
                    return filePaths;
                }
            });
        }
        return null;
    }

    private void loadMediaFiles() {
        // The MEDIA_CONTENT_URIS array is indexed by media type ordinal, so its order must follow
        // the MEDIA_TYPE enum.
        final Uri baseUri = MediaStoreHelper.MEDIA_CONTENT_URIS[mediaType.ordinal()];
        // Keeps only direct children of the folder. With folderPath "/a/b/", "/a/b/x.jpg" passes
        // the first pattern and fails the second, while "/a/b/c/y.jpg" matches "/a/b/%/%" and is
        // excluded.
        final String selection = MediaStore.MediaColumns.DATA + " like? " +
                " and " + MediaStore.MediaColumns.DATA + " not like? ";
        final String[] args = new String[]{folderPath + "%", folderPath + "%/%"};
        // Newest modified files come first.
        final String sort = MediaStore.MediaColumns.DATE_MODIFIED + " DESC";
        // The query runs asynchronously; its cursor reaches onQueryComplete, which swaps it into
        // the adapter.
        queryHandler.startQuery(QUERY_TOKEN_FOR_LOAD_MEDIA_FILE_LIST, null, baseUri, null, selection, args, sort);
    }

    // Called when a reload finishes; a changed count means local files changed meanwhile
    private void onSelectionCountChanged(final int beforeCount, final int afterCount) {
        // Even an unchanged count clears the selection after a reload. A changed count shows the
        // not-synced dialog instead, and the selection is cleared only if the user confirms.
        if (beforeCount == afterCount) {
            clearSelectionAndRefresh();
        } else {
            showNotSyncedDialog();
        }
    }

    /**
     * Only the confirm button clears the selection; dismissing the dialog leaves it as it is.
     */
    private void showNotSyncedDialog() {
        showConfirmDialogFull(getString(R.string.notification),
                getString(R.string.not_synced_local_file_message),
                null,
                getString(R.string.btn_ok),
                false, false, null,
                new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onConfirm(final boolean userInput) {
                        clearSelectionAndRefresh();
                    }

                    @Override
                    public void onDismiss(final boolean isButtonClick) {
                        // not used
                    }
                });
    }

    private void showLimitDialog() {
        final SpannableString reason = MessageHelper.buildMaxMediaCountMessage(this);
        showConfirmDialog(getString(R.string.notification), reason, null);
    }

    /**
     * Its signature fits doOnSubscribe's consumer. It marks the upload as in progress by showing
     * the loading bar and disabling the button.
     */
    private void showUploadProgress(Disposable disposable) throws Exception {
        showLoading(true);
        mUploadButton.setEnabled(false);
    }

    private void requestStoragePermission() {
        ActivityNavigator.openPermissionAgreement(this, 0,
                new PermissionType[]{PermissionType.EXTERNAL_STORAGE});
    }

    private void updatePermissionUi(final boolean isGranted) {
        // Without permission, the error layout with a settings button replaces the list, the count
        // and the upload button.
        setErrorLayoutIcon(!isGranted, R.string.error_not_permitted, R.string.btn_go_setting);
        mRecyclerView.setVisibility(isGranted ? View.VISIBLE : View.GONE);
        mCountTextView.setVisibility(isGranted ? View.VISIBLE : View.GONE);
        mUploadButton.setVisibility(isGranted ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit transition with a slide to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Reports the row counts of the previous and the latest query result.
     */
    public interface OnCountChangedListener {

        void onCountChanged(int beforeCount, int afterCount);
    }

    private static final class MediaQueryHandler extends AsyncQueryHandler {

        /**
         * -1 means no result has arrived yet, so the first load does not notify the listener. For
         * example, a first load of 20 sets 20, and a later load of 20 calls onCountChanged(20,
         * 20).
         */
        private int lastCount = -1;
        private CursorAdapter adapter;
        private OnCountChangedListener listener;

        MediaQueryHandler(final Context context, final CursorAdapter adapter,
                final OnCountChangedListener listener) {
            super(context.getContentResolver());
            this.adapter = adapter;
            this.listener = listener;
        }

        @Override
        protected void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {

            switch (token) {
                case QUERY_TOKEN_FOR_LOAD_MEDIA_FILE_LIST:
                    // The listener gets the previous count before lastCount is overwritten with
                    // the new one.
                    if (lastCount != -1 && listener != null) {
                        listener.onCountChanged(lastCount, cursor.getCount());
                    }

                    lastCount = cursor.getCount();
                    // Hands the new cursor to the adapter, which replaces the rows on screen.
                    adapter.swapCursor(cursor);
                    break;

                default:
                    break;
            }
        }
    }
}
