/*
 * Base adapter for a banner carousel that keeps its own copy of the banner list. When infinite
 * scrolling is on and there are at least two banners, it reports Integer.MAX_VALUE positions, and
 * toRealPosition folds them back onto the list with a modulo. Subclasses create the holders and
 * read data through getItem. Clicks are mapped to list indices before they reach
 * OnBannerClickListener.
 */
package com.milevo.toast.file.view.base.slidebanner;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.common.rxjava.RxViews;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSlideBannerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private final List<T> items = new ArrayList<>();
	private final boolean infiniteScroll;

	private OnBannerClickListener clickListener;

	public BaseSlideBannerAdapter(boolean infiniteScroll)
	{
		this.infiniteScroll = infiniteScroll;
	}

	private void dispatchItemClick(int realPosition, View view) throws Exception
	{
		if (clickListener != null)
		{
			// The adapter position passed in as realPosition is folded here, so listeners receive
			// an index into the banner list.
			int position = toRealPosition(realPosition);
			clickListener.onBannerClick(position);
		}
	}

	private boolean isLooping()
	{
		int itemCount = items.size();
		return infiniteScroll && itemCount > 1;
	}

	public void setBanners(List<T> data)
	{
		items.clear();
		items.addAll(data);
		notifyDataSetChanged();
	}

	public void setOnBannerClickListener(OnBannerClickListener onBannerClickListener)
	{
		this.clickListener = onBannerClickListener;
	}

	protected T getItem(int position)
	{
		position = toRealPosition(position);
		return items.get(position);
	}

	@Override
	public final int getItemCount()
	{
		if (infiniteScroll && items.size() > 1)
		{
			return Integer.MAX_VALUE;
		}
		else
		{
			return items.size();
		}
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
	{
		View view = holder.itemView;
		// A subclass that overrides this keeps click dispatch only if it calls super. The position
		// is captured at bind time.
		RxViews.fastClicks(view).subscribe(v -> this.dispatchItemClick(position, v));
	}

	public int getStartPosition()
	{
		if (isLooping())
		{
			// middle of the virtual range, aligned to the first banner
			int halfMaxValue = (Integer.MAX_VALUE / 2);
			// Example with 5 banners: half is 1073741823, the remainder is 3, so the start is
			// 1073741820. That position maps to banner 0 and leaves room to scroll in both
			// directions.
			return halfMaxValue - halfMaxValue % items.size();
		}
		else
		{
			return 0;
		}
	}

	public int toRealPosition(int position)
	{
		if (isLooping())
		{
			// Example: 1073741822 with 5 banners gives index 2.
			return position % items.size();
		}
		return position;
	}

	public boolean isInfiniteScroll()
	{
		return infiniteScroll;
	}

	public interface OnBannerClickListener
	{
		void onBannerClick(int position);
	}
}
