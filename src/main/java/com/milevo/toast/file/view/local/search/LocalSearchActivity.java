package com.milevo.toast.file.view.local.search;

import android.os.Bundle;

import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModelProvider;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseSearchActivity;
import com.milevo.toast.file.mediaplayer.MediaPlayerManager2;
import com.milevo.toast.file.view.local.audioplayer.AudioPlaybackViewModel;
import com.milevo.toast.file.view.local.search.result.LocalSearchResultFragment;

/**
 * Search of the files on this device: the typed name is searched when submitted and the results
 * are shown by LocalSearchResultFragment, which shares this activity's LocalSearchViewModel.
 */
public class LocalSearchActivity extends BaseSearchActivity {

    private LocalSearchViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isAppLaunchValid()) {
            return;
        }
        initLayout(R.layout.activity_local_search);
        initSearchView();
        viewModel = new ViewModelProvider(this).get(LocalSearchViewModel.class);
        // The result fragment takes the playback view model from this activity's store.
        new ViewModelProvider(this, new AudioPlaybackViewModel.AudioPlaybackViewModelFactory(MediaPlayerManager2.getInstance()))
                .get(AudioPlaybackViewModel.class);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_layout, new LocalSearchResultFragment())
                    .commit();
        }
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(getBackIconResId());
            mToolbar.setNavigationOnClickListener(v -> onBackPressed());
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchQuery = query;
                viewModel.search(query);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                updateCloseButton(newText.length() > 0);
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
