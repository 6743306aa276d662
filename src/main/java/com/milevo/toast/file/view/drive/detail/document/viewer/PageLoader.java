/*
 * Picks the pages that cover the current scroll position and has each one restored from the view's
 * pageCache or queued on the view's renderHandler, both of which it reads straight from the view.
 */
package com.milevo.toast.file.view.drive.detail.document.viewer;

/**
 * Decides which pages the view needs after a scroll has settled.
 */
class PageLoader {
    private final DocumentView view;
    private int priority = 0;

    PageLoader(DocumentView view) {
        this.view = view;
    }

    /**
     * Drops the requests of the previous position, then restores from the cache or queues for
     * rendering every page now on screen. Later requests get higher priorities, so the tile cache
     * drops the oldest pages first.
     */
    void cancelLoads() {
        RenderHandler handler = view.renderHandler;
        // Skipped until a handler exists and a page height is known, since the visible count
        // divides by that height.
        if (handler == null || view.getOptimalPageHeight() == 0) {
            return;
        }
        handler.removeMessages(RenderHandler.MSG_RENDER);

        int first = view.getPageAt(view.getCurrentYOffset());
        // Pages that fit the view, plus one for a partial page. A 2000 px view with 800 px scaled
        // pages gives ceil(2.5) + 1 = 4, so pages first through first + 4 are covered, capped at
        // the last page.
        int visible = (int) Math.ceil(view.getHeight() / view.scaled(view.getOptimalPageHeight())) + 1;
        int last = Math.min(view.getPageCount() - 1, first + visible);
        for (int page = first; page <= last; page++) {
            // Never reset, so priorities keep rising across calls, and each page gets a higher
            // value than the one before it.
            priority++;
            if (!view.pageCache.restoreTile(page, priority)) {
                handler.addRenderingTask(page, priority);
            }
        }
    }
}
