package com.milevo.toast.file.view.common.hashtag.setting;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

import com.milevo.toast.file.common.util.ViewUtils;

/**
 * Span which draws a Drawable and handles click events.
 */
public abstract class HashTagDrawableSpan extends ReplacementSpan {

    private final Rect drawRect = new Rect();
    private final Rect clickRect = new Rect();

    private final Drawable drawable;
    private final int verticalAlign;
    private final int clickWidth;

    private final Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();

    private int drawableHeight;
    private int drawableWidth;

    private Rect drawableBounds;

    /**
     * Construct a span using default (center) vertical alignment.
     * @param drawable Drawable to draw.
     */
    public HashTagDrawableSpan(final Drawable drawable) {
        // Alignment 1 is center in computeVerticalOffset.
        this(drawable, 1);
    }

    /**
     * Construct a span using given vertical alignment.
     * @param drawable Drawable to draw.
     * @param verticalAlign Vertical alignment for drawing (1: center, 2: bottom, otherwise baseline).
     */
    public HashTagDrawableSpan(final Drawable drawable, final int verticalAlign) {
        this.drawable = drawable;
        this.verticalAlign = verticalAlign;
        // Sizes come from the drawable's current bounds, so bounds must be set before construction
        // or width and height stay 0 until getSize measures again.
        measureDrawable();
        this.clickWidth = ViewUtils.dpToPx(28);
    }

    /**
     * Compute the vertical offset by the given vertical alignment.
     * @param fm Reference FontMetricsInt to get the vertical offset.
     * @return Computed vertical offset to translate draw rect.
     */
    private int computeVerticalOffset(Paint.FontMetricsInt fm) {

        switch (verticalAlign) {

            case 2: // bottom
                // Drawable bottom sits on the font descent.
                return fm.descent - drawableHeight;

            case 1: // center
                // Centers the drawable between ascent and descent. For ascent -20, descent 5 and
                // height 15: (25 - 15) / 2 - 20 = -15, so it spans -15..0 relative to the
                // baseline.
                return (fm.descent - fm.ascent - drawableHeight) / 2 + fm.ascent;

            default: // baseline
                // Drawable bottom sits on the baseline.
                return -drawableHeight;
        }

    }

    /** Return Drawable to be drawn. */
    public Drawable getDrawable() {
        return drawable;
    }

    /** Return last drawing position rect. */
    public Rect getDrawRect() {
        return drawRect;
    }

    /** Return clickable area rect. */
    public Rect getClickRect() {
        return clickRect;
    }

    /**
     * Handle touch events for corresponding span.
     * @param x Appropriate x position. see {@link android.text.method.MovementMethod}
     *          TextView.onTouchEvent().
     * @param y Appropriate y position. see {@link android.text.method.MovementMethod}
     *          TextView.onTouchEvent().
     */
    public abstract void onClick(final int x, final int y);

    @Override
    public void draw(
            final Canvas canvas, final CharSequence text,
            final int start, final int end, final float x,
            final int top, final int y, final int bottom, final Paint paint) {

        Drawable drawable = getDrawable();

        // Compute and save draw position.
        Rect clipBounds = drawable.getBounds();
        // The rect uses the line top, not the translated draw position, and is overwritten on
        // every draw.
        drawRect.set((int)x, top, (int)x + clipBounds.width(), top + clipBounds.height());
        // The clickable area is the rightmost clickWidth pixels. If the drawable is narrower than
        // 28dp, its left edge lies left of drawRect.left.
        clickRect.set(drawRect.right - clickWidth, drawRect.top,
                drawRect.right, drawRect.bottom);

        paint.getFontMetricsInt(fontMetrics);
        int verticalOffset = computeVerticalOffset(fontMetrics);
        int dy = y + verticalOffset;

        // Draw given drawable.
        canvas.translate(x, dy);
        this.drawable.draw(canvas);
        // Undoes the translation so later spans draw at their own positions.
        canvas.translate(-x, -dy);
    }

    /** Measures draw size of Drawable and saves it. */
    public void measureDrawable() {
        drawableBounds = drawable.getBounds();
        this.drawableWidth = drawableBounds.width();
        this.drawableHeight = drawableBounds.height();
    }

    @Override
    public int getSize(
            final Paint paint, final CharSequence text,
            final int start, final int end, final Paint.FontMetricsInt fm) {

        // Measures again so bound changes made after construction affect the reported width.
        measureDrawable();

        // A null fm means only the width is asked for; line metrics are left alone.
        if (fm == null) {
            return drawableWidth;
        }

        int verticalOffset = computeVerticalOffset(fm);
        int bottom = verticalOffset + drawableHeight;

        // Metrics are only enlarged, never shrunk, so the line grows to fit the drawable and the
        // text still fits too.
        if (verticalOffset < fm.ascent) {
            fm.ascent = verticalOffset;
        }

        if (verticalOffset < fm.top) {
            fm.top = verticalOffset;
        }

        if (bottom > fm.descent) {
            fm.descent = bottom;
        }

        if (bottom > fm.bottom) {
            fm.bottom = bottom;
        }

        return drawableWidth;
    }

}
