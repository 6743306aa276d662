/*
 * AppBarLayout behavior whose nested-scroll handling can be switched off. While scrollingEnabled
 * is false, both onStartNestedScroll overloads return false, so the app bar does not take part in
 * nested scrolls from content and keeps its current offset; setScrollingEnabled flips this at
 * runtime, and it starts enabled.
 */
package com.milevo.toast.file.common.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class ToggleableAppBarLayoutBehavior extends AppBarLayout.Behavior {
    private boolean scrollingEnabled = true;

    public ToggleableAppBarLayoutBehavior() {
    }

    /**
     * The Context and AttributeSet constructor is the form CoordinatorLayout uses when a behavior
     * is named in layout XML.
     */
    public ToggleableAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull AppBarLayout child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes) {
        // The && short-circuits, so while scrolling is disabled the superclass is not consulted at
        // all.
        return scrollingEnabled && super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        return scrollingEnabled && super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    public void setScrollingEnabled(boolean value) {
        scrollingEnabled = value;
    }
}
