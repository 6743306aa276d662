package com.milevo.toast.file.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.ViewUtils;

/**
 * Centered 40dp spinner that rotates only while visible and can swallow touches.
 */
public class CommonLoadingBar extends FrameLayout implements View.OnTouchListener {
    private final View bar;
    private final Animation rotateAnimation;
    private boolean blocked;

    public CommonLoadingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // While blocked, touches are consumed here instead of falling through to the views behind.
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;

        if (blocked) {
            setOnTouchListener(this);
        } else {
            setOnTouchListener(null);
        }
    }

    /**
     * The rotation follows visibility: it starts when VISIBLE and is cleared otherwise.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            bar.startAnimation(rotateAnimation);
        } else {
            bar.clearAnimation();
        }
    }

    public CommonLoadingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        FrameLayout.LayoutParams params = new LayoutParams(ViewUtils.dpToPx(40), ViewUtils.dpToPx(40));
        params.gravity = Gravity.CENTER;

        bar = new View(context);
        bar.setBackgroundResource(R.drawable.com_icon_processbar00);

        addView(bar, params);
        setForegroundGravity(Gravity.CENTER);

        // One full turn about the view's own center every 1200 ms, at constant speed, repeated
        // forever.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(1200);

        // This must run after bar and rotateAnimation are assigned, because the override uses
        // both. It starts the spin if the view was inflated visible.
        setVisibility(getVisibility());
    }
}
