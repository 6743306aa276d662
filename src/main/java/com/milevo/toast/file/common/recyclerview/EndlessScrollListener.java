/*
 * Asks for the next page once scrolling comes within five items of the end. The loading flag
 * blocks repeat requests: it is set right after onLoadMore and cleared only when the adapter count
 * grows past previousTotal, which is then updated. reset and setLoading let callers set that state
 * directly.
 */
package com.milevo.toast.file.common.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private int previousTotal = 0;
    /**
     * Starts true, so no load fires until the adapter count has exceeded previousTotal at least
     * once.
     */
    private boolean loading = true;

    /**
     * 마지막 페이지를 유사하게 만들기 위한 설정
     * @param previousTotal previousTotal => Adapter.getItemCount()
     * @param loading 로딩 여부
     */
    public void reset(int previousTotal, boolean loading) {
        this.previousTotal = previousTotal;
        this.loading = loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        onStateChange(newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int firstVisibleItem;
        int visibleItemCount;
        int totalItemCount;
        int visibleThreshold = 5;

        View firstView = recyclerView.getChildAt(0);
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = recyclerView.getAdapter().getItemCount();
        firstVisibleItem = recyclerView.getChildAdapterPosition(firstView);

        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Example: 40 items, 10 children laid out, first visible position 26: 40 - 10 = 30 <= 26 +
        // 5 = 31, so the next page is requested.
        if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + visibleThreshold)) {
            onLoadMore();

            // 로딩상태로 수정
            loading = true;
        }
    }

    public abstract void onStateChange(int newState);
    public abstract void onLoadMore();
}
