/*
 * Shows the entries inside a local archive file. initViewModel builds the
 * ArchiveEntryListViewModel from the launching intent before setupViews installs a single
 * LocalArchiveEntryListFragment, so the fragment's activity-scoped ViewModelProvider returns that
 * same instance. One SelectModeListener serves as the listener for both select-mode bars and as
 * the fragment's child listener, so selection, loading and dialog requests from the fragment, and
 * taps on the bars, all come back into this activity. Extraction goes through startExtract, either
 * for the whole archive from the menu or for the selected entries from the bottom bar. Back first
 * closes a popup or select mode, then asks the fragment to move up a folder.
 */
package com.milevo.toast.file.view.local.compress;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.MenuRes;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.repository.archive.ArchiveEntryRepository;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.base.EmptyOnChildListener;
import com.milevo.toast.file.view.base.dialog.FileActionHelper;
import com.milevo.toast.file.view.navigation.FloatingButtonLayout;
import com.milevo.toast.file.view.navigation.bottomsheet.SortSheetDialogFragment;
import com.milevo.toast.file.view.navigation.selectmode.BottomSelectModeBar;
import com.milevo.toast.file.view.navigation.selectmode.TopSelectModeBar;

import java.util.Collections;
import java.util.List;

public class LocalArchiveEntryListActivity extends BaseAppCompatActivity {

    @BindView(R.id.floating_action_button_layout)
    public FloatingButtonLayout floatingButtonLayout;
    /**
     * Set in initViewModel, which runs before setupViews; setupViews reads its filePath and the
     * fragment fetches this same instance later.
     */
    private ArchiveEntryListViewModel viewModel;

    /**
     * Created once in init before the bars and the fragment receive it, so neither ever gets a
     * null listener.
     */
    private LocalArchiveEntryListActivity.SelectModeListener selectModeListener;

    /**
     * Uses the back icon as the toolbar's navigation icon and disables the action bar home button;
     * android.R.id.home is answered in onOptionsItemSelected by finishing.
     */
    @Override
    protected void initToolbar() {
        super.initToolbar();
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(getBackIconResId());
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(false);
        }
    }

    /**
     * Returns early when the mode already matches or no fragment exists, so the fragment's
     * onSelectAllChanged runs once per real change. The caller's menuResId is replaced by the
     * archive select-mode menu, which is why SelectModeListener can pass -1. Status bar icons are
     * light only outside select mode.
     */
    @Override
    protected void setSelectMode(boolean selectMode, boolean animation, @MenuRes int menuResId,
        int[] tabIndices) {
        if (this.selectModeActive == selectMode || currentFragment == null) {
            return;
        }

        super.setSelectMode(selectMode, animation, R.menu.bottom_local_archive_entry_list_select_mode_menu,
            tabIndices);
        currentFragment.onSelectAllChanged(selectMode);
        setLightStatusBar(!selectMode);
    }

    /**
     * Sort opens the sort sheet only outside select mode. Select calls the fragment's onRefresh,
     * which checks storage permission and then asks this activity to enter select mode.
     */
    @Override
    protected void onItemIdSelected(@IdRes int id) {
        if (currentFragment == null) {
            return;
        }

        if (id == R.id.sort) {
            if (!selectModeActive) {
                showSortSheet(SortSheetDialogFragment.SortType.TYPE_REMOTE_FILE, this::onSortItemSelected);
            }
        } else if (id == R.id.select) {
            currentFragment.onRefresh();
        }
    }

    /**
     * The fragment's onPageChanged re-sorts the entries through the view model.
     */
    private void onSortItemSelected(View view, int position) {
        currentFragment.onPageChanged(position);
    }

    @Override
    @SuppressWarnings("checkstyle:MissingSwitchDefault")
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.extract_all:
                // A single "/" key means the whole archive; the fragment's getItemKeys returns the
                // same key when everything at the root is selected.
                startExtract(Collections.singletonList("/")); // 압축을 푼다.
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run in this order: an open popup is closed, select mode is left, then the fragment
     * tries to move up one folder. The activity finishes only when handleContentReplacement
     * returns true; after opening a parent folder it returns false and the screen stays.
     */
    @Override
    public void onBackPressed() {
        if (dismissPopupIfShowing()) {
        } else if (selectModeActive) {
            selectModeListener.onCloseSelectMode();
        } else {
            if (currentFragment != null && currentFragment.handleContentReplacement()) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When isAppLaunchValid returns true, creation stops before any layout, listener or view
        // model is set up.
        if (isAppLaunchValid()) {
            return;
        }

        initLayout(R.layout.activity_remote);

        init();
    }

    /**
     * Order matters: the listener must exist before initSelectModeBars and addContentFragment use
     * it, and initViewModel must run before setupViews reads viewModel.filePath.
     */
    private void init() {
        selectModeListener = new LocalArchiveEntryListActivity.SelectModeListener();
        initSelectModeBars(selectModeListener, selectModeListener);
        initViewModel();

        initLoadingBar();

        setupViews();
    }

    /**
     * The factory gives the view model the application, the intent and a new repository;
     * ViewModelProvider scoped to this activity keeps the instance across configuration changes.
     */
    private void initViewModel() {
        ArchiveEntryRepository archiveEntryRepository = new ArchiveEntryRepository();
        ArchiveEntryListViewModel.ViewModelFactory viewModelFactory
                = new ArchiveEntryListViewModel.ViewModelFactory(this.getApplication(), getIntent(), archiveEntryRepository);
        viewModel = new ViewModelProvider(this, viewModelFactory).get(ArchiveEntryListViewModel.class);
    }

    private void setupViews() {
        // The menu ids are set before invalidateOptionsMenu so the rebuilt menu uses them.
        menuResId = R.menu.menu_local_archive_entry_list;
        moreMenuResId = R.layout.menu_more;
        invalidateOptionsMenu();
        ViewUtils.setVisible(floatingButtonLayout, false);
        // Reads viewModel.filePath, so initViewModel must have run first.
        setToolbarTitle(PathUtils.getFileName(viewModel.filePath));
        // Middle ellipsizing keeps both the start of the file name and its extension visible.
        setToolbarEllipsize(TextUtils.TruncateAt.MIDDLE);
        addContentFragment();
    }

    private void addContentFragment() {
        // Guards against adding a second fragment; the child listener is set before the fragment
        // is attached so its first callbacks reach this activity.
        if (currentFragment != null) {
            return;
        }

        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(),
                LocalArchiveEntryListFragment.class.getName());
        currentFragment = (BaseFragment) fragment;
        currentFragment.setChildListener(selectModeListener);
        replaceContentFragmentWithBackStack(fragment, false);
    }

    private void startExtract(List<String> keyList) {
        final ArchiveEntryListViewModel vm = viewModel;
        // Without a view model there is no archive path, so nothing is started.
        if (viewModel == null) {
            return;
        }

        final String archiveFilePath = RemoteConfig.toRemotePath(vm.filePath);
        // The chooser starts in the archive's folder; the password from the listing is passed on
        // so extraction opens the archive the same way.
        FileActionHelper.extractFiles(getSupportFragmentManager(), this,
                archiveFilePath, keyList, vm.getRemoteUrl(), vm.getKeyword());
    }

    /**
     * One object takes three roles: child listener for the fragment, tab listener for the top bar
     * and tab-selected listener for the bottom bar.
     */
    private class SelectModeListener extends EmptyOnChildListener implements TopSelectModeBar.OnTabListener,
            BottomSelectModeBar.OnTabSelectedListener {
        @Override
        public void onChangeSelectMode(boolean selectMode, boolean animation) {
            // -1 means no menu of its own; setSelectMode substitutes the archive select-mode menu
            // anyway.
            onChangeSelectMode(-1, selectMode, animation);
        }

        @Override
        public void onChangeSelectMode(@MenuRes int menuResId, boolean selectMode, boolean animation) {
            LocalArchiveEntryListActivity.this.setSelectMode(selectMode, animation, menuResId,
                    BaseAppCompatActivity.tabIndices);
        }

        @Override
        public void onCloseSelectMode() {
            if (currentFragment == null) {
                return;
            }

            // Leaves select mode without animation and with no tab indices.
            LocalArchiveEntryListActivity.this.setSelectMode(false, false, -1, null);
        }

        @Override
        public void onLoading(boolean loading) {
            LocalArchiveEntryListActivity.this.showLoading(loading);
        }

        @Override
        public void onLoading(boolean loading, boolean showDim) {
            LocalArchiveEntryListActivity.this.setLoadingBar(loading, showDim);
        }


        @Override
        public void onTabSelected(int menuRedId) {
            if (currentFragment == null) {
                return;
            }

            // The fragment's getPageIndex returns its selected count, so 0 means nothing is
            // selected and a toast is shown instead of acting. Only the extract tab starts an
            // action.
            if (currentFragment.getPageIndex() == 0) {
                String noSelectedItem = getString(R.string.toast_no_selected_item);
                ToastHelper.showToastWithDuration(noSelectedItem, Toast.LENGTH_SHORT);
                return;
            }

            if (menuRedId == R.id.extract) {
                startExtract(currentFragment.getItemKeys());
            }
        }

        @Override
        public void onToggleAllSelect() {
            if (currentFragment == null) {
                return;
            }
            // The bottom bar is first reset with the current count and all actions disabled;
            // onResumeContent then toggles select-all and reports the new count back through
            // onUpdateSelect.
            updateBottomBar(currentFragment.getPageIndex(), false, false, false);
            currentFragment.onResumeContent();
        }

        @Override
        public void onUpdateSelect(int count, boolean isAll, boolean enableCompress, boolean enableExtract,
                                   boolean enableRename) {
            // Keeps the top bar's count and all-selected state and the bottom bar's actions in
            // step with the fragment.
            topSelectModeBar.updateSelection(count, isAll);
            updateBottomBar(count, enableCompress, enableExtract, enableRename);
        }

        @Override
        public void showCommonDialog(String title, String message, String positiveText,
                                     String negativeText, boolean displayCheckBox, boolean defaultCheckBoxValue,
                                     String checkBoxText, CommonDialogFragment.OnClickListener onClickListener) {
            LocalArchiveEntryListActivity.this.showConfirmDialogFull(title, message, positiveText, negativeText,
                    displayCheckBox, defaultCheckBoxValue, checkBoxText, onClickListener);
        }
    }
}
