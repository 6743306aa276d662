/*
 * Drives the search screen's history fragment inside a Robolectric-built SearchActivity and checks
 * both what it saves and what it shows. Entries are added straight through addHistory. The saved
 * list is read back as a JSON array from the "searchHistoryPref" preference, each entry holding a
 * keyword and a key name. The other two tests seed the preference, or leave it empty, before open
 * builds the screen, then inspect the fragment's views.
 */
package com.milevo.toast.file.view.drive.search.history;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.network.ObjectApiQueryBuilder.QueryKey;
import com.milevo.toast.file.view.drive.search.SearchActivity;
import com.milevo.toast.file.view.drive.share.ShareTestSupport;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    @Test
    public void keepsTheNewest30AndMovesARepeatedSearchToTheFront() throws Exception {
        ShareTestSupport.signIn();
        // The controller is kept here, unlike in open, because this test pauses the activity
        // later.
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class,
                new Intent(AppApplication.appContext, SearchActivity.class)).setup();
        SearchHistoryFragment history = (SearchHistoryFragment) controller.get().getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof SearchHistoryFragment).findFirst().get();

        for (int i = 0; i < 31; i++) {
            history.addHistory("k" + i, QueryKey.ALL_NAME);
        }
        history.addHistory("k5", QueryKey.ALL_NAME);
        history.addHistory("k5", QueryKey.TAG);
        // The saved list is read only after pausing, so the assertions depend on the history
        // having been written to preferences by then.
        controller.pause();

        JSONArray saved = new JSONArray(AppPreferences.getInstance(AppApplication.appContext).getString("searchHistoryPref", ""));
        // Trace, newest first: the 31 adds leave k30..k1 once capped at thirty. Re-adding k5 under
        // ALL_NAME moves it to the front. k5 under TAG is a new entry and pushes out k1. The
        // result is k5/TAG, k5/ALL_NAME, k30..k6, k4..k2, so index 29 is k2.
        assertEquals(30, saved.length());
        // The same keyword under another key is its own entry; a repeated one moves up, the oldest drops.
        assertEquals("TAG", saved.getJSONObject(0).getString("key"));
        assertEquals("k5", saved.getJSONObject(1).getString("keyword"));
        assertEquals("ALL_NAME", saved.getJSONObject(1).getString("key"));
        assertEquals("k30", saved.getJSONObject(2).getString("keyword"));
        assertEquals("k2", saved.getJSONObject(29).getString("keyword"));
    }

    /**
     * Builds a signed-in SearchActivity and returns its history fragment; get() throws if no such
     * fragment is attached after setup.
     */
    private static SearchHistoryFragment open() {
        ShareTestSupport.signIn();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                new Intent(AppApplication.appContext, SearchActivity.class)).setup().get();
        return (SearchHistoryFragment) activity.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof SearchHistoryFragment).findFirst().get();
    }

    @Test
    public void aStoredKeyThatIsNoLongerKnownShowsAsAllNames() {
        // Written before open, so the entry is already stored when the fragment first shows the
        // history.
        AppPreferences.getInstance(AppApplication.appContext).putString("searchHistoryPref", "[{\"keyword\":\"tax\",\"key\":\"OWNER\"}]");
        SearchHistoryFragment history = open();
        TextView key = history.getView().findViewById(R.id.history_cell_key);
        assertEquals(QueryKey.ALL_NAME.getSearchName(), key.getText().toString());
    }

    @Test
    public void theFirstSearchShowsTheHistoryInsteadOfTheEmptyNote() {
        // No stored history is expected here, so the empty note starts visible.
        SearchHistoryFragment history = open();
        assertEquals(View.VISIBLE, history.getView().findViewById(R.id.search_history_empty).getVisibility());
        history.addHistory("tax", QueryKey.ALL_NAME);
        assertEquals(View.VISIBLE, history.getView().findViewById(R.id.latest_history_layout).getVisibility());
        assertEquals(View.GONE, history.getView().findViewById(R.id.search_history_empty).getVisibility());
    }
}
