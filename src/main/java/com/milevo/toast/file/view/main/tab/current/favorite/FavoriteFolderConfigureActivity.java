/*
 * Lets the user switch each favorite folder on or off in a select-mode screen. A click on a row
 * flips that folder's selected flag through FavoriteFolderManager, then the top bar's count and
 * select-all state are recomputed from the database and the list is redrawn shortly after. The
 * toolbar has to be set up before the RecyclerView because setupRecyclerView already updates the
 * top bar. Leaving the screen marks it to reload the manager on return, and closing it asks the
 * main tab to refresh.
 */
package com.milevo.toast.file.view.main.tab.current.favorite;

import android.os.Bundle;
import android.util.Pair;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.preferences.GeneralPreferences;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsLogger;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.navigation.selectmode.TopSelectModeBar;
import com.trello.rxlifecycle3.android.ActivityEvent;

public class FavoriteFolderConfigureActivity extends BaseAppCompatActivity implements TopSelectModeBar.OnTabListener {

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;

    private FavoriteFolderAdapter adapter;
    private FavoriteFolderManager folderManager;

    /**
     * Mirrors the select-all state; onToggleAllSelect flips it and updateSelectionState then
     * overwrites it with what the database reports.
     */
    private boolean changeAllSelected = false;

    @Override
    public void onBackPressed() {
        // Sets the preference that requests a main-tab refresh, since favorites may have changed
        // on this screen.
        GeneralPreferences.setShouldRefreshMainTab(true);

        super.onBackPressed();
    }

    private void subscribeItemClicks() {
        // The click subscription is disposed automatically when the activity reaches DESTROY.
        adapter.getClickSubject()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(pair -> handleItemClick(pair));
    }

    private void setupRecyclerView() {
        RecyclerViewHelper.setVerticalLinearLayoutManager(this, mRecyclerView);

        adapter = new FavoriteFolderAdapter(folderManager);
        mRecyclerView.setAdapter(adapter);
        updateSelectionState();
    }

    private void setupToolbar() {
        initSelectModeBars(this, null);
        setSelectMode(true, true, -1, null);

        int colorPrimary = resolveThemeColor(R.attr.colorPrimary);

        String title = getString(R.string.menu_label_favorite_folder);
        topSelectModeBar.setTitle(title, true);
        topSelectModeBar.setNavigationIcon(getCloseIconResId());
        topSelectModeBar.setTopBarColor(colorPrimary);
        topSelectModeBar.setTitleTextColor(resolveThemeColor(R.attr.bottomBarTextColor));
        topSelectModeBar.setSelectAllIcon(R.drawable.select_all_toggle_button_selector_light);

        applyStatusBarColor(resolveThemeColor(R.attr.statusBarColor));
    }

    private void updateSelectionState() {
        changeAllSelected = folderManager.hasAllDisplayed();
        // When every row is selected the bar shows the adapter's row count; otherwise it shows the
        // number of selected rows in the database. Example: with 3 of 5 rows selected,
        // hasAllDisplayed is false and the bar shows 3.
        int visibleCount = changeAllSelected ? adapter.getItemCount(): (int) folderManager.countDisplayedFolders();
        topSelectModeBar.updateSelection(visibleCount, changeAllSelected);
    }

    /**
     * Set in onStop and consumed in the next onStart, so the first onStart after creation does no
     * reload.
     */
    private boolean pendingRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLayout(R.layout.activity_favorite_folder_configure);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        FirebaseAnalyticsLogger.logScreenViewByResId(this,
                R.string.fa_screen_local_favorite_folder_configure);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 다른 화면에서 돌아오면 변경 사항을 반영한다
        if (pendingRefresh) {
            // Reload rescans the folders and rewrites the manager's stored options before the
            // adapter redraws.
            folderManager.reload();
            adapter.notifyDataSetChanged();
            pendingRefresh = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // 화면이 다른 곳으로 전환되면 돌아왔을 때 즐겨찾기를 다시 로딩한다
        pendingRefresh = true;
    }

    /**
     * The order matters: updateSelectionState needs the manager, the toolbar must be configured
     * before setupRecyclerView updates it, and the adapter must exist before its click subject is
     * subscribed.
     */
    private void init() {
        folderManager = FavoriteFolderManager.getInstance();
        changeAllSelected = folderManager.hasAllDisplayed();
        setupToolbar();
        setupRecyclerView();
        subscribeItemClicks();
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
    }

    private void refreshListAfterToggle() {
        adapter.notifyDataSetChanged();
    }

    private void handleItemClick(Pair value) throws Exception {
        // The pair carries the click type first and the adapter position second.
        RxRecyclerViewAdapter.CLICK_TYPE type = (RxRecyclerViewAdapter.CLICK_TYPE) value.first;
        int position = (int) value.second;

        switch (type) {
            // Only plain item clicks toggle a folder; other click types are ignored.
            case ITEM_CLICK:
                toggleFolder(position);
                break;
        }
    }

    private void toggleFolder(int position) {
        String path = adapter.getFolderAt(position);

        // A null path means the adapter has no folder at this position, so nothing is saved.
        if (path == null) {
            return;
        }

        // isDisplayed is true only for folders saved as selected at the manager's last reload, so
        // an unselected folder becomes shown and a selected one becomes hidden.
        boolean checkState = !folderManager.isDisplayed(path);

        folderManager.saveFolderDisplay(path, checkState);
        updateSelectionState();

        // The redraw is posted 100 ms later on the RecyclerView's message queue instead of running
        // inside the click handling.
        mRecyclerView.postDelayed(() -> refreshList(), 100L);
    }

    @Override
    public void onCloseSelectMode() {
        onBackPressed();
    }

    @Override
    public void onToggleAllSelect() {
        // Every row gets the same new state. Example: with 3 of 5 selected the flag was false, so
        // it becomes true and all 5 are saved as selected; if the database holds only those 5
        // rows, updateSelectionState finds 5 equal to 5 and keeps it true.
        changeAllSelected = !changeAllSelected;

        for (int i = 0, cnt = adapter.getItemCount(); i < cnt; i++) {
            String path = adapter.getFolderAt(i);
            if (path != null) {
                folderManager.saveFolderDisplay(path, changeAllSelected);
            }
        }

        updateSelectionState();
        mRecyclerView.postDelayed(() -> refreshListAfterToggle(), 100L);
    }
}
