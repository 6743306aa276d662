/*
 * Circular progress view: a background circle plus, when activated, a clockwise arc from the top
 * sized by value/total. The paints are created with a fixed stroke width. The drawing rectangle is
 * built on the first draw that sees a nonzero width. setActivated switches the background between
 * a thin ring and a filled disc, and setProgress, setTotal, setValue and the color setters redraw.
 */
package com.milevo.toast.file.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.milevo.toast.file.common.util.ViewUtils;

public class RoundProgressBar extends View {

    private Paint progressBgPaint;
    private Paint progressPaint;

    /**
     * Null until the first draw with a width; inset by padding plus thickWidth on each side.
     */
    private RectF progressRect;
    private float thickWidth;
    private long total;
    private long value;

    public RoundProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RoundProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    // fixme: color, 두께 등 다른 소스에서 조정할 수 있는 방법.
    // custom atttribute를 만들거나 or default값 정하기
    private void initPaints() {
        thickWidth = ViewUtils.dpToPxFloat(2);

        total = 0;
        value = 0;

        progressBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressBgPaint.setStyle(Paint.Style.STROKE);
        progressBgPaint.setStrokeWidth(thickWidth);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(thickWidth);
    }

    private void updateProgressRect() {
        if (progressRect != null) {
            progressRect.left = getPaddingLeft() + thickWidth;
            // Example: width 100, no padding and thickWidth 2 give left 2 and right 98.
            progressRect.right = getWidth() - getPaddingRight() - thickWidth;
            progressRect.top = getPaddingTop() + thickWidth;
            progressRect.bottom = getHeight() - getPaddingBottom() - thickWidth;
        }
    }

    private float getDegree() {
        // A total of 0 draws no arc; a total of 200 with value 50 gives 90 degrees.
        return (total == 0) ? 0 : (360f * ((float) value / total));
    }

    public void setProgress(long total, long value) {
        this.total = total;
        this.value = value;
        invalidate();
    }

    @ColorInt
    public int getProgressBgColor() {
        return progressBgPaint.getColor();
    }

    @ColorInt
    public int getProgressColor() {
        return progressPaint.getColor();
    }

    public float getThickWidth() {
        return thickWidth;
    }

    public long getTotal() {
        return total;
    }

    public long getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Built on the first draw that has a width; afterwards only setThickWidth recomputes it.
        if (progressRect == null && getWidth() != 0) {
            progressRect = new RectF();
            updateProgressRect();
        }

        if (progressRect != null) {
            // fill
            canvas.drawCircle(progressRect.centerX(), progressRect.centerY(), Math.min(progressRect.width(), progressRect.height()) / 2f, progressBgPaint);

            // progress
            if (isActivated()) {
                // 270 is twelve o'clock, and the arc runs clockwise from there.
                canvas.drawArc(progressRect, 270f, getDegree(), false, progressPaint);
            }
        }
    }

    @Override
    public void setActivated(boolean activated) {
        // Inactive: a filled disc with a 10-pixel stroke that reaches 5 pixels beyond the radius.
        // Active: a thin ring under the arc.
        progressBgPaint.setStyle(activated ? Paint.Style.STROKE : Paint.Style.FILL_AND_STROKE);
        progressBgPaint.setStrokeWidth(activated ? thickWidth : 10);
        // The paint changes come first, so the redraw that super triggers on a state change uses
        // them.
        super.setActivated(activated);
    }

    public void setProgressBgColor(@ColorInt int color) {
        progressBgPaint.setColor(color);
        invalidate();
    }

    public void setProgressColor(@ColorInt int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setThickWidth(float thickWidth) {
        this.thickWidth = thickWidth;
        // Moves the rectangle's inset once the rectangle exists; before the first draw, the lazy
        // build picks up the new value.
        updateProgressRect();
    }

    public void setTotal(long total) {
        this.total = total;
        invalidate();
    }

    public void setValue(long value) {
        this.value = value;
        invalidate();
    }
}
