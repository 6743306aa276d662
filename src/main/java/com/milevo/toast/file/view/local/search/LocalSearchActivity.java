/*
 * Hosts the search box and one LocalSearchResultFragment. A submitted query goes to
 * LocalSearchViewModel, which the fragment reads from this activity's store. The activity also
 * creates the AudioPlaybackViewModel in that same store for the fragment. ChildFragmentListener
 * connects the fragment to the select-mode bars and the action sheets, and onBackPressed leaves
 * select mode before leaving the screen.
 */
package com.milevo.toast.file.view.local.search;

import android.os.Bundle;

import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModelProvider;

import com.milevo.toast.file.R;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.view.base.BaseSearchActivity;
import com.milevo.toast.file.view.base.ScreenChildListener;
import com.milevo.toast.file.view.base.dialog.FileActionHelper;
import com.milevo.toast.file.mediaplayer.MediaSessionConnection;
import com.milevo.toast.file.view.local.audioplayer.AudioPlaybackViewModel;
import com.milevo.toast.file.view.local.search.result.LocalSearchResultFragment;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.ActionSheetConfig;

import java.util.List;

/**
 * Search of the files on this device: the typed name is searched when submitted and the results
 * are shown by LocalSearchResultFragment, which shares this activity's LocalSearchViewModel.
 */
public class LocalSearchActivity extends BaseSearchActivity {

    private LocalSearchViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isAppLaunchValid() returns true, onCreate returns before the layout and the search
        // view exist.
        if (isAppLaunchValid()) {
            return;
        }
        initLayout(R.layout.activity_local_search);
        initSearchView();
        viewModel = new ViewModelProvider(this).get(LocalSearchViewModel.class);
        // The result fragment takes the playback view model from this activity's store.
        new ViewModelProvider(this, new AudioPlaybackViewModel.AudioPlaybackViewModelFactory(MediaSessionConnection.getInstance()))
                .get(AudioPlaybackViewModel.class);

        LocalSearchResultFragment fragment;
        // On first creation the fragment is added. After recreation the fragment manager has
        // already restored it, so it is found by the same tag instead of being added a second
        // time.
        if (savedInstanceState == null) {
            fragment = new LocalSearchResultFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_layout, fragment, "NAME_CONTENT_FRAGMENT")
                    .commit();
        } else {
            fragment = (LocalSearchResultFragment) getSupportFragmentManager().findFragmentByTag("NAME_CONTENT_FRAGMENT");
        }
        ChildFragmentListener listener = new ChildFragmentListener();
        // One listener serves both roles that initSelectModeBars takes.
        initSelectModeBars(listener, listener);
        // The lookup by tag can return null; then currentFragment is not set here and the listener
        // is not attached.
        if (fragment != null) {
            currentFragment = fragment;
            fragment.setChildListener(listener);
        }
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(getBackIconResId());
            mToolbar.setNavigationOnClickListener(v -> onBackPressed());
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // searchQuery keeps the last submitted text; clearFocus takes focus off the box
                // after a submit.
                searchQuery = query;
                viewModel.search(query);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The close button shows only while there is text. Returning false leaves the
                // default handling to SearchView.
                updateCloseButton(newText.length() > 0);
                return false;
            }
        });
    }

    @Override
    protected void setSelectMode(boolean enabled, boolean selectAll, int menuRes, int[] excludeMenus) {
        // The fragment is told of every change to select mode, on or off, after the bars are
        // updated.
        super.setSelectMode(enabled, selectAll, menuRes, excludeMenus);
        if (currentFragment != null) {
            currentFragment.onSelectAllChanged(enabled);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves select mode; only a second back closes the screen, with a slide
        // animation.
        if (selectModeActive) {
            setSelectMode(false, false, -1, null);
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /** A result is a device file: its sheet and the bottom bar's actions are the device tab's. */
    private class ChildFragmentListener extends ScreenChildListener {
        ChildFragmentListener() {
            super(LocalSearchActivity.this);
        }

        @Override
        protected int getSelectModeMenu() {
            return R.menu.bottom_local_gather_select_mode_menu;
        }

        @Override
        public void onShowActionSheet(ActionSheetConfig.Type type, Object item, String sourcePath, String fileName,
                String destinationPath, String checksum, boolean isAlbumCover) {
            // item must be a Bundle here, or the cast throws.
            showActionDialog(type, (Bundle) item);
        }

        @Override
        public void onTabSelected(int actionId) {
            // The folder and the selection are read from currentFragment when the bar is tapped,
            // so they match what is on screen.
            String folderId = currentFragment.getFolderId();
            List<FileInfo> selectedItems = currentFragment.getSelectedFiles();
            // Action ids not listed here do nothing; upload does not use the folder or the
            // selection.
            switch (actionId) {
                case R.id.compress:
                    FileActionHelper.compressFiles(getSupportFragmentManager(), LocalSearchActivity.this, folderId, selectedItems);
                    break;

                case R.id.copy:
                    showFileSheet(folderId, selectedItems);
                    break;

                case R.id.delete:
                    showFileDialog(selectedItems);
                    break;

                case R.id.move:
                    showTransferDialog(folderId, selectedItems);
                    break;

                case R.id.upload:
                    showTransferSheet();
                    break;
            }
        }
    }
}
