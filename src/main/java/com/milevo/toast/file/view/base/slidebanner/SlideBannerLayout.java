/*
 * Hosts a horizontal, page-snapping RecyclerView that shows banners from a BaseSlideBannerAdapter
 * and can advance them on a timer. The constructor reads the enabled flag and the interval from
 * XML and builds the RecyclerView. setAdapter must be called before setBannerSet, which loads the
 * items, jumps to the adapter's start position and starts the timer. The timer is an Rx interval
 * that scrolls one page per tick on the main thread. Touch down or move, pause and detach dispose
 * it; touch up or cancel and resume start it again.
 */
package com.milevo.toast.file.view.base.slidebanner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import ui.styleable.StyleableIds;

import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SlideBannerLayout<T> extends FrameLayout implements LifecycleObserver
{
	private final AutoScrollConfig config = new AutoScrollConfig();

	private RecyclerView recyclerView;
	private BaseSlideBannerAdapter<T> adapter;
	private Disposable autoScrollDisposable;

	private RecyclerView.OnScrollListener scrollListener;

	private int scrollState;

	public SlideBannerLayout(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public SlideBannerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		readAttributes(context, attrs);
	}

	private void wrapAroundIfNeeded()
	{
		int firstVisibleItemPosition = getCurrentBannerPosition();
		int last = adapter.getItemCount() - 1;
		// Only the two extremes trigger a jump, both without animation: position 0 goes to the
		// last position, and the last position goes back to the start position.
		if (firstVisibleItemPosition == 0)
		{
			moveToPosition(last, false);
		}
		else if (firstVisibleItemPosition == last)
		{
			moveToPosition(adapter.getStartPosition(), false);
		}
	}

	private void readAttributes(Context context, AttributeSet attrs)
	{
		TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableIds.slideBannerAttrs);
		config.readAttributes(attributes);

		initRecyclerView();
	}

	private boolean canAutoScroll()
	{
		// Auto-scroll needs an adapter with more than one position, the enabled attribute and a
		// positive interval. With no XML attributes, the defaults false and 0 keep it off.
		boolean canAutoScroll = adapter != null && adapter.getItemCount() > 1 &&
				config.enabled && (config.intervalMillis > 0);
		return canAutoScroll;
	}

	/**
	 * Get current banner item position.
	 *
	 * @return adapter position of the first visible item, or -1 if it is not available.
	 */
	private int getCurrentBannerPosition()
	{
		int bannerPosition = -1;
		if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
			bannerPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
		}
		return bannerPosition;
	}

	private boolean isAutoScrolling()
	{
		// A timer that was disposed, or that ended when the view detached, counts as stopped, so
		// startAutoScroll may create a new one.
		return autoScrollDisposable != null && !autoScrollDisposable.isDisposed();
	}

	private boolean onTouch(View v, MotionEvent event)
	{
		// Down or move stops the timer and up or cancel restarts it. Returning false leaves the
		// touch to the RecyclerView.
		if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE))
		{
			stopAutoScroll();
		}
		else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL))
		{
			startAutoScroll();
		}
		return false;
	}

	private void onAutoScrollTick(Long tick) throws Exception
	{
		scrollToNext();
	}

	private void detachScrollListener()
	{
		stopAutoScroll();
		if (recyclerView != null && scrollListener != null)
		{
			recyclerView.removeOnScrollListener(scrollListener);
		}
	}

	private void scrollToNext()
	{
		// A position of -1 means nothing is laid out yet, so the tick does nothing.
		if (recyclerView == null || getCurrentBannerPosition() == -1)
		{
			return;
		}

		int nextPosition = getCurrentBannerPosition() + 1;
		// The count is reached when a non-looping list sits on its last banner. With 3 banners,
		// position 2 gives 3, so the view jumps without animation to start position 0. In every
		// other case it smooth-scrolls one page.
		if (nextPosition == adapter.getItemCount())
		{
			moveToPosition(adapter.getStartPosition(), false);
		}
		else
		{
			moveToPosition(nextPosition, true);
		}
	}

	private void moveToPosition(int targetPosition, boolean smooth)
	{
		if (recyclerView == null)
		{
			return;
		}

		if (smooth)
		{
			recyclerView.smoothScrollToPosition(targetPosition);
		}
		else
		{
			recyclerView.scrollToPosition(targetPosition);
		}
	}

	private void attachScrollListener()
	{
		scrollListener = new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
			{
				// The wrap check runs on reaching idle.
				if (adapter.isInfiniteScroll() && newState == RecyclerView.SCROLL_STATE_IDLE)
				{
					wrapAroundIfNeeded();
				}
				scrollState = newState;
			}
		};

		recyclerView.addOnScrollListener(scrollListener);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void attachTouchListener()
	{
		recyclerView.setOnTouchListener(this::onTouch);
	}

	private void attachPagerSnapHelper()
	{
		PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
		// PagerSnapHelper.attachToRecyclerView throws IllegalStateException if a fling listener is
		// already set, so the listener is cleared first. This also lets setAdapter run more than
		// once.
		recyclerView.setOnFlingListener(null);
		pagerSnapHelper.attachToRecyclerView(recyclerView);
	}

	private void initRecyclerView()
	{
		recyclerView = new RecyclerView(getContext());
		addView(recyclerView);
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.setOnFlingListener(null);

		// getCurrentBannerPosition works only with a LinearLayoutManager. This one is horizontal
		// and not reversed.
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
		recyclerView.setLayoutManager(layoutManager);
	}

	private void startAutoScroll()
	{
		if (!canAutoScroll() || isAutoScrolling())
		{
			return;
		}

		long intervalTimeMillis = config.intervalMillis;
		// The initial delay equals the period, so the first page change comes one interval after
		// the start. takeUntil ends the stream when the view detaches, and observeOn moves the
		// ticks to the main thread because they scroll views. Errors are logged through BaseLog.d.
		autoScrollDisposable = Observable.interval(intervalTimeMillis, intervalTimeMillis, TimeUnit.MILLISECONDS)
				.takeUntil(com.jakewharton.rxbinding2.view.RxView.detaches(this))
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(this::onAutoScrollTick, BaseLog::d);
	}

	private void stopAutoScroll()
	{
		if (autoScrollDisposable != null)
		{
			autoScrollDisposable.dispose();
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Removing the listener before adding it keeps it registered only once, even if it is
		// still attached.
		if (recyclerView != null && scrollListener != null)
		{
			recyclerView.removeOnScrollListener(scrollListener);
			recyclerView.addOnScrollListener(scrollListener);
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		detachScrollListener();
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
	public void onPause()
	{
		stopAutoScroll();
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	public void onResume()
	{
		startAutoScroll();
	}

	public void setAdapter(@NonNull BaseSlideBannerAdapter<T> adapter)
	{
		this.adapter = adapter;
		recyclerView.setAdapter(adapter);

		attachPagerSnapHelper();
		attachTouchListener();
		attachScrollListener();
	}

	public void setBannerSet(List<T> items)
	{
		if (adapter == null || recyclerView == null)
		{
			return;
		}

		adapter.setBanners(items);
		// Jumping to the start position gives a looping list room in both directions, for example
		// 1073741820 with 5 banners. startAutoScroll then returns early if a timer is already
		// running, so the interval is not reset.
		recyclerView.scrollToPosition(adapter.getStartPosition());

		startAutoScroll();
	}

	private static class AutoScrollConfig
	{
		boolean enabled;
		int intervalMillis;

		void readAttributes(TypedArray attributes)
		{
			// Attribute index 0 is the enabled flag and index 1 is the interval in milliseconds.
			// The array is recycled here, so it must not be used after this call.
			enabled = attributes.getBoolean(0, false);
			intervalMillis = attributes.getInteger(1, 0);
			attributes.recycle();
		}
	}
}
