/*
 * Shows a vertical fast-scroll handle for an attached RecyclerView. The handle slides in from the
 * right when the list starts scrolling, slides out after the list settles, and can be dragged to
 * jump through the list. attach() registers a ScrollListener that moves the handle to match scroll
 * progress and drives show and hide. While the handle is pressed, onTouch disables the
 * SwipeRefreshLayout and detaches that listener, maps the finger's y to both the handle's y and an
 * adapter position, then restores both on release and schedules a hide. The view's own height,
 * taken from onSizeChanged, is the scale for every y mapping.
 */
package com.milevo.toast.file.common.recyclerview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.milevo.toast.file.R;

public class FastScroller extends LinearLayout implements View.OnTouchListener {

    /**
     * Height of this view in pixels, written only by onSizeChanged, so it stays 0 until the first
     * layout.
     */
    private int height;
    /**
     * Filled on each press with this view's on-screen rectangle; its top converts raw screen y
     * into y relative to this view.
     */
    private Rect handleRect;
    private View handleView;
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private final ScrollListener scrollListener = new ScrollListener();
    /**
     * A Handler created with no Looper argument is bound to the constructing thread, which for
     * views is the main thread, so hide() runs there.
     */
    private final Handler handler = new Handler();
    /**
     * Posted 200 ms after a release or after scrolling goes idle, and removed whenever a press or
     * new scroll starts, so the handle stays while the user is active.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public FastScroller(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FastScroller(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Argument order is min, max, value; when max is below min, max wins, e.g. clamp(0, -1, 5)
     * gives -1.
     */
    private int clamp(int min, int max, int value) {
        return Math.min(Math.max(value, min), max);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setClipChildren(false);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_fast_scroller, this);

        handleView = findViewById(R.id.fastscroller_handle);
        handleView.setOnTouchListener(this);
        // Measuring with unspecified specs gives the handle a measured width before any layout
        // pass; the animators capture that width once as the hidden offset.
        handleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        handleView.setTranslationX(handleView.getMeasuredWidth());
        handleView.setVisibility(View.GONE);

        initAnimators();

        handleRect = new Rect();
    }

    /**
     * Both animators run for 300 ms on translationX between the measured width and 0. Show makes
     * the handle visible at its start so the slide-in is seen, and hide sets GONE at its end so
     * the handle vanishes only after sliding out.
     */
    private void initAnimators() {
        showAnimator = ObjectAnimator.ofFloat(handleView, "translationX", handleView.getMeasuredWidth(), 0f);
        showAnimator.setDuration(300);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                handleView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        hideAnimator = ObjectAnimator.ofFloat(handleView, "translationX", 0f, handleView.getMeasuredWidth());
        hideAnimator.setDuration(300);
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                handleView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * y is relative to this view's top, and the fraction y/height is mapped onto the travel range
     * height - handleHeight, so the handle never runs past the bottom; e.g. height 1000, handle
     * 100, y 500 gives top 450.
     */
    private void setPosition(float y) {
        float position = y / height;
        int handleHeight = handleView.getHeight();
        handleView.setY(clamp(0, height - handleHeight, (int) ((height - handleHeight) * position)));
    }

    /**
     * Uses the same fraction times the item count, clamped to the last index; e.g. 200 items and
     * height 1000 give y 500 → item 100, and y 1000 → 200, clamped to 199.
     */
    private void setRecyclerViewPosition(float y) {
        if (recyclerView != null) {
            int itemCount = recyclerView.getAdapter().getItemCount();
            int pos = clamp(0, itemCount - 1, (int) (y / height * itemCount));
            recyclerView.scrollToPosition(pos);
        }
    }

    public void hide() {
        hideAnimator.start();
    }

    /**
     * Must be called before scroll events can move the handle; until then the touch handling skips
     * the null list and refresh layout.
     */
    public void attach(RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout) {
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void show() {
        showAnimator.start();
    }

    /**
     * Registered on the handle view only; returning true for every event keeps the whole gesture
     * on the handle.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Takes the rectangle of this FastScroller, not of the handle, so later moves
                // measure y from the top of the track.
                getGlobalVisibleRect(handleRect);
                handler.removeCallbacks(hideRunnable);
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setEnabled(false);
                }
                if (recyclerView != null) {
                    // Without this, each scrollToPosition during the drag would fire onScrolled
                    // and move the handle away from the finger, and state changes would show or
                    // hide it.
                    recyclerView.removeOnScrollListener(scrollListener);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float y = event.getRawY() - handleRect.top;
                setPosition(y);
                setRecyclerViewPosition(y);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setEnabled(true);
                }
                if (recyclerView != null) {
                    recyclerView.addOnScrollListener(scrollListener);
                }
                handler.postDelayed(hideRunnable, 200);
                break;
        }

        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Records the new height so both the handle mapping and the list mapping use the current
        // track length.
        height = h;
    }

    /**
     * Acts only when the adapter holds at least getItemThreshold items (30 under a
     * LinearLayoutManager, 90 otherwise), so short lists never show the handle.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int itemCount = recyclerView.getAdapter().getItemCount();
            if (itemCount < getItemThreshold(recyclerView)) {
                return;
            }

            // Takes the layout position of the first attached child as the first visible item.
            View firstChild = recyclerView.getChildAt(0);
            int firstVisibleItemPosition = recyclerView.getChildLayoutPosition(firstChild);
            int childCount = recyclerView.getChildCount();
            float progress = computeScrollProgress(recyclerView.getAdapter().getItemCount(), firstVisibleItemPosition, childCount);
            setPosition(height * progress);
        }

        /**
         * The first term is the fraction of items above the viewport, and the second term reaches
         * the visible fraction once firstPosition hits itemCount - childCount, so the sum ends at
         * 1. E.g. 100 items and 10 children give first 45 → 0.45 + 0.1·45/90 = 0.5, and first 90 →
         * 1.0. A negative position yields 0.
         */
        private float computeScrollProgress(int itemCount, int firstPosition, int childCount) {
            if (firstPosition < 0) {
                return 0f;
            }

            return firstPosition / (float) itemCount + ((childCount / (float) itemCount) * firstPosition) / (itemCount - childCount);
        }

        /**
         * Any non-idle state cancels a pending hide, then either starts the slide-in or, if a
         * slide-out is running, snaps the handle back to fully shown. Going idle schedules a hide
         * only when the handle is visible and not already hiding.
         */
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                int itemCount = recyclerView.getAdapter().getItemCount();
                if (itemCount < getItemThreshold(recyclerView)) {
                    return;
                }

                handler.removeCallbacks(hideRunnable);
                if (handleView.getVisibility() == View.GONE && !showAnimator.isRunning()) {
                    show();
                } else if (handleView.getVisibility() == View.VISIBLE && hideAnimator.isRunning()) {
                    hideAnimator.cancel();
                    // cancel() leaves translationX partway, and Android's cancel() also calls
                    // onAnimationEnd, whose listener sets GONE, so the handle is reset to offset 0
                    // and VISIBLE here.
                    handleView.setTranslationX(0f);
                    handleView.setVisibility(View.VISIBLE);
                }
            } else {
                int itemCount = recyclerView.getAdapter().getItemCount();
                if (itemCount < getItemThreshold(recyclerView)) {
                    return;
                }

                if (handleView.getVisibility() == View.VISIBLE && !hideAnimator.isRunning()) {
                    handler.postDelayed(hideRunnable, 200);
                }
            }
        }

        /**
         * LinearLayoutManager lists need 30 items and any other layout manager needs 90 before the
         * handle reacts.
         */
        private int getItemThreshold (RecyclerView recyclerView) {
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                return 30;
            } else {
                return 90;
            }
        }
    }

}
