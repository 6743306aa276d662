package com.milevo.toast.file.view.drive.search;

import android.os.Bundle;

import androidx.appcompat.widget.SearchView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.network.ObjectApiQueryBuilder;
import com.milevo.toast.file.view.base.BaseSearchActivity;
import com.milevo.toast.file.view.drive.search.result.ResultFragment;

/**
 * Searches the drive. The search history is shown while no query is entered; a query or a
 * history item shows the results. ARG_SEARCH_KEYWORD and ARG_QUERY_KEY start a search at once.
 */
public class SearchActivity extends BaseSearchActivity {
    private ResultFragment resultFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isAppLaunchValid()) {
            return;
        }
        initLayout(R.layout.activity_search);
        initSearchView();

        resultFragment = new ResultFragment();
        // the results open on a tap only with a listener
        resultFragment.setChildListener(new com.milevo.toast.file.view.base.EmptyOnChildListener());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_layout, resultFragment, "NAME_CONTENT_FRAGMENT")
                .commitNow();

        createHistoryFragment(getIntent().getExtras());
        historyFragment.setItemClickListener(this::search);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query, ObjectApiQueryBuilder.QueryKey.ALL_NAME);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                updateCloseButton(newText.length() > 0);
                showHistoryFragment(newText.isEmpty());
                return true;
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The result fragment has its view (and view model) only once the activity has started.
        if (resultFragment == null) {
            return;
        }
        String keyword = getIntent().getStringExtra("ARG_SEARCH_KEYWORD");
        ObjectApiQueryBuilder.QueryKey key = (ObjectApiQueryBuilder.QueryKey) getIntent().getSerializableExtra("ARG_QUERY_KEY");
        if (keyword != null && key != null) {
            search(keyword, key);
        } else {
            showHistoryFragment(true);
        }
    }

    private void search(String query, ObjectApiQueryBuilder.QueryKey key) {
        searchQuery = query;
        searchView.setQuery(query, false);
        searchView.clearFocus();
        showHistoryFragment(false);
        historyFragment.addHistory(query, key);
        resultFragment.search(query, key);
    }
}
