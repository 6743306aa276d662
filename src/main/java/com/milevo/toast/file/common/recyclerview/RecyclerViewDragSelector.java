/*
 * Adds horizontal drag-to-select to a RecyclerView backed by a MediaFileCursorAdapter. For each
 * gesture, a move past touch slop that is at least as wide as it is tall toggles the starting item
 * and begins a drag, while a taller move is left to the list as a scroll. While dragging, the
 * moves are intercepted and the items between the start and the finger are selected or restored.
 * When the finger nears the top or bottom edge, a runnable that reposts itself every 25 ms scrolls
 * the list. OnDragListener hears prepare, each change and finish, and setDragState lets the caller
 * end or disable a drag.
 */
package com.milevo.toast.file.common.recyclerview;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.view.updownload.mediabrowser.MediaFileCursorAdapter;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.List;

public class RecyclerViewDragSelector implements RecyclerView.OnItemTouchListener {

    private OnDragListener dragListener;
    /**
     * Taken from the list on the first press and cast to MediaFileCursorAdapter, so any other
     * adapter type fails there.
     */
    private MediaFileCursorAdapter adapter;
    private RecyclerView recyclerView;
    private final int touchSlop;

    /**
     * All three flags are cleared on every press and on every release or cancel.
     */
    private boolean dragging;
    private boolean verticalScroll;
    private boolean dragDisabled;

    /**
     * Adapter position under the first touch (-1 when there is none) and the last position whose
     * selection was applied.
     */
    private int startPosition;
    private int endPosition;

    private int startX;
    private int startY;

    /**
     * Result of toggling the start item. When true, extending the drag selects items; when false,
     * extending deselects and shrinking restores items found in selectedPositions, the adapter's
     * list taken at drag start.
     */
    private boolean selectAllMode;
    private List<Integer> selectedPositions;

    private final static int AUTO_SCROLL_ZONE = ViewUtils.dpToPx(75);

    /**
     * True within AUTO_SCROLL_ZONE of the given edge, on either side of it.
     */
    private static boolean isNearEdge(int y, int zoneEdge) {
        return Math.abs(y - zoneEdge) < AUTO_SCROLL_ZONE;
    }

    private boolean autoScrollUp;
    private boolean autoScrollDown;

    private int scrollSpeed;
    private final Handler handler = new Handler();
    /**
     * Scrolls once per tick and reposts only after a successful scrollBy, so an
     * IndexOutOfBoundsException is logged and ends the loop.
     */
    private final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (autoScrollUp) {
                try {
                    recyclerView.scrollBy(0, -scrollSpeed);
                    handler.postDelayed(autoScrollRunnable, 25);
                } catch (IndexOutOfBoundsException e) {
                    BaseLog.d("IndexOutOfException : " + e);
                }
            } else if (autoScrollDown) {
                try {
                    recyclerView.scrollBy(0, scrollSpeed);
                    handler.postDelayed(autoScrollRunnable, 25);
                } catch (IndexOutOfBoundsException e) {
                    BaseLog.d("IndexOutOfException : " + e);
                }
            }
        }
    };

    public RecyclerViewDragSelector(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setDragListener(OnDragListener listener) {
        this.dragListener = listener;
    }

    /**
     * Always stops auto-scrolling, whatever flags are passed.
     */
    public void setDragState(boolean dragging, boolean dragDisabled) {
        this.dragging = dragging;
        this.dragDisabled = dragDisabled;

        handler.removeCallbacks(autoScrollRunnable);
        autoScrollUp = false;
        autoScrollDown = false;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Computed from the state before this event, so the move that starts a drag still returns
        // false, and interception begins with the following event.
        boolean interceptEvents = dragging && !verticalScroll;

        int actionIndex = e.getActionIndex();
        int x = (int) e.getX(actionIndex);
        int y = (int) e.getY(actionIndex);

        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (adapter == null) {
                    adapter = (MediaFileCursorAdapter) rv.getAdapter();
                    recyclerView = rv;
                }

                startPosition = rv.getChildAdapterPosition(rv.findChildViewUnder(x, y));
                endPosition = startPosition;

                startX = x;
                startY = y;

                verticalScroll = false;
                dragging = false;
                dragDisabled = false;

                autoScrollUp = false;
                autoScrollDown = false;
            } break;

            case MotionEvent.ACTION_MOVE: {
                // A press that did not land on an item never starts a drag.
                if (startPosition == -1) {
                    return false;
                }

                if (interceptEvents) {
                    return true;
                }

                int dx = Math.abs(x - startX);
                int dy = Math.abs(y - startY);
                // Only movement beyond touch slop counts, and a tie such as dx 20, dy 20 starts a
                // drag rather than a scroll.
                if (dx > touchSlop || dy > touchSlop) {
                    if (dx < dy) {
                        verticalScroll = true;
                    } else {
                        dragging = true;
                        selectAllMode = adapter.toggleSelection(startPosition);
                        // The adapter's selected positions are kept only outside select-all mode,
                        // the only case where shouldSelect reads them.
                        selectedPositions = !(selectAllMode) ? adapter.getSelectedPositions() : null;
                        if (dragListener != null) {
                            dragListener.onPrepareDrag();
                        }
                    }
                }
            } break;

            case MotionEvent.ACTION_UP: case MotionEvent.ACTION_CANCEL: {
                verticalScroll = false;
                dragging = false;
                dragDisabled = false;
            } break;
        }

        return interceptEvents;
    }

    /**
     * Receives events only after onInterceptTouchEvent returned true. Auto-scroll, selection and
     * endPosition update only when the finger reaches a different valid item.
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        int actionIndex = e.getActionIndex();
        int x = (int) e.getX(actionIndex);
        int y = (int) e.getY(actionIndex);

        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                if (dragDisabled) {
                    return;
                }

                int currentPos = rv.getChildAdapterPosition(rv.findChildViewUnder(x, y));
                if (currentPos != endPosition && currentPos >= 0) {
                    updateAutoScroll(y, rv);
                    updateSelection(currentPos);
                    endPosition = currentPos;

                    if (dragListener != null) {
                        dragListener.onDragging();
                    }
                }
            } break;

            // Stops auto-scrolling, drops the selected-position list and reports the finished drag
            // to the listener.
            case MotionEvent.ACTION_UP: case MotionEvent.ACTION_CANCEL: {
                verticalScroll = false;
                dragging = false;
                dragDisabled = false;

                handler.removeCallbacks(autoScrollRunnable);

                if (selectedPositions != null) {
                    selectedPositions.clear();
                    selectedPositions = null;
                }

                if (dragListener != null) {
                    dragListener.onFinishDrag();
                }
            } break;
        }
    }

    /**
     * In select-all mode an item is selected only while the range grows. Otherwise a growing range
     * deselects, and a shrinking range gives back the state recorded at drag start.
     */
    private boolean shouldSelect(int pos, boolean toBottom) {
        if (selectAllMode) {
            return toBottom;
        }
        return selectedPositions.contains(pos) && !toBottom;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Speed rises as the finger nears the edge; e.g. with a 75 px zone, a finger 15 px from the
     * top scrolls (75 - 15) / 2 = 30 px per 25 ms tick.
     */
    private static int computeScrollSpeed(int y, int zoneEdge) {
        return (AUTO_SCROLL_ZONE - Math.abs(y - zoneEdge)) / 2;
    }

    /**
     * A drag that crosses back over the start first restores the far side and resets endPosition
     * to startPosition. E.g. start 10 and end 10 with the finger at 7 applies shouldSelect(i,
     * true) to 7–9; moving back to 8 applies shouldSelect(7, false). Below the start the loop
     * includes both ends, so a move from 10 to 13 touches 10–13.
     */
    private void updateSelection(int currentPos) {
        if (currentPos < startPosition) {
            if (startPosition < endPosition) {
                selectDownward();
            }
            boolean toBottom = endPosition > currentPos;
            boolean selected;

            int start;
            int end;
            if (toBottom) {
                start = currentPos;
                end = endPosition;
            } else {
                start = endPosition;
                end = currentPos;
            }
            // Upper bound is exclusive, so the start item or the old end is not rewritten when
            // moving above the start.
            for (int i = start; i < end; i++) {
                selected = shouldSelect(i, toBottom);
                adapter.setSelected(i, selected);
            }
        } else if (currentPos > startPosition) {
            if (endPosition < startPosition) {
                selectUpward();
            }
            boolean toBottom = endPosition < currentPos;
            boolean selected;

            int start;
            int end;
            if (toBottom) {
                start = endPosition;
                end = currentPos;
            } else {
                start = currentPos + 1;
                end = endPosition;
            }
            for (int i = start; i <= end; i++) {
                selected = shouldSelect(i, toBottom);
                adapter.setSelected(i, selected);
            }
        } else {
            // The finger is back on the start item, so whichever side was extended is restored.
            if (startPosition < endPosition) {
                selectDownward();
            } else if (endPosition < startPosition) {
                selectUpward();
            }
        }
    }

    /**
     * The top zone is tested before the bottom zone. The speed is refreshed on every call, but the
     * runnable is restarted only when the direction changes, and leaving both zones stops it.
     */
    private void updateAutoScroll(int y, RecyclerView rv) {
        if (dragDisabled) {
            handler.removeCallbacks(autoScrollRunnable);
            autoScrollUp = false;
            autoScrollDown = false;
        } else if (isNearEdge(y, 0)) {
            autoScrollDown = false;
            scrollSpeed = computeScrollSpeed(y, 0);
            if (!autoScrollUp) {
                autoScrollUp = true;
                handler.removeCallbacks(autoScrollRunnable);
                handler.postDelayed(autoScrollRunnable, 25);
            }
        } else if (isNearEdge(y, rv.getHeight())) {
            autoScrollUp = false;
            scrollSpeed = computeScrollSpeed(y, rv.getHeight());
            if (!autoScrollDown) {
                autoScrollDown = true;
                handler.removeCallbacks(autoScrollRunnable);
                handler.postDelayed(autoScrollRunnable, 25);
            }
        } else {
            if (autoScrollUp || autoScrollDown) {
                handler.removeCallbacks(autoScrollRunnable);
                autoScrollUp = false;
                autoScrollDown = false;
            }
        }
    }

    /**
     * Restores items start+1 through end with shouldSelect(i, false), then moves endPosition back
     * to startPosition.
     */
    private void selectDownward() {
        for (int i = startPosition + 1; i <= endPosition; i++) {
            adapter.setSelected(i, shouldSelect(i, false));
        }
        endPosition = startPosition;
    }

    /**
     * Restores items end through start-1 the same way, leaving the start item as toggled.
     */
    private void selectUpward() {
        for (int i = endPosition; i < startPosition; i++) {
            adapter.setSelected(i, shouldSelect(i, false));
        }
        endPosition = startPosition;
    }

    public interface OnDragListener {
        void onPrepareDrag();
        void onDragging();
        void onFinishDrag();
    }
}
