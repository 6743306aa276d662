/*
 * Owns the touch handling of a DocumentView. It installs itself as the view's touch listener and
 * feeds every event first to a ScaleGestureDetector, then to a GestureDetector. Scrolls and flings
 * move the view's offsets through the view and the ScrollController, while pinches and double taps
 * change the zoom. When the last finger lifts after a scroll that was not part of a pinch, the
 * view recomputes its current page.
 */
package com.milevo.toast.file.view.drive.detail.document.viewer;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.milevo.toast.file.view.drive.detail.document.viewer.listener.PageChangeListener;

/**
 * Turns touches on the view into taps, scrolls, flings, double-tap zoom and pinch zoom.
 */
class GestureHandler extends GestureDetector.SimpleOnGestureListener
        implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {
    private final DocumentView view;
    private final ScrollController scroller;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    /**
     * While locked, an unzoomed document scrolls only vertically.
     */
    private boolean scrollLocked;
    /**
     * onScroll sets this and the final ACTION_UP clears it, while scaling spans onScaleBegin to
     * onScaleEnd.
     */
    private boolean scrolling = false;
    private boolean scaling = false;

    GestureHandler(DocumentView view, ScrollController scroller) {
        this.view = view;
        this.scroller = scroller;
        gestureDetector = new GestureDetector(view.getContext(), this);
        scaleDetector = new ScaleGestureDetector(view.getContext(), this);
        view.setOnTouchListener(this);
    }

    void setScrollLocked(boolean locked) {
        scrollLocked = locked;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        PageChangeListener listener = view.getOnTapListener();
        // With no listener set, the tap is not consumed.
        return listener != null && listener.onDocumentTouch(e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Double tap toggles: below max zoom it animates to max zoom around the tap point, and at
        // max zoom it resets.
        if (view.getZoom() < view.getMaxZoom()) {
            view.animateZoomAt(e.getX(), e.getY(), view.getMaxZoom());
        } else {
            view.resetZoom();
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true makes onTouch report the down event handled, so the view keeps sending
        // the rest of the gesture.
        scroller.stopAnimation();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        scrolling = true;
        // Distances are turned into offset changes by negation: a 30 px drag to the left reports
        // distanceX 30 and passes -30 to scrollBy. Horizontal movement becomes 0 while locked and
        // unzoomed.
        float dx = scrollLocked && !view.isZoomed() ? 0 : -distanceX;
        view.scrollBy(dx, -distanceY);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Offsets run from 0 down to a negative minimum. A 1080 px view with a 1500 px scaled page
        // gives minX -420, and a page narrower than the view gives minX 0, which allows no
        // horizontal fling.
        int minX = (int) Math.min(0, view.getWidth() - view.scaled(view.getOptimalPageWidth()));
        // The same bound, using the full document height against the view height.
        int minY = (int) Math.min(0, view.getHeight() - view.getDocumentHeight());
        float vx = scrollLocked && !view.isZoomed() ? 0 : velocityX;
        // Arguments in OverScroller.fling order: start, velocity, x bounds, y bounds.
        scroller.startFling((int) view.getCurrentXOffset(), (int) view.getCurrentYOffset(),
                (int) vx, (int) velocityY, minX, 0, minY, 0);
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float zoom = view.getZoom() * detector.getScaleFactor();
        // Clamped so a pinch never goes past the view's minimum or maximum zoom.
        zoom = Math.max(view.getMinZoom(), Math.min(view.getMaxZoom(), zoom));
        view.zoomCenteredTo(zoom, new PointF(detector.getFocusX(), detector.getFocusY()));
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        scaling = true;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // The view settles when a pinch ends. Clearing scaling lets a later ACTION_UP update the
        // page if a scroll followed.
        view.onScrollSettled();
        scaling = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The gesture detector call sits left of the || so it runs even when the scale detector
        // already handled the event.
        boolean handled = scaleDetector.onTouchEvent(event);
        handled = gestureDetector.onTouchEvent(event) || handled;
        // getAction is ACTION_UP only when the last finger lifts; lifting one of two fingers is
        // ACTION_POINTER_UP.
        if (event.getAction() == MotionEvent.ACTION_UP && scrolling && !scaling) {
            scrolling = false;
            view.updateCurrentPage();
        }
        return handled;
    }
}
