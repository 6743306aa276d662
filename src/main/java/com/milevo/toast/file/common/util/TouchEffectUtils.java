/*
 * Gives a view a pressed look by installing a touch listener that changes alpha or a colour filter
 * on press, then restores it on release or cancel. The listener returns false on every path, so
 * the touch is never consumed and the view's own click handling still runs. Installing it replaces
 * any earlier OnTouchListener on the view.
 */
package com.milevo.toast.file.common.util;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class TouchEffectUtils {

    public static void applyPressEffect(final View targetView) {
        // Passing -1 selects the colour-filter effect instead of alpha changes.
        applyPressEffect(targetView, -1);
    }
    /**
     * 눌렀을 때, alpha값 적용. alpha 값이 -1 이면 alpha 대신 컬러 필터 효과 적용
     * @param targetView : 눌렀을 때 alpha 값을 변경하려는 view
     * @param alpha : 0-255
     */
    public static void applyPressEffect(final View targetView, final int alpha) {
        targetView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent _event){

                // Disabled views get no effect, and the event passes through untouched.
                if(!v.isEnabled()) {
                    return false;
                }
                // Masking strips the pointer index, so multi-touch events compare against the
                // plain action codes.
                final int action = _event.getAction() & MotionEvent.ACTION_MASK;

                switch (action) {

                    case MotionEvent.ACTION_DOWN :
                        // An alpha of 0 or more fades text colours and drawables to that value. -1
                        // or below switches to the colour-filter path.
                        if (alpha > -1) {
                            // A Button is a TextView, so buttons take this branch. Only their text
                            // colours and compound drawables are faded, not the background.
                            if (targetView instanceof TextView) {
                                ((TextView) targetView).setTextColor(((TextView) targetView).getTextColors().withAlpha(alpha));
                                ((TextView) targetView).setHintTextColor(((TextView) targetView).getHintTextColors().withAlpha(alpha));
                                ((TextView) targetView).setLinkTextColor(((TextView) targetView).getLinkTextColors().withAlpha(alpha));

                                for (Drawable drawable : ((TextView) targetView).getCompoundDrawables()) {
                                    if (drawable != null) {
                                        drawable.setAlpha(alpha);
                                    }
                                }
                            } else if (targetView.getBackground() != null) {
                                // Other views with a background fade only the background. The
                                // ImageView branch is reached only when there is no background.
                                targetView.getBackground().setAlpha(alpha);
                            } else if (targetView instanceof ImageView) {
                                if (((ImageView) targetView).getDrawable() != null) {
                                    ((ImageView) targetView).getDrawable().setAlpha(alpha);
                                }
                            }
                        } else {
                            // Buttons must have a background here, because it is filtered without
                            // a null check.
                            if (targetView instanceof Button) {
                                targetView.getBackground().setColorFilter(0x33000000, PorterDuff.Mode.SRC_ATOP);
                                // A view alpha of 0.9 fades the whole view, including text, on top
                                // of the background filter.
                                targetView.setAlpha(0.9f);

                                for (Drawable drawable : ((Button) targetView).getCompoundDrawables()) {
                                    if (drawable != null) {
                                        drawable.setColorFilter(0x33000000, PorterDuff.Mode.SRC_ATOP);
                                        drawable.setAlpha(0xe5); // 90%
                                    }
                                }
                            } else if (targetView.getBackground() != null) {
                                targetView.getBackground().setColorFilter(0x33000000, PorterDuff.Mode.SRC_ATOP);
                                targetView.setAlpha(0.9f);
                            } else if (targetView instanceof ImageView) {
                                // An ImageView is filtered and faded only when it has an image.
                                if (((ImageView) targetView).getDrawable() != null) {
                                    ((ImageView) targetView).getDrawable().setColorFilter(0x33000000, PorterDuff.Mode.SRC_ATOP);
                                    targetView.setAlpha(0.9f);
                                }
                            }
                        }

                        // Forces a redraw so the drawable changes show at once.
                        targetView.invalidate();
                        break;

                    case MotionEvent.ACTION_UP :
                    case MotionEvent.ACTION_CANCEL :
                    case MotionEvent.ACTION_OUTSIDE :
                    // A secondary finger lifting also ends the effect, even while the first finger
                    // is still down.
                    case MotionEvent.ACTION_POINTER_UP :
                        if (alpha > -1) {
                            // Button is tested before TextView here, and the order matters because
                            // Button extends TextView. The TextView branch below also resets the
                            // background alpha, which the press branch never changed.
                            if (targetView instanceof Button) {
                                ((Button) targetView).setTextColor(((Button) targetView).getTextColors().withAlpha(255));
                                ((Button) targetView).setHintTextColor(((Button) targetView).getHintTextColors().withAlpha(255));
                                ((Button) targetView).setLinkTextColor(((Button) targetView).getLinkTextColors().withAlpha(255));

                                for (Drawable drawable : ((Button) targetView).getCompoundDrawables()) {
                                    if (drawable != null) {
                                        drawable.setAlpha(255);
                                    }
                                }
                            } else if (targetView instanceof TextView) {
                                ((TextView) targetView).setTextColor(((TextView) targetView).getTextColors().withAlpha(255));
                                ((TextView) targetView).setHintTextColor(((TextView) targetView).getHintTextColors().withAlpha(255));
                                ((TextView) targetView).setLinkTextColor(((TextView) targetView).getLinkTextColors().withAlpha(255));

                                if (((TextView) targetView).getBackground() != null) {
                                    ((TextView) targetView).getBackground().setAlpha(255);
                                }

                                for (Drawable drawable : ((TextView) targetView).getCompoundDrawables()) {
                                    if (drawable != null) {
                                        drawable.setAlpha(255);
                                    }
                                }

                            } else if (targetView.getBackground() != null) {
                                targetView.getBackground().setAlpha(255);

                            } else if (targetView instanceof ImageView) {
                                if (((ImageView) targetView).getDrawable() != null) {
                                    ((ImageView) targetView).getDrawable().setAlpha(255);
                                }
                            }
                        } else {
                            // The colour-filter path undoes the press by clearing filters and
                            // restoring alpha 1.0, or 255 on drawables. Buttons again need a
                            // non-null background.
                            if (targetView instanceof Button) {
                                targetView.getBackground().clearColorFilter();
                                targetView.setAlpha(1.0f);

                                for (Drawable drawable : ((Button) targetView).getCompoundDrawables()) {
                                    if (drawable != null) {
                                        drawable.clearColorFilter();
                                        drawable.setAlpha(255);
                                    }
                                }
                            } else if (targetView.getBackground() != null) {
                                targetView.getBackground().clearColorFilter();
                                targetView.setAlpha(1.0f);
                            } else if (targetView instanceof ImageView) {
                                if (((ImageView) targetView).getDrawable() != null) {
                                    ((ImageView) targetView).getDrawable().clearColorFilter();
                                    targetView.setAlpha(1.0f);
                                }
                            }
                        }

                        targetView.invalidate();

                        break;
                }

                return false;
            }
        });
    }
}
