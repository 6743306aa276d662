package com.milevo.toast.file.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import ui.styleable.StyleableIds;

import com.milevo.toast.file.R;

/**
 * Loading indicator driven by a frame-by-frame AnimationDrawable that runs only while visible.
 */
public class CommonLoadingBar2 extends FrameLayout {
    private final AnimationDrawable animationDrawable;

    public CommonLoadingBar2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            animationDrawable.start();
        } else {
            animationDrawable.stop();
        }
    }

    public CommonLoadingBar2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int id = R.drawable.common_loading2;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.loadingBarAttrs);
            // Reads index 0 of the set and falls back to common_loading2 when the
            // attribute is absent.
            id = a.getResourceId(0, R.drawable.common_loading2);
            a.recycle();
        }

        View view = new View(context);
        view.setBackgroundResource(id);

        // The chosen drawable must be an AnimationDrawable, or this cast throws.
        animationDrawable = (AnimationDrawable)view.getBackground();

        addView(view);
        setForegroundGravity(Gravity.CENTER);
        // Runs after animationDrawable is assigned and starts or stops it to match the inflated
        // visibility.
        setVisibility(getVisibility());
    }
}
