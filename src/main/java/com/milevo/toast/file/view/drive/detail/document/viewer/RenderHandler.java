/*
 * Runs on the looper it is given and turns each MSG_RENDER message into a PageTile. It loads the
 * page model with Glide at the view's optimal page size, blocks for the result, copies the bitmap,
 * and posts the tile or a PageRenderingException back to the view. Nothing renders until start is
 * called, and after quit both queued and in-flight results are dropped.
 */
package com.milevo.toast.file.view.drive.detail.document.viewer;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bumptech.glide.Glide;
import com.milevo.toast.file.view.drive.detail.document.viewer.exception.PageRenderingException;

/**
 * Loads page images on the render thread and hands the tiles to the view on the main thread.
 */
class RenderHandler extends Handler {
    static final int MSG_RENDER = 1;

    private final DocumentView view;
    private boolean running = false;

    RenderHandler(Looper looper, DocumentView view) {
        super(looper);
        this.view = view;
    }

    void addRenderingTask(int page, int priority) {
        // arg1 carries the page and arg2 the priority. PageLoader removes all pending MSG_RENDER
        // messages before queuing new ones.
        sendMessage(obtainMessage(MSG_RENDER, page, priority));
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what != MSG_RENDER || !running) {
            return;
        }
        int page = message.arg1;
        try {
            // get() blocks until Glide finishes, so this looper's thread handles pages one at a
            // time, and Glide refuses this blocking call on the main thread.
            Bitmap bitmap = Glide.with(view.getContext())
                    .asBitmap()
                    .load(view.getPageModel(page))
                    .submit((int) view.getOptimalPageWidth(), (int) view.getOptimalPageHeight())
                    .get();
            // A copy, so recycling a tile never touches a bitmap Glide still holds.
            PageTile tile = new PageTile(page, bitmap.copy(Bitmap.Config.ARGB_8888, false),
                    bitmap.getWidth(), bitmap.getHeight(), message.arg2);
            // Checked again because quit may have been called while the page loaded. A dropped
            // tile's copy is recycled, since nothing else holds it.
            if (running) {
                view.post(() -> view.onPagePartReady(tile));
            } else {
                tile.getBitmap().recycle();
            }
        } catch (Exception e) {
            // Failures are reported only while running and are dropped after quit.
            if (running) {
                view.post(() -> view.onRenderError(new PageRenderingException(page, e)));
            }
        }
    }

    void start() {
        running = true;
    }

    void quit() {
        running = false;
    }
}
