/*
 * Hosts a ResultFragment in content_layout and a history fragment from the base activity, and
 * switches between them as the query text changes. Every path to a result goes through search: a
 * submitted query, a tapped history entry, or the launch extras. search records the query in the
 * history and forwards it to the result fragment. One ScreenChildListener serves as the fragment's
 * child listener and as both select-mode bar listeners.
 */
package com.milevo.toast.file.view.drive.search;

import android.os.Bundle;

import androidx.appcompat.widget.SearchView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.network.ObjectApiQueryBuilder;
import com.milevo.toast.file.view.base.BaseSearchActivity;
import com.milevo.toast.file.view.base.ScreenChildListener;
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
        ScreenChildListener listener = new ScreenChildListener(this);
        resultFragment.setChildListener(listener);
        // commitNow runs the transaction synchronously, so the fragment is attached before the
        // rest of onCreate runs.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_layout, resultFragment, "NAME_CONTENT_FRAGMENT")
                .commitNow();
        initSelectModeBars(listener, listener);
        currentFragment = resultFragment;

        // Tapping a history entry calls search with that entry's keyword and key.
        createHistoryFragment(getIntent().getExtras());
        historyFragment.setItemClickListener(this::search);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A typed query always searches with QueryKey.ALL_NAME.
                search(query, ObjectApiQueryBuilder.QueryKey.ALL_NAME);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty field shows the history again; any text hides it and shows the close
                // button.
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
            // resultFragment is still null when onCreate returned early through isAppLaunchValid,
            // so nothing is searched or shown then.
            return;
        }
        String keyword = getIntent().getStringExtra("ARG_SEARCH_KEYWORD");
        ObjectApiQueryBuilder.QueryKey key = (ObjectApiQueryBuilder.QueryKey) getIntent().getSerializableExtra("ARG_QUERY_KEY");
        // Both extras are needed; if either one is missing, the history opens instead.
        if (keyword != null && key != null) {
            search(keyword, key);
        } else {
            showHistoryFragment(true);
        }
    }

    @Override
    protected void setSelectMode(boolean enabled, boolean selectAll, int menuRes, int[] excludeMenus) {
        super.setSelectMode(enabled, selectAll, menuRes, excludeMenus);
        // The fragment hears of the change only after the base class has applied it, and it
        // receives enabled.
        resultFragment.onSelectAllChanged(enabled);
    }

    @Override
    public void onBackPressed() {
        // The first back press leaves select mode; only the next one runs the default handling.
        if (selectModeActive) {
            setSelectMode(false, false, -1, null);
        } else {
            super.onBackPressed();
        }
    }

    private void search(String query, ObjectApiQueryBuilder.QueryKey key) {
        searchQuery = query;
        // submit is false, so onQueryTextSubmit does not fire again. The text change still reaches
        // onQueryTextChange, which is why the history is hidden explicitly afterwards.
        searchView.setQuery(query, false);
        searchView.clearFocus();
        showHistoryFragment(false);
        historyFragment.addHistory(query, key);
        resultFragment.search(query, key);
    }
}
