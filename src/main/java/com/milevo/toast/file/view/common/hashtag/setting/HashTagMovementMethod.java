package com.milevo.toast.file.view.common.hashtag.setting;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Singleton class to cooperate managing TextView's touch events.
 */
public class HashTagMovementMethod extends LinkMovementMethod {

    /**
     * Created lazily on the first call and then shared by every TextView given it.
     */
    private static HashTagMovementMethod instance;

    /** Return singleton instance. */
    public static HashTagMovementMethod getSharedInstance() {

        if (instance == null) {
            instance = new HashTagMovementMethod();
        }

        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        int action = event.getAction();

        final int targetPointerCount = 1;

        int pointerCount = event.getPointerCount();

        // Handling it only on ACTION_UP or ACTION_DOWN, and with only one pointer.
        if (pointerCount == targetPointerCount
                && (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_DOWN)) {

            // Getting touched x, y and translating it.
            int x = (int)event.getX();
            int y = (int)event.getY();

            // Turns view coordinates into layout coordinates by removing padding and adding
            // scroll.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();

            int lineStart = 0;
            int lineEnd = layout.getLineCount() - 1;

            int minOffset = layout.getLineTop(lineStart);
            int maxOffset = layout.getLineBottom(lineEnd);

            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Find mapped spanned item which is corresponding to touch any sub items.
            HashTagDrawableSpan[] link = new HashTagDrawableSpan[0];

            // Compares the translated touch y against the text's top and bottom.
            // Outside that range link stays empty and no onClick fires.
            if (y >= minOffset && y < maxOffset) {
                link = buffer.getSpans(off, off, HashTagDrawableSpan.class);
            }

            // If there is a link on ACTION_UP, call its onClick() method.
            if (action == MotionEvent.ACTION_UP) {

                // Only the first span found at the offset is clicked. It gets layout coordinates,
                // which can be compared with getClickRect().
                if (link.length != 0) {
                    HashTagDrawableSpan hashTagSpan = link[0];
                    hashTagSpan.onClick(x, y);
                }
            }

        }

        // Always delegates, so ClickableSpans and selection are still handled by
        // LinkMovementMethod.
        return super.onTouchEvent(widget, buffer, event);
    }

    @Override
    public boolean canSelectArbitrarily() {
        return true;
    }

    @Override
    public boolean onKeyUp(TextView widget, Spannable buffer, int keyCode, KeyEvent event) {
        // Key-up is always reported as unhandled.
        return false;
    }

}
