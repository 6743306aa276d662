/*
 * Fades a floating button layout in and out during vertical nested scrolls in a CoordinatorLayout,
 * according to where the in-page purchase button sits. Horizontal scrolls are not accepted and the
 * behavior declares no layout dependencies. On each accepted scroll it compares on-screen bounds
 * of the purchase button and toolbar, hiding the floating layout while that button stays visible
 * below the toolbar and showing it otherwise. The showing and hiding flags prevent repeated scroll
 * events from restarting an animation that is already running.
 */
package com.milevo.toast.file.view.main.tutorial.starting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.milevo.toast.file.R;

public class TutorialBottomFloatingButtonScrollBehavior extends AppBarLayout.ScrollingViewBehavior {
    /**
     * Set when a fade-in starts and cleared only when a fade-out starts.
     */
    private boolean showing = false;
    /**
     * Set when a fade-out starts; during that fade the view is still VISIBLE, so this flag blocks
     * a second start.
     */
    private boolean hiding = false;

    public TutorialBottomFloatingButtonScrollBehavior() {
        super();
    }

    public TutorialBottomFloatingButtonScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning false for other axes means this behavior receives no further callbacks for that
     * scroll.
     */
    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // 세로 스크롤만 감지하도록 함
        return axes == View.SCROLL_AXIS_VERTICAL;
    }

    /**
     * With no dependencies, the behavior is never notified of changes in other children.
     */
    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        return false;
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);

        // Looked up through the coordinator on every scroll; without this id nothing changes.
        View floatingButtonLayout = coordinatorLayout.findViewById(R.id.floating_button_layout);
        if(floatingButtonLayout == null) {
            return;
        }

        if (isPurchaseButtonBelowToolbar(coordinatorLayout)) {
            hideFloatingButton(floatingButtonLayout);
        } else {
            showFloatingButton(floatingButtonLayout);
        }
    }

    /**
     * With a toolbar bottom at 200 px and a visible button bottom at 600 px, 600 > 200 gives true,
     * which hides the floating layout.
     */
    private boolean isPurchaseButtonBelowToolbar(@NonNull CoordinatorLayout coordinatorLayout) {
        View scrollView = coordinatorLayout.findViewById(R.id.scrollview);
        View purchaseButton = scrollView.findViewById(R.id.purchase_button);
        View toolbar = coordinatorLayout.findViewById(R.id.toolbar);

        if(purchaseButton == null || toolbar == null) {
            return false;
        }

        Rect purchaseButtonBounds = new Rect();
        boolean isButtonInView = purchaseButton.getGlobalVisibleRect(purchaseButtonBounds);

        Rect toolbarBounds = new Rect();
        toolbar.getGlobalVisibleRect(toolbarBounds);

        return isButtonInView && (purchaseButtonBounds.bottom > toolbarBounds.bottom);
    }

    /**
     * Alpha is set to 0 before VISIBLE so the view fades in from transparent, and the listener is
     * cleared so this fade does not end by setting GONE.
     */
    private void showFloatingButton(View floatingButtonLayout) {
        if (floatingButtonLayout.getVisibility() != View.VISIBLE && !showing) {
            showing = true;
            hiding = false;
            floatingButtonLayout.setAlpha(0f);
            floatingButtonLayout.setVisibility(View.VISIBLE);
            floatingButtonLayout.animate()
                    .alpha(1f)
                    .setDuration(300)
                    .setListener(null);
        }
    }

    /**
     * Visibility becomes GONE only when the fade ends, and the check on hiding stops a restart
     * during the fade.
     */
    private void hideFloatingButton(View floatingButtonLayout) {
        if (floatingButtonLayout.getVisibility() != View.GONE && !hiding) {
            hiding = true;
            showing = false;
            floatingButtonLayout.animate()
                    .alpha(0f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            floatingButtonLayout.setVisibility(View.GONE);
                        }
                    });
        }
    }
}
