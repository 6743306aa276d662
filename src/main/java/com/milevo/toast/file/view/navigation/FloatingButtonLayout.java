/*
 * A RelativeLayout that inflates its own floating button, applies a press effect to it and
 * forwards its clicks to an optional OnTabListener. Both constructors call initViews, so the child
 * views exist as soon as construction ends. It also exposes the button size dimension and lets
 * callers replace the button's background.
 */
package com.milevo.toast.file.view.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.TouchEffectUtils;

public class FloatingButtonLayout extends RelativeLayout {
    private TextView badgeTextView;
    private OnTabListener tabListener;
    private Button floatingButton;
    /**
     * Taken once from the floating_button_size dimension; the int cast truncates, so 56.75 px
     * becomes 56.
     */
    private int visibleHeight;

    public interface OnTabListener {
        void onClickFloatingButton();
    }

    public FloatingButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FloatingButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with this as root attaches the children here, so the findViewById calls below
        // find them.
        inflate(getContext(), R.layout.floating_button_layout, this);

        visibleHeight = (int) getResources().getDimension(R.dimen.floating_button_size);
        badgeTextView = findViewById(R.id.badge_textview);


        floatingButton = findViewById(R.id.floating_button);
        TouchEffectUtils.applyPressEffect(floatingButton);

        // The listener is read at click time, so setOnTabListener works before or after inflation,
        // and null makes clicks do nothing.
        floatingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tabListener != null) {
                    tabListener.onClickFloatingButton();
                }
            }
        });
    }

    /**
     * Returns the cached dimension, not a measured height.
     */
    public int getVisibleHeight() {
        return visibleHeight;
    }

    public void setFloatingButtonResource(@DrawableRes int resource){
        floatingButton.setBackgroundResource(resource);
    }

    public void setOnTabListener(OnTabListener listener) {
        this.tabListener = listener;
    }
}
