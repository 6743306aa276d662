/*
 * Draws a ring chart: a track ring, a progress arc that covers ratio of the circle starting at the
 * top, an optional filled center disc, and a centered percentage label. The geometry is read from
 * layout attributes once, in the constructor. outerRect is fixed by radius and the top-left
 * padding, and innerRect is inset from it by strokeWidth. setRatio and setRatioAndColor change
 * what onDraw paints and then request a redraw, while setRingStyle changes the stroke and colors
 * without requesting one. All drawing shares one Paint, whose color is set before each shape.
 */
package com.milevo.toast.file.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.StringUtils;

public class DonutChart extends View {
    // 그리는 시작 각도
    private static final float START_ANGLE = -90;

    /**
     * Shared by the ring, arcs, circle and text. At text time its color is whatever the last arc
     * set, so the label takes the progress color when ringColorRes is set and ringColor otherwise.
     */
    private Paint paint;
    private RectF outerRect;
    private RectF innerRect;
    /**
     * Reused for every arc; drawArc resets it first.
     */
    private Path path = new Path();

    // 원의 반지름.
    private float radius;
    // 링의 두께
    private float strokeWidth;
    private final Rect textBounds = new Rect();

    // 그려질 결과 비율
    private float ratio = 0;

    // 결과를 나타내는 색 (progress)
    @ColorRes
    private int ringColorRes = View.NO_ID;
    // 링의 배경색
    @ColorInt
    private int ringColor;
    // 중심원의 색 (흰색이면 그리지 않음)
    @ColorInt
    private int centerColor;

    // text 출력 여부
    private boolean showText;

    public DonutChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize;
        // Attributes are read by position in R.styleable.DonutChart. Positions 3, 4 and 5 are
        // radius, stroke width and text size, defaulting to 20, 1 and 11 pixels; 0 is the track
        // color, 2 the label switch and 1 the center color.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DonutChart, 0, 0);
        try {
            radius = ta.getDimension(3, 20);
            strokeWidth = ta.getDimension(4, 1);
            textSize = ta.getDimension(5, 11);
            ringColor = ta.getColor(0, ContextCompat.getColor(context, R.color.c3));
            showText = ta.getBoolean(2, true);
            centerColor = ta.getColor(1, Color.WHITE);
        } finally {
            ta.recycle();
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        paint.setTextSize(textSize);

        // Example: radius 20, stroke 4 and no padding give outerRect (0,0,40,40) and innerRect
        // (4,4,36,36). Right and bottom padding are not used.
        outerRect = new RectF(getPaddingLeft(), getPaddingTop(), radius * 2 + getPaddingLeft(), radius * 2 + getPaddingTop());
        innerRect = new RectF(outerRect.left + strokeWidth, outerRect.top + strokeWidth, outerRect.right - strokeWidth, outerRect.bottom - strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn first so both rings paint over the disc.
        drawCenterCircle(canvas);
        paint.setColor(ringColor);
        drawArc(canvas, paint, START_ANGLE, 359.9f);
        if (ringColorRes != View.NO_ID) {
            paint.setColor(ContextCompat.getColor(getContext(), ringColorRes));
            // ratio is a fraction, so 0.25 sweeps about 90 degrees clockwise from twelve o'clock.
            // Without a progress color resource, no arc is drawn.
            drawArc(canvas, paint, START_ANGLE, 359.9f * ratio);
        }
        drawCenteredText(canvas, StringUtils.formatPercent(ratio), outerRect.centerX(), outerRect.centerY(), paint);
    }

    private void drawArc(Canvas canvas, Paint paint, float startAngle, float sweepAngle) {
        path.reset();
        // The outer arc runs forward, then the inner arc runs back from the end angle. With
        // forceMoveTo false the second arc joins the first by a line, and close() seals the band
        // so FILL paints a ring sector.
        path.arcTo(outerRect, startAngle, sweepAngle, false);
        path.arcTo(innerRect, startAngle + sweepAngle, -sweepAngle, false);
        path.close();

        canvas.drawPath(path, paint);
    }

    private void drawCenterCircle(Canvas canvas) {
        // White doubles as "no center", so a white disc is never drawn.
        if (centerColor == Color.WHITE) {
            return;
        }
        paint.setColor(centerColor);
        canvas.drawCircle(innerRect.centerX(), innerRect.centerY(), radius, paint);
    }

    public void drawCenteredText(Canvas canvas, String text, float centerX, float centerY, Paint paint) {
        if (!showText) return;

        // Offsetting by the bounds' exact center puts the middle of the glyph box on the point,
        // since drawText's y is the baseline.
        paint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, centerX - textBounds.exactCenterX(), centerY - textBounds.exactCenterY(), paint);
    }

    public void setRingStyle(float strokeWidth, @ColorRes int ringColorRes, @ColorInt int ringColor, @ColorInt int centerColor) {
        this.strokeWidth = strokeWidth;
        // Rebuilt from the unchanged outerRect. Nothing here requests a redraw, so the change
        // shows on the next draw.
        innerRect.set(outerRect.left + strokeWidth, outerRect.top + strokeWidth, outerRect.right - strokeWidth, outerRect.bottom - strokeWidth);
        this.ringColorRes = ringColorRes;
        this.ringColor = ringColor;
        this.centerColor = centerColor;
    }

    public void setRatioAndColor(float ratio, @ColorRes int ringColorRes) {
        this.ratio = ratio;
        // Passing View.NO_ID hides the progress arc.
        this.ringColorRes = ringColorRes;
        invalidate();
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        invalidate();
    }

}
