/*
 * Draws a four-slot PIN field as circles instead of text: filled dots for typed characters and
 * outlined dots for empty slots. A length filter caps input at four characters, and setText
 * invalidates so the dots follow each change. When the parent does not fix the size, measuring
 * sizes the view to fit four items and three gaps.
 */
package com.milevo.toast.file.view.setting.lockscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.TextPaint;
import android.text.method.MovementMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.milevo.toast.file.R;

public class PasswordEditText extends AppCompatEditText {

  private final int passwordLength = 4;
  private TextPaint filledPaint, hintPaint;
  private int itemSpacing, itemSize;

  public PasswordEditText(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // super.onDraw is not called, so the typed characters themselves are never drawn.
    canvas.save();
    drawDots(canvas);
    canvas.restore();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);

    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    if (widthMode != MeasureSpec.EXACTLY) {
      // Example: itemSize 40, itemSpacing 20 and no padding give 4·40 + 3·20 = 220 pixels.
      widthSize = Math.round((itemSize * 4 + itemSpacing * 3)
          + ViewCompat.getPaddingStart(this) + ViewCompat.getPaddingEnd(this));
    }

    if (heightMode != MeasureSpec.EXACTLY) {
      heightSize = Math.round(itemSize + getPaddingTop() + getPaddingBottom());
    }

    setMeasuredDimension(widthSize, heightSize);
  }

  @Override
  protected MovementMethod getDefaultMovementMethod() {
    // With no movement method, the field neither scrolls nor moves a cursor.
    return null;
  }

  private void drawDot(Canvas canvas, int index) {
    Paint paint = getPaintForIndex(index);

    float dX = getScrollX() + ViewCompat.getPaddingStart(this);
    float dY = getScrollY() + getPaddingTop();
    // Centre of slot index: with itemSize 40 and spacing 20, index 2 sits at 2·60 + 20 = 140 past
    // the padding. The radius is half the paint's text size, not half of itemSize.
    dX += index * (itemSize + itemSpacing) + itemSize / 2;
    dY += itemSize / 2;
    canvas.drawCircle(dX, dY, paint.getTextSize() / 2, paint);
  }

  @Override
  public void setText(CharSequence text, BufferType type) {
    invalidate();
    super.setText(text, type);
  }

  private void initAttributes() {
    itemSize = getResources().getDimensionPixelSize(R.dimen.password_item_size);
    itemSpacing = getResources().getDimensionPixelOffset(R.dimen.password_item_spacing);
    initPaints();
    setCursorVisible(false);
    setTextIsSelectable(false);
    setFilters(new InputFilter[]{ new InputFilter.LengthFilter(passwordLength) });
  }

  private void initPaints() {
    filledPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    filledPaint.setStyle(Paint.Style.FILL);
    filledPaint.setTextSize(getTextSize());
    filledPaint.setColor(ContextCompat.getColor(getContext(), R.color.A));

    int borderWidth = getResources()
        .getDimensionPixelSize(R.dimen.password_item_hint_border_width);

    hintPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    hintPaint.setStyle(Paint.Style.STROKE);
    // The smaller size puts the stroked ring's outer edge exactly at the filled dot's radius: with
    // text size T and border b, (T − b)/2 + b/2 = T/2.
    hintPaint.setTextSize(getTextSize() - borderWidth);
    hintPaint.setStrokeWidth(borderWidth);
    hintPaint.setColor(ContextCompat.getColor(getContext(), R.color.c5));
  }

  private Paint getPaintForIndex(int index) {
    CharSequence text = getText();
    // Slots at or past the text length are empty; with three characters typed, index 3 uses the
    // hint outline.
    if (text == null || index >= text.length()) {
      return hintPaint;
    }

    return filledPaint;
  }

  private void drawDots(Canvas canvas) {
    for (int i = 0; i < 4; i++) {
      drawDot(canvas, i);
    }
  }
}
