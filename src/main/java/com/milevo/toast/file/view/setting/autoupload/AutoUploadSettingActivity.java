/*
 * Lets the user choose which folders are auto uploaded. init builds the toolbar, list and click
 * stream, then connects the view model. onResume checks storage permission and asks the view model
 * for folders, and its LiveData updates refresh the adapter and the top bar's selection count. Row
 * clicks toggle one folder, the footer switches to whole-folder mode, and the bar's select-all
 * toggles every folder. Leaving is blocked until at least one folder is selected, and each pause
 * requests an upload check.
 */
package com.milevo.toast.file.view.setting.autoupload;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.util.CollectionUtils;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.repository.ResourceForAdapter;
import com.milevo.toast.file.repository.autoupload.AutoUploadCandidateRepository;
import com.milevo.toast.file.updownload.autoupload.AutoUploadManager;
import com.milevo.toast.file.updownload.event.autoupload.AutoUploadFolderUpdateEvent;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.navigation.selectmode.TopSelectModeBar;
import com.milevo.toast.file.view.setting.permission.PermissionType;
import com.milevo.toast.file.view.setting.permission.checker.ExternalStorageChecker;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AutoUploadSettingActivity extends BaseAppCompatActivity implements TopSelectModeBar.OnTabListener {

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    @BindView(R.id.folder_list_header_textview)
    TextView headerTextView;

    private AutoUploadFolderAdapter adapter;
    private AutoUploadSettingViewModel viewModel;
    private boolean allSelected = false;
    private RecyclerView.ItemDecoration itemDecoration;

    private boolean wholeFolderMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isAppLaunchValid() returns true, all setup is skipped, so no layout, adapter or
        // view model is created for this instance.
        if (isAppLaunchValid()) {
            return;
        }
        initLayout(R.layout.activity_auto_upload_setting);
        init();
    }

    private void init() {
        // The error layout's action opens the permission screen. setupRecyclerView must run before
        // subscribeRowClicks, which reads the adapter's click stream, and before observeViewModel,
        // whose updates go to the adapter.
        initErrorLayout(this::requestStoragePermission);
        setupToolbar();
        setupRecyclerView();
        subscribeRowClicks();
        observeViewModel();
    }

    /**
     * CHANGED_ITEM carries only a position and refreshes one row, falling back to a full refresh
     * when that position is outside the adapter. CHANGED_DATA_SET carries the whole list. Both
     * then resync the top bar's count and select-all flag.
     */
    private void onFoldersChanged(ResourceForAdapter<List<AutoUploadCandidateFolder>> data) {
        if (data == null) {
            return;
        }

        switch (data.status) {
            case CHANGED_ITEM:
                int position = data.position;
                if (CollectionUtils.isIndexOutOfBounds(position, adapter.getItemCount())) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyItemChanged(position);
                }
                updateSelectAllState();
                break;

            case CHANGED_DATA_SET:
                // wholeFolderMode is passed as hideFooter, so once whole-folder mode is on, the
                // footer's button is gone.
                adapter.updateFolders(data.data, wholeFolderMode);
                updateSelectAllState();
                break;

            default:
                // NOOP
        }
    }

    /**
     * Closing the select bar goes through onBackPressed, so it is refused in the same way when
     * nothing is selected.
     */
    @Override
    public void onCloseSelectMode() {
        onBackPressed();
    }

    @Override
    public void onToggleAllSelect() {
        allSelected = !allSelected;
        viewModel.toggleAllSelect(allSelected);
    }

    private void onFolderItemClick(int position) {
        // The bound passed is the folder count, that is the item count minus the footer row, so
        // the footer's position is not treated as a folder index.
        if (CollectionUtils.isIndexOutOfBounds(position, adapter.getItemCount() - 1)) {
            return;
        }

        viewModel.toggleSelect(position);
    }

    private void requestStoragePermission() {
        ActivityNavigator.startPermissionActivity(this, 0, new PermissionType[]{PermissionType.EXTERNAL_STORAGE});
    }

    private void dispatchRowClick(Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer> clickedViewInfo) throws Exception {
        RxRecyclerViewAdapter.CLICK_TYPE clickType = clickedViewInfo.first;
        int index = clickedViewInfo.second;
        switch (clickType) {
            // Only the footer emits ACTION_CLICK.
            case ACTION_CLICK:
                enterWholeFolderMode(index);
                break;
            case ITEM_CLICK:
                onFolderItemClick(index);
                break;
            default:
                // NOOP
        }
    }

    private void enterWholeFolderMode(int index) {
        // The flag is set before refreshing so the fetch uses it. Nothing here resets it, so the
        // mode lasts for the rest of this activity.
        wholeFolderMode = true;
        refreshFolders();
        headerTextView.setText(R.string.header_whole_folder_guide);
        headerTextView.setTextColor(ContextCompat.getColor(this, R.color.A));
    }

    private void refreshFolders() {
        // Fetching is skipped while AppPreferences does not allow auto upload, which leaves the
        // list as it was.
        if (AppPreferences.isCanAutoUpload()) {
            viewModel.fetchFolders(getApplicationContext(), wholeFolderMode, false);
        }
    }

    /**
     * Delivered on the main thread; any folder update event triggers a refetch in the current
     * mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AutoUploadFolderUpdateEvent event) {
        refreshFolders();
    }


    private void updatePermissionState(boolean permissionGranted) {
        // Without permission, the error layout with a settings button is shown and the list is
        // hidden.
        setErrorLayoutIcon(!permissionGranted, R.string.error_not_permitted, R.string.btn_go_setting);
        recyclerView.setVisibility(permissionGranted ? View.VISIBLE : View.GONE);
    }

    private void subscribeRowClicks() {
        // bindUntilEvent disposes this subscription when the activity is destroyed.
        adapter.getClickSubject().compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(this::dispatchRowClick);
    }

    private void setupRecyclerView() {
        adapter = new AutoUploadFolderAdapter();
        recyclerView.setAdapter(adapter);
        RecyclerViewHelper.applyItemAnimator(recyclerView);
        RecyclerViewHelper.setVerticalLinearLayoutManager(this, recyclerView);
        // The decoration is kept so onDestroy can remove it.
        itemDecoration = RecyclerViewHelper.addDivider(this, recyclerView, R.drawable.recycler_divider, true);
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
    }

    private void observeViewModel() {
        AutoUploadSettingViewModelFactory factory =
                new AutoUploadSettingViewModelFactory(AutoUploadCandidateRepository.getInstance());
        // ViewModelProvider returns the view model already retained for this activity if there is
        // one, and uses the factory only when it must create a new one.
        viewModel = new ViewModelProvider(this, factory).get(AutoUploadSettingViewModel.class);
        viewModel.getFoldersLiveData().observe(this, this::onFoldersChanged);
    }

    private void setupToolbar() {
        initSelectModeBars(this, null);
        setSelectMode(true, true, -1, null);
        int colorPrimary = resolveThemeColor(R.attr.colorPrimary);
        topSelectModeBar.setTitle(getString(R.string.setting_auto_upload_folder), true);
        topSelectModeBar.setNavigationIcon(getBackIconResId());
        topSelectModeBar.setTopBarColor(colorPrimary);
        topSelectModeBar.setTitleTextColor(resolveThemeColor(R.attr.bottomBarTextColor));
        topSelectModeBar.setSelectAllIcon(R.drawable.select_all_toggle_button_selector_light);
        applyStatusBarColor(resolveThemeColor(R.attr.statusBarColor));
    }

    /**
     * Reads both values from the adapter's list; an empty list counts as all selected with a count
     * of 0.
     */
    private void updateSelectAllState() {
        allSelected = adapter.isAllSelected();
        topSelectModeBar.updateSelection(
                adapter.getSelectedCount(),
                allSelected
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permission is rechecked on every resume, so returning from the permission screen with
        // access granted refetches the list.
        boolean permissionGranted = ExternalStorageChecker.isExternalStorageGranted();
        if (permissionGranted) {
            refreshFolders();
        }
        updatePermissionState(permissionGranted);
    }

    @Override
    protected void onPause() {
        // Runs on every pause, before super, so an upload check is requested whenever the screen
        // is left or sent to the background.
        AutoUploadManager.getInstance().requestCheckAndUpload();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Leaving is refused with a toast while no folder is selected.
        int selectedCount = adapter.getSelectedCount();
        if (selectedCount < 1) {
            ToastHelper.showToastWithDuration(
                    getString(R.string.message_choose_auto_upload_folder),
                    Toast.LENGTH_SHORT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // itemDecoration is still null when onCreate skipped setup.
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }

        super.onDestroy();
    }
}
