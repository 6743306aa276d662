/*
 * Wires the shared layout of the main screen and provides its tab and toolbar helpers; subclasses
 * supply the fragments and react to drive and file events through the abstract methods.
 * prepareLayout finds the pager, tab strip, content area and bottom bars, and binds the playing
 * bar to the activity's AudioPlaybackViewModel. The content type on screen lives in
 * currentContentType. updateFragmentState writes it into the intent and getSavedContentType reads
 * it back, while onNewIntent replaces the intent so both see the newest one.
 */
package com.milevo.toast.file.view.main;

import android.content.Intent;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.mediaplayer.MediaSessionConnection;
import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.local.audioplayer.AudioPlaybackViewModel;
import com.milevo.toast.file.view.local.audioplayer.BottomPlayingBar;
import com.milevo.toast.file.view.navigation.selectmode.BottomSelectModeBar;
import com.milevo.toast.file.view.navigation.updownload.BottomUpDownloadIndicator;

/**
 * The frame of the main screen: the tab pager with its tab strip, the content area that replaces
 * it for single screens, the bottom transfer indicator and the playing bar. The content type
 * shown is currentContentType; the launch intent may ask for another one under ARG_CONTENT_TYPE.
 */
public abstract class BaseMainActivity extends BaseAppCompatActivity {

    /**
     * Set to CURRENT_TAB by initFragmentState and written into the intent by updateFragmentState.
     */
    protected ContentMainFragmentType currentContentType;
    protected boolean previewMode;
    protected ViewPager mainPager;
    protected TabLayout tabLayout;
    protected View contentLayout;
    protected BottomUpDownloadIndicator bottomIndicator;
    protected BottomPlayingBar bottomPlayingBar;
    protected AudioPlaybackViewModel audioViewModel;

    /**
     * Builds the custom view of the tab at a position; refreshTabs calls it once for each tab.
     */
    protected abstract View findTabView(int position);

    protected abstract void replaceContent(ContentMainFragmentType contentType, String folderId, String extra, String driveId);

    public abstract void onNetworkError(NetworkResponseError error);

    protected abstract String getFragmentId();

    protected abstract void onActionItemClick(@IdRes int menuId);

    public abstract void onUploadFinished(String metaPath);

    public abstract void onDriveDeleted(String deletedDriveId);

    public abstract void onFileChanged(String objectId, boolean isFolder, String syncType);

    public abstract void onDriveRenamed(String driveId, String newDisplayName);

    public abstract void onChangedDrives();

    public abstract void onCloudRefresh(boolean isNewDrive, boolean showDiskCapacity);

    public abstract void onFolderChanged(String folderPath, String newFolderId, boolean isTrash);

    /**
     * findViewById needs the content view, so this must run after the layout is set; until then
     * these fields stay null.
     */
    protected void prepareLayout() {
        mainPager = findViewById(R.id.main_pager);
        tabLayout = findViewById(R.id.tab_layout);
        contentLayout = findViewById(R.id.content_layout);
        bottomIndicator = findViewById(R.id.bottom_indicator);
        bottomPlayingBar = findViewById(R.id.bottom_playing_bar);
        // The bar follows the audio view model (the one initViewModels gets) and opens the player or the playlist.
        audioViewModel = new ViewModelProvider(this, new AudioPlaybackViewModel.AudioPlaybackViewModelFactory(MediaSessionConnection.getInstance())).get(AudioPlaybackViewModel.class);
        // Each state change also hands over the current media controller, so the bar's buttons act
        // on the controller the view model holds now.
        audioViewModel.getViewStateLiveData().observe(this, state -> {
            bottomPlayingBar.setTransportControls(audioViewModel.getMediaController());
            bottomPlayingBar.updatePlaybackState(state);
        });
        audioViewModel.getNowPlayingLiveData().observe(this, bottomPlayingBar::updateMetadata);
        audioViewModel.getTitleLiveData().observe(this, bottomPlayingBar::updatePlaylistButton);
        // Tapping the bar opens the full player; the playlist button goes through editPlaylist,
        // which a subclass may override.
        bottomPlayingBar.setOnClickListener(v -> ActivityNavigator.openAudioPlayer(this));
        bottomPlayingBar.setPlaylistButtonClickListener(v -> editPlaylist());
    }

    protected void initFragmentState() {
        currentContentType = ContentMainFragmentType.CURRENT_TAB;
    }

    /** The content type the launch intent asks for, or null. */
    protected ContentMainFragmentType getSavedContentType() {
        // Returns null when the intent has no ARG_CONTENT_TYPE; a value of another type makes the
        // cast throw.
        return (ContentMainFragmentType) getIntent().getSerializableExtra("ARG_CONTENT_TYPE");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes getSavedContentType and updateFragmentState work on the
        // newest intent, not the first one.
        setIntent(intent);
    }

    /** Keeps the shown content type in the intent, so a recreated screen shows it again. */
    protected void updateFragmentState() {
        getIntent().putExtra("ARG_CONTENT_TYPE", currentContentType);
    }

    protected void initNavigation() {
        if (mToolbar != null) {
            mToolbar.setNavigationOnClickListener(v -> onBackPressed());
        }
    }

    protected void refreshTabs() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // Clearing the custom view first detaches the old view before the new one from
                // findTabView is set.
                tab.setCustomView(null);
                tab.setCustomView(findTabView(i));
            }
        }
        // The new views then take the selected state from the pager's current page.
        updateTabState(mainPager.getCurrentItem());
    }

    protected void updateTabState(int position) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null && tab.getCustomView() != null) {
                // Only the tab at position is selected; an out-of-range position leaves every tab
                // unselected.
                tab.getCustomView().setSelected(i == position);
            }
        }
    }

    protected boolean isMainTabShown() {
        // The tabs count as shown only while the pager is VISIBLE; INVISIBLE and GONE both give
        // false.
        return mainPager.getVisibility() == View.VISIBLE;
    }

    /** The tabs have no back arrow; a content screen shows one. */
    protected void updateContentFlags(boolean isMainTabVisible) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(!isMainTabVisible);
        }
    }

    /** With the behaviour on, the toolbar scrolls away with the content. */
    protected void setContentBehavior(boolean isBehavior) {
        Toolbar toolbar = mToolbar;
        // Only a toolbar inside an AppBarLayout has scroll flags; any other parent leaves the
        // toolbar unchanged.
        if (toolbar != null && toolbar.getLayoutParams() instanceof AppBarLayout.LayoutParams) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            // Scroll with enter-always hides the toolbar on scrolling down and brings it back on
            // any scroll up; 0 pins it in place.
            params.setScrollFlags(isBehavior ? AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS : 0);
            // Setting the params again is what makes the new flags take effect.
            toolbar.setLayoutParams(params);
        }
    }

    /** A content screen left for another tab is not kept on the back stack. */
    protected void setTabBackStack(boolean tabChanged) {
        if (tabChanged) {
            clearBackStack();
        }
    }

    protected void showBottomPlayingBar(boolean isVisible) {
        if (bottomPlayingBar != null) {
            bottomPlayingBar.setBarVisible(isVisible);
        }
    }

    protected void openSearchView() {
        dismissPopupIfShowing();
    }

    protected void editPlaylist() {
        ActivityNavigator.openEditPlaylist(this);
    }

    /** The menu of a content type (setupActionBar takes the menu first). */
    protected int getActionBarTitleRes(ContentMainFragmentType contentType) {
        // Grid view takes the tile menu. Any other view type, or a fragment that does not report
        // one, takes the list menu, and a null type gives the empty menu.
        if (contentType != null && currentFragment instanceof BaseFragment.ViewTypeProvider
                && ((BaseFragment.ViewTypeProvider) currentFragment).getViewType() == ViewType.GRID) {
            return contentType.getMenuResForTile();
        }
        return contentType == null ? R.menu.menu_empty : contentType.getMenuResForList();
    }

    /** The up indicator of content screens. */
    protected int getDefaultMenuRes() {
        return getBackIconResId();
    }

    /** Select-mode actions the fragment itself handles. */
    protected boolean handleFragmentAction(BaseFragment fragment, int actionId) {
        // true means the fragment took the action, so the caller should not handle it again.
        if (fragment instanceof BottomSelectModeBar.OnTabSelectedListener) {
            ((BottomSelectModeBar.OnTabSelectedListener) fragment).onTabSelected(actionId);
            return true;
        }
        return false;
    }

    @Override
    protected void onItemIdSelected(@IdRes int viewId) {
        // Every id selected through the base class goes to the subclass's onActionItemClick.
        onActionItemClick(viewId);
    }
}
