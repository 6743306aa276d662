/*
 * Hosts the local file list fragment in edit-playlist-only mode, with the select-mode toolbar
 * always shown. onCreate returns early when isAppLaunchValid is true; otherwise it inflates the
 * layout and runs init. Inside init, order matters: the shared listener is created before the
 * toolbar and fragment receive it, and the AudioPlaybackViewModel is created before the fragment
 * is added. The inner listener links top bar and fragment: closing select mode goes back,
 * select-all asks the fragment to refresh, and the fragment's selection updates set the bar's
 * count.
 */
package com.milevo.toast.file.view.local.audioplayer;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsLogger;
import com.milevo.toast.file.mediaplayer.MediaSessionConnection;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.base.EmptyOnChildListener;
import com.milevo.toast.file.view.main.ContentMainFragmentType;
import com.milevo.toast.file.view.navigation.selectmode.TopSelectModeBar;

public class EditPlaylistActivity extends BaseAppCompatActivity {
    @BindView(R.id.top_select_mode_bar)
    TopSelectModeBar topSelectModeBar;

    /**
     * One instance is shared by the select-mode bars and the content fragment.
     */
    private SelectModeTabListener selectModeListener;

    private void init() {
        // Must be assigned first, because setupToolbar and addContentFragment both pass it on.
        selectModeListener = new SelectModeTabListener();

        setupToolbar();

        initViewModel();

        initLoadingBar();

        addContentFragment();
    }

    private void addContentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        FragmentFactory factory = fragmentManager.getFragmentFactory();
        // The fragment class comes from LOCAL_SECTION_FILE_LIST and is created by name through the
        // manager's FragmentFactory.
        Fragment contentFragment = factory.instantiate(
            getClassLoader(),
            ContentMainFragmentType.LOCAL_SECTION_FILE_LIST.getFragmentClass().getName()
        );

        // The fragment reads these arguments by key: the audio gathering type as the folder id,
        // and the flag for edit-playlist-only mode.
        Bundle bundle = new Bundle();
        bundle.putString("ARG_FOLDER_OBJECT_ID", GATHER_TYPE.AUDIO.name());
        bundle.putBoolean("ARG_ONLY_EDIT_PLAYLIST_MODE", true);
        contentFragment.setArguments(bundle);

        // The cast throws ClassCastException if the fragment class does not extend BaseFragment;
        // the listener below relies on currentFragment being set here.
        currentFragment = (BaseFragment)contentFragment;
        currentFragment.setChildListener(selectModeListener);
        fragmentTransaction.replace(R.id.content_layout, currentFragment);
        // Runs the transaction at once, so the fragment is attached when init returns, and does
        // not throw if state was already saved.
        fragmentTransaction.commitNowAllowingStateLoss();
    }

    private void setupToolbar() {
        initSelectModeBars(selectModeListener, null);

        // Select mode is switched on immediately, so the screen opens in it.
        setSelectMode(true, true, -1, null);

        final int colorPrimary = resolveThemeColor(R.attr.colorPrimary);

        topSelectModeBar.setTitle(getString(R.string.edit_playlist), true);
        topSelectModeBar.setNavigationIcon(getCloseIconResId());
        topSelectModeBar.setTopBarColor(colorPrimary);
        topSelectModeBar.setTitleTextColor(resolveThemeColor(R.attr.bottomBarTextColor));
        topSelectModeBar.setSelectAllIcon(R.drawable.select_all_toggle_button_selector_light);

        // The status bar takes the theme colour, matching the top bar.
        applyStatusBarColor(resolveThemeColor(R.attr.statusBarColor));
    }

    private void initViewModel() {
        MediaSessionConnection mediaPlayerManager = MediaSessionConnection.getInstance();
        AudioPlaybackViewModel.AudioPlaybackViewModelFactory viewModel =
            new AudioPlaybackViewModel.AudioPlaybackViewModelFactory(mediaPlayerManager);
        ViewModelProvider.Factory factory = viewModel;
        // The returned instance is discarded. The call only creates and stores it, built from the
        // shared MediaSessionConnection instance.
        new ViewModelProvider(this, factory).get(AudioPlaybackViewModel.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isAppLaunchValid()) {
            return;
        }

        initLayout(R.layout.activity_edit_playlist);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logged on every resume, not once per creation.
        FirebaseAnalyticsLogger.logScreenViewByResId(this, R.string.fa_screen_edit_playlist);
    }

    private class SelectModeTabListener extends EmptyOnChildListener implements TopSelectModeBar.OnTabListener {
        @Override
        public void onCloseSelectMode() {
            // Closing select mode leaves the screen through the normal back handling.
            EditPlaylistActivity.this.onBackPressed();
        }

        @Override
        public void onToggleAllSelect() {
            // Null only before addContentFragment has run.
            if (currentFragment == null) {
                return;
            }

            // The bar does not toggle the selection here; it only asks the fragment to refresh its
            // content.
            currentFragment.onResumeContent();
        }

        @Override
        public void onUpdateSelect(int total, boolean isAllSelected, boolean isNonCopyright, boolean isFavorite, boolean isPlaylist) {
            // Only the count and the all-selected flag reach the bar; the other flags are ignored.
            topSelectModeBar.updateSelection(total, isAllSelected);
        }
    }
}
