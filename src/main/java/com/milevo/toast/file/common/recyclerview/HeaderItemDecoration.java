/*
 * Draws a sticky section header over the top of a RecyclerView and reports taps on it. Each
 * onDrawOver finds the adapter position at the top and asks the StickyHeaderAdapter for that
 * position's title and layout, reusing or inflating one header view. It binds and lays out that
 * view to the list width, then draws it either pushed upward by the next sticky item touching its
 * bottom or at a clamped offset. Drawing writes stickyTop, stickyTitle and headerPosition, and the
 * touch listener reads them, so a press at or above stickyTop reports the last drawn title and
 * position.
 */
package com.milevo.toast.file.common.recyclerview;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.view.base.adapter.BaseRecyclerAdapter;

/**
 * Sticky headers
 *
 */
public class HeaderItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * HEADER_OFFSET is the 3 dp difference: the header is never drawn more than 3 dp above the
     * list top, so at least 37 of its 40 dp stay on screen.
     */
    private static final int HEADER_HEIGHT = ViewUtils.dpToPx(40);

    private static final int HEADER_OVERLAP = ViewUtils.dpToPx(37);
    private static final int HEADER_OFFSET = HEADER_HEIGHT - HEADER_OVERLAP;

    /**
     * Written on every draw: stickyTop is the bottom edge of the drawn header in list coordinates
     * and bounds the tappable band.
     */
    private String stickyTitle;
    private int stickyTop;
    /**
     * Last offset drawn by drawHeader before flooring; a positive offset passed in later is
     * replaced by this value.
     */
    private int stickyOffset;

    private int topMargin;

    private View headerView;
    private int headerPosition;
    /**
     * Layout id that headerView was inflated from; with -1 and a null view, the first draw always
     * inflates.
     */
    @LayoutRes
    private int headerLayoutRes = -1;

    private StickyHeaderAdapter headerAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;

    private OnStickHeaderClickListener clickListener;

    /**
     * Handles ACTION_DOWN only, inside the header band and only when a click listener is set;
     * returning true there sends the rest of that gesture to onTouchEvent, which ignores it.
     */
    private final RecyclerView.OnItemTouchListener touchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if (e.getY() <= stickyTop && e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                if (clickListener != null) {
                    clickListener.onClickHeader(stickyTitle, headerPosition);
                    return true;
                }
            }

            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    };

    /**
     * meaning that stick gets pushed by the following section
     */
    private void drawPushedHeader(Canvas canvas, View header, View nextHeader) {
        // The offset is nextHeader.top - header height, capped at -HEADER_OFFSET, so the header
        // rises as the next section's row climbs. E.g. at 3 px/dp the header is 120 px and the cap
        // is -9: next top 100 gives -20, while next top 115 gives -5, raised to -9.
        int offset = nextHeader.getTop() - header.getHeight();
        if (nextHeader.getTop() - header.getHeight() > -HEADER_OFFSET) {
            offset = -HEADER_OFFSET;
        } else {
            offset = nextHeader.getTop() - header.getHeight();
        }

        canvas.save();
        canvas.translate(0.0f, 0.0f);
        // Draws into a layer with alpha 244 of 255, sized to the next row's width and the header's
        // height, so the header is slightly translucent over the list.
        canvas.saveLayerAlpha(0.0f, 0.0f, nextHeader.getWidth(), header.getHeight(), 244, 31);
        canvas.translate(0.0f, offset);
        header.draw(canvas);
        canvas.restore();

        // The tap band ends at the next sticky row's top, shrinking as that row pushes the header
        // out.
        stickyTop = nextHeader.getTop();
    }

    /**
     * A positive offset falls back to the previous stickyOffset. Any offset at or below
     * -HEADER_OFFSET is drawn at -HEADER_OFFSET; e.g. -120 is drawn at -9 at 3 px/dp, while -120
     * is what gets remembered.
     */
    private void drawHeader(Canvas canvas, View header, int offset) {
        if (offset > 0) {
            offset = stickyOffset;
        }

        stickyOffset = offset;
        if (offset <= -HEADER_OFFSET) {
            offset = -HEADER_OFFSET;
        }

        canvas.save();
        canvas.translate(0.0f, 0.0f);
        canvas.saveLayerAlpha(0.0f, 0.0f, header.getWidth(), header.getHeight(), 244, 31);
        canvas.translate(0.0f, offset);
        header.draw(canvas);
        canvas.restore();

        stickyTop = offset + header.getHeight();
    }

    /**
     * Measures the header to the list width exactly minus horizontal padding, and its height from
     * its own layout params with no limit. It lays the header out at the origin, because drawing
     * positions it with canvas translation. stickyTop set here is overwritten by the draw methods.
     */
    private void layoutHeader(ViewGroup parent, View headerView) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), headerView.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), headerView.getLayoutParams().height);

        headerView.measure(childWidthSpec, childHeightSpec);
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
        stickyTop = headerView.getMeasuredHeight();
    }

    /**
     * Returns the first child, in child index order, whose span from top to bottom + topMargin
     * contains y, or null when no child does.
     */
    private View findHeaderAt(RecyclerView recyclerView, int top) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child.getBottom() + topMargin >= top) {
                if (child.getTop() <= top) {
                    return child;
                }
            }
        }

        return null;
    }

    /**
     * One header view is kept and rebound on every draw; a new one is inflated only when the title
     * maps to a different layout. The chosen title and position are recorded for tap reporting.
     */
    private View getHeaderView(int pos, RecyclerView parent) {
        String headerTitle = headerAdapter.getHeaderTitle(pos);
        int layoutResId = headerAdapter.getHeaderLayout(headerTitle);
        if (headerLayoutRes != layoutResId || headerView == null) {
            headerView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            headerLayoutRes = layoutResId;
        }

        headerAdapter.bindHeader(headerView, headerTitle, pos);

        this.stickyTitle = headerTitle;
        this.headerPosition = pos;
        return headerView;
    }

    /**
     * BaseRecyclerAdapter is judged by getDataCount, and any other adapter by getItemCount.
     */
    private boolean isAdapterEmpty(RecyclerView recyclerView) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter instanceof BaseRecyclerAdapter) {
            return ((BaseRecyclerAdapter) adapter).getDataCount() == 0;
        }
        return adapter.getItemCount() == 0;
    }

    public void attach() {
        recyclerView.addOnItemTouchListener(touchListener);
    }

    public void detach() {
        recyclerView.removeOnItemTouchListener(touchListener);
    }

    /**
     * Draws nothing when the list has no children or its adapter counts as empty.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        boolean linearLayout = layoutManager instanceof LinearLayoutManager;
        View topChild = parent.getChildAt(0);
        if (topChild == null || isAdapterEmpty(parent)) {
            return;
        }

        int topChildPosition;
        if (linearLayout) {
            // findFirstVisibleItemPosition can return -1 (no position), in which case the first
            // child's adapter position is tried; if that is also -1, nothing is drawn.
            topChildPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else {
            topChildPosition = parent.getChildAdapterPosition(topChild);
        }

        if (topChildPosition == -1) {
            topChildPosition = parent.getChildAdapterPosition(topChild);
            if (topChildPosition == -1) {
                return;
            }
        }

        View currentHeader = getHeaderView(topChildPosition, parent);
        layoutHeader(parent, currentHeader);

        // The header is laid out at 0, so its bottom equals its measured height; the row under
        // that line decides between a pushed and a normal draw.
        View childInContact = findHeaderAt(parent, currentHeader.getBottom());
        if (childInContact == null) {
            return;
        }

        int position = linearLayout ? layoutManager.getPosition(childInContact) : parent.getChildAdapterPosition(childInContact);
        if (headerAdapter.isStickyPosition(position)) {
            drawPushedHeader(c, currentHeader, childInContact);
        } else {
            int y;
            // A sticky top row supplies its own top; otherwise -HEADER_HEIGHT is used, which
            // drawHeader raises to -HEADER_OFFSET.
            if (headerAdapter.isStickyPosition(topChildPosition)) {
                y = topChild.getTop();
            } else {
                y = -HEADER_HEIGHT;
            }

            // A sticky row still below the list top moves the header up by its height plus
            // topMargin; e.g. top 30, height 120, margin 0 gives -90, drawn at -9 at 3 px/dp.
            if (y > 0)  {
                y = y - HEADER_HEIGHT - topMargin;
            }

            drawHeader(c, currentHeader, y);
        }
    }

    /**
     * Captures the list's layout manager as it is at construction and registers the touch listener
     * at once; adding this decoration to the list is left to the caller.
     */
    public HeaderItemDecoration(RecyclerView recyclerView, int topMargin, OnStickHeaderClickListener clickListener, @NonNull StickyHeaderAdapter headerAdapter) {
        this.topMargin = topMargin;
        this.clickListener = clickListener;
        this.headerAdapter = headerAdapter;
        this.layoutManager = recyclerView.getLayoutManager();
        this.recyclerView = recyclerView;
        attach();
    }

    public interface OnStickHeaderClickListener {
        void onClickHeader(String title, int position);
    }

    /**
     * getHeaderTitle maps a position to its section title, getHeaderLayout picks the layout for a
     * title, bindHeader fills the reused view, and isStickyPosition marks rows that push the
     * header.
     */
    public interface StickyHeaderAdapter {
        int getHeaderLayout(String title);

        void bindHeader(View header, String title, int pos);

        String getHeaderTitle(int pos);

        boolean isStickyPosition(int position);
    }
}
