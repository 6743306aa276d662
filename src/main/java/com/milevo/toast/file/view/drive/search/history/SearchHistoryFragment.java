/*
 * Shows and edits the recent-search list, stored as a JSON array in app preferences under one of
 * two keys chosen by the ARG_IS_DRIVE_SEARCH argument. On first view creation the list is loaded
 * into the history list that backs the adapter. Row taps arrive as click-subject events:
 * ITEM_CLICK passes the keyword and key to the listener, and ACTION_CLICK removes the entry.
 * addHistory moves new or repeated searches to the top, and changes are written back on pause, or
 * at once when added while the fragment is not visible.
 */
package com.milevo.toast.file.view.drive.search.history;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.util.CollectionUtils;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.network.ObjectApiQueryBuilder;
import com.pridalio.android.toastappbase.log.BaseLog;
import com.trello.rxlifecycle3.android.FragmentEvent;
import com.trello.rxlifecycle3.components.support.RxFragment;

import java.util.ArrayList;

public class SearchHistoryFragment extends RxFragment
{
    /* -------------------------------------------------------------------
     * [ CONSTANT ]
     * ------------------------------------------------------------------- */
    private static final String PREF_ALL_SEARCH_HISTORY_KEY = "searchHistoryPref";
    /**
     * Drive search and local search keep separate histories under these two preference names.
     */
    private static final String PREF_LOCAL_SEARCH_HISTORY_KEY = "localSearchHistoryPref";

    public interface OnHistoryItemClickedListener
    {
        /**
         * search history 항목이 클릭됐을 때 호출
         * @param query search history에서 항목이 클릭됐을 때 해당 history의 keyword값
         * @param key search history에서 항목이 클릭됐을 때 해당 history의 key값
         */
        void onClickedItem(String query, ObjectApiQueryBuilder.QueryKey key);
    }

    /* -------------------------------------------------------------------
     * [ VARIABLE ]
     * ------------------------------------------------------------------- */
    private String prefKey;

    /**
     * Final and shared with the adapter by reference, so each change is made here and then
     * followed by an adapter notify call.
     */
    private final ArrayList<SearchHistoryItem> history = new ArrayList<>();
    /**
     * Stays null until initHistoryData runs, and addHistory, loadHistory and the clear listener
     * return early until then, so an addHistory call made before the first view is created is
     * dropped.
     */
    private SearchHistoryAdapter adapter;

    private OnHistoryItemClickedListener itemClickListener;

    /* -------------------------------------------------------------------
     * [ BIND VIEWS ]
     * ------------------------------------------------------------------- */
    @BindView(R.id.search_history_empty)
    View emptyView;

    @BindView(R.id.latest_history_layout)
    View historyLayout;

    @BindView(R.id.search_history_list)
    RecyclerView recyclerView;

    private Unbinder unbinder;

    /* -------------------------------------------------------------------
     * [ INIT ]
     * ------------------------------------------------------------------- */
    private void initHistoryData()
    {
        // prefKey is set only here, so this runs once per fragment instance; a recreated view
        // reuses the in-memory list and adapter instead of reloading from preferences.
        if(prefKey != null)
            return;

        Bundle args = getArguments();
        // Missing arguments or a missing flag both mean drive search.
        boolean isDriveSearch = true;
        if(args != null)
            isDriveSearch = args.getBoolean("ARG_IS_DRIVE_SEARCH", true);

        prefKey = (isDriveSearch ? PREF_ALL_SEARCH_HISTORY_KEY : PREF_LOCAL_SEARCH_HISTORY_KEY);
        // The adapter must exist before loadHistory, which returns without loading while it is
        // null.
        adapter = new SearchHistoryAdapter(history);

        loadHistory();
    }

    /* -------------------------------------------------------------------
     * [ UI ]
     * ------------------------------------------------------------------- */
    private void bindViews(View root)
    {
        emptyView = root.findViewById(R.id.search_history_empty);
        historyLayout = root.findViewById(R.id.latest_history_layout);
        recyclerView = (RecyclerView) root.findViewById(R.id.search_history_list);

        // The header icon and its text share one listener, so either one clears the list.
        historyLayout.findViewById(R.id.history_header_all_remove).setOnClickListener(clearClickListener);
        historyLayout.findViewById(R.id.history_header_all_remove_text).setOnClickListener(clearClickListener);
    }

    private void refreshVisibility()
    {
        boolean isEmpty = this.history.isEmpty();

        // Either the header with the list or the empty view is shown, never both.
        historyLayout.setVisibility((isEmpty ? View.GONE : View.VISIBLE));
        emptyView.setVisibility((isEmpty ? View.VISIBLE : View.GONE));
    }

    private void setupRecyclerView()
    {
        RecyclerViewHelper.setVerticalLinearLayoutManager(getActivity(), this.recyclerView);
        RecyclerViewHelper.applyItemAnimator(this.recyclerView);
        RecyclerViewHelper.addDivider(getActivity(), this.recyclerView, R.drawable.recycler_divider, false);

        this.recyclerView.setAdapter(adapter);

        refreshVisibility();
    }

    private void initViews(View root)
    {
        // Data comes first: setupRecyclerView attaches the adapter and subscribeClicks reads its
        // subject, and neither works while the adapter is null.
        initHistoryData();

        this.bindViews(root);
        this.setupRecyclerView();
        this.subscribeClicks();
    }

    /* -------------------------------------------------------------------
     * [ CLICK HANDLER ]
     * ------------------------------------------------------------------- */
    private void handleClickEvent(Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer> eventPair) throws Exception
    {
        RxRecyclerViewAdapter.CLICK_TYPE clickType = eventPair.first;
        int position = eventPair.second;

        // Click types other than these two are ignored.
        switch(clickType)
        {
            case ITEM_CLICK:
            {
                onHistoryItemClicked(position);
                break;
            }
            case ACTION_CLICK:
            {
                removeHistoryAt(position);
                break;
            }
        }
    }

    /**
     * Clears only the list in memory; the preference is overwritten with the empty list at the
     * next saveHistory, which onPause calls.
     */
    private final View.OnClickListener clearClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(adapter == null)
                return;

            history.clear();
            adapter.notifyDataSetChanged();
            refreshVisibility();
        }
    };


    /* -------------------------------------------------------------------
     * [ PROCESS DATA ]
     * ------------------------------------------------------------------- */
    private void loadHistory()
    {
        if(adapter == null)
            return;

        // Cleared first so a reload replaces the entries instead of appending to them.
        history.clear();

        try
        {
            String json = AppPreferences.getInstance(AppApplication.appContext).getString(prefKey, "");
            // addAll runs only after parsing succeeds, so a parse failure is logged and leaves the
            // list empty rather than half filled.
            history.addAll(JsonUtil.fromJsonList(json, SearchHistoryItem.class));
        }
        catch (Exception e)
        {
            BaseLog.d("loadHistoryFromPreference> Exception: " + e);
        }

        adapter.notifyDataSetChanged();
    }

    private void removeHistoryAt(int index)
    {
        // A position that fails the bounds check is ignored, so a stale tap cannot remove the
        // wrong entry or throw.
        if(CollectionUtils.isIndexOutOfBounds(index, history.size()))
            return;

        history.remove(index);

        // notifyItemRemoved animates the removed row, and the range call rebinds the rows from
        // index onward so they show their new positions.
        adapter.notifyItemRemoved(index);
        adapter.notifyItemRangeChanged(index, history.size());

        refreshVisibility();
    }

    private void onHistoryItemClicked(int index)
    {
        if(CollectionUtils.isIndexOutOfBounds(index, history.size()))
            return;

        if(itemClickListener != null)
        {
            SearchHistoryItem item = history.get(index);

            String itemKey = item.getKey();

            ObjectApiQueryBuilder.QueryKey key;
            // A key name that is not a QueryKey constant falls back to ALL_NAME, the same label
            // the adapter shows for that entry.
            try
            {
                key = ObjectApiQueryBuilder.QueryKey.valueOf(itemKey);
            }
            catch (Exception e)
            {
                key = ObjectApiQueryBuilder.QueryKey.ALL_NAME;
            }

            itemClickListener.onClickedItem(item.getKeyword(), key);
        }
    }

    private void saveHistory()
    {
        // Save.
        String json = JsonUtil.toJson(this.history);
        // Writes the whole list as one JSON string, replacing whatever was stored under prefKey.
        AppPreferences.getInstance(AppApplication.appContext).putString(prefKey, json);
    }

    /* -------------------------------------------------------------------
     * [ RX SUBSCRIBE ]
     * ------------------------------------------------------------------- */
    private void subscribeClicks()
    {
        // bindUntilEvent ends this subscription when the view is destroyed, so each onCreateView
        // adds one live subscription to the same adapter subject and they do not pile up.
        adapter.getClickSubject()
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(eventPair -> handleClickEvent(eventPair));
    }

    /* -------------------------------------------------------------------
     * [ OVERRIDE ]
     * ------------------------------------------------------------------- */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.search_history_fragment, container, false);
        // The binder is kept so onDestroyView can clear the view fields.
        this.unbinder = ButterKnife.bind(this, root);
        this.initViews(root);
        return root;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        this.unbinder.unbind();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // onPause is where clears, removals and additions made while visible are persisted.
        this.saveHistory();
    }

    /* -------------------------------------------------------------------
     * [ ACTION ]
     * ------------------------------------------------------------------- */
    /**
     * 새로운 search history 항목을 history 리스트에 추가
     * @param keyword 추가하고자 하는 history의 keyword값
     * @param key 추가하고자 하는 history의 key값
     */
    public void addHistory(String keyword, ObjectApiQueryBuilder.QueryKey key)
    {
        if(adapter == null)
            return;

        // The key is stored as its enum name so that QueryKey.valueOf can turn it back into the
        // constant.
        SearchHistoryItem newHistory = new SearchHistoryItem(keyword, key.name());
        int existIndex = -1;

        int size = this.history.size();
        // The scan has no break, so if duplicates exist the last entry whose keyword and key both
        // match wins.
        for(int i=0; i<size; i++)
        {
            SearchHistoryItem item = this.history.get(i);
            if(newHistory.getKeyword().equals(item.getKeyword()) && newHistory.getKey().equals( item.getKey()) )
                existIndex = i;
        }

        if(existIndex == -1)
        {
            this.history.add(0, newHistory);

            adapter.notifyDataSetChanged();
        }
        else
        {
            // A repeated search moves to the top instead of being added twice: adding b to [a, b,
            // c] gives [b, a, c].
            this.history.remove( existIndex );
            this.history.add(0, newHistory);
        }

        // Keep at most 30 entries.
        if(this.history.size() > 30)
        {
            // Drops the oldest (last) entry: 30 entries plus a new one gives 31, so index 30 is
            // removed and 30 remain.
            this.history.remove(this.history.size() - 1);
        }

        // Positions may have shifted for every row, so all of them are rebound.
        adapter.notifyItemRangeChanged(0, this.history.size());

        // historyLayout is null before the view is bound and after unbind, and refreshVisibility
        // would dereference it.
        if(historyLayout != null)
            refreshVisibility();

        // When the fragment is not showing, the change is written at once rather than waiting for
        // onPause.
        if(!isVisible())
        {
            saveHistory();
        }
    }

    /* -------------------------------------------------------------------
     * [ GETTER & SETTER ]
     * ------------------------------------------------------------------- */
    public void setItemClickListener(OnHistoryItemClickedListener listener)
    {
        // With no listener set, row taps still pass the bounds check but do nothing.
        this.itemClickListener = listener;
    }
}
