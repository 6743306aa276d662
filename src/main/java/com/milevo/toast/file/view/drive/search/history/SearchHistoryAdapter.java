/*
 * Shows saved search history entries in a RecyclerView and reports taps as events on the inherited
 * click subject rather than through callbacks. Each row's holder subscribes to clicks on the whole
 * row and on its remove button, and pushes a pair of click type and position: ITEM_CLICK for the
 * row, ACTION_CLICK for the button. The adapter keeps the list it is given by reference, so the
 * owner changes that list and then calls the notify methods.
 */
package com.milevo.toast.file.view.drive.search.history;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.network.ObjectApiQueryBuilder;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class SearchHistoryAdapter extends RxRecyclerViewAdapter
{
	/**
	 * Holds one row's views and turns its clicks into events on the adapter's shared subject.
	 */
	private static class HistoryViewHolder extends RecyclerView.ViewHolder
	{
		public final TextView keyText;
		public final TextView keywordText;
		public final ImageButton removeButton;

		public HistoryViewHolder(View view, PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clickSubject, ViewGroup container)
		{
			super(view);

			this.keyText = (TextView) view.findViewById(R.id.history_cell_key);
			this.keywordText = (TextView) view.findViewById(R.id.history_cell_keyword);
			this.removeButton = (ImageButton) view.findViewById(R.id.history_cell_remove);

			this.bindClicks(clickSubject, container);
		}

		private void onItemClick(PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clickSubject, View v) throws Exception
		{
			// getAdapterPosition is read at click time, so after rows above are removed the event
			// carries the row's current index, not the one it was bound with.
			clickSubject.onNext(new Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>(RxRecyclerViewAdapter.CLICK_TYPE.ITEM_CLICK, getAdapterPosition() ));
		}

		private void onRemoveClick(PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clickSubject, View v) throws Exception
		{
			clickSubject.onNext(new Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>(RxRecyclerViewAdapter.CLICK_TYPE.ACTION_CLICK, getAdapterPosition() ));
		}

		private void bindClicks(PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clickSubject, ViewGroup container)
		{
			// Both subscriptions feed the same subject, so the consumer tells row taps from remove
			// taps only by the click type.
			RxViews.clicksInGroup(this.itemView, container).subscribe(v -> onItemClick(clickSubject, v) );
			RxViews.clicksInGroup(this.removeButton, container).subscribe(v -> onRemoveClick(clickSubject, v) );
		}
	}

	private List<SearchHistoryItem> items;

	/**
	 * The list is stored as is, not copied; later changes by the owner show up after a notify
	 * call.
	 */
	public SearchHistoryAdapter(List<SearchHistoryItem> list)
	{
		if( list == null )
		{
			throw new IllegalArgumentException("It's illegal list");
		}

		this.items = list;
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		HistoryViewHolder vh = (HistoryViewHolder) holder;

		// Items are read straight from the shared list, so it must not change between a change and
		// its notify call.
		SearchHistoryItem item = this.items.get(position);

		// A stored key that is not a QueryKey constant name is shown as ALL_NAME, which a tap on
		// the row searches with.
		try
		{
			vh.keyText.setText(ObjectApiQueryBuilder.QueryKey.valueOf(item.getKey()).getSearchName());
		}
		catch( IllegalArgumentException e )
		{
			vh.keyText.setText(ObjectApiQueryBuilder.QueryKey.ALL_NAME.getSearchName());
		}
		vh.keywordText.setText(item.getKeyword());
		vh.removeButton.setTag(Integer.toString(position));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int viewType)
	{
		View view = LayoutInflater.from( container.getContext()).inflate(R.layout.search_history_cell, container, false);
		// Every holder gets the same inherited subject, so all rows feed one stream that the owner
		// subscribes to once.
		return new HistoryViewHolder(view, clickSubject, container);
	}
}
