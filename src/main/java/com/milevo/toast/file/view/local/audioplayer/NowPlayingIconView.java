/*
 * An animated now-playing indicator: it inflates a layout and drives the AnimationDrawable used as
 * the background of its animation view. setAnimation starts or stops the animation. It also stops
 * when the view becomes GONE or is detached from the window, and it never restarts by itself, so
 * callers must call setAnimation(true) again. If no such drawable is found, every method does
 * nothing.
 */
package com.milevo.toast.file.view.local.audioplayer;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.milevo.toast.file.R;
import com.pridalio.android.toastappbase.log.BaseLog;

public class NowPlayingIconView extends FrameLayout {
    private AnimationDrawable animationDrawable;

    public NowPlayingIconView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NowPlayingIconView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_thumbnail_playing_icon, this);

        try {
            final View icon = findViewById(R.id.animation);
            // A missing view or a background that is not an AnimationDrawable throws; the error is
            // caught and logged, leaving animationDrawable null.
            animationDrawable = (AnimationDrawable)icon.getBackground();
        } catch (Exception e) {
            BaseLog.d(e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (animationDrawable != null) {
            // Stops the animation so a detached view does not keep it running.
            animationDrawable.stop();
        }
    }

    public void setAnimation(boolean isPlaying) {
        if (animationDrawable == null) {
            return;
        }

        if (isPlaying) {
            animationDrawable.start();
        } else {
            animationDrawable.stop();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (animationDrawable == null) {
            return;
        }

        // Only GONE stops the animation; INVISIBLE leaves it running.
        if (visibility == GONE) {
            animationDrawable.stop();
        }
    }
}
