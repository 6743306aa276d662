/*
 * Shows the top bar of selection mode with a title, a close button and a select-all toggle, and
 * forwards both button clicks to one OnTabListener. updateSelection keeps the toggle's selected
 * state in step with the selection. It also rewrites the title from the selected count unless
 * setTitle has locked the title. The remaining setters restyle the bar's icons, title color,
 * background and select-all enabled state.
 */
package com.milevo.toast.file.view.navigation.selectmode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.ViewUtils;

public class TopSelectModeBar extends RelativeLayout {
    private OnTabListener tabListener;
    private View background;
    private TextView titleView;
    private Button closeButton;
    private ToggleButton selectAllButton;
    /**
     * While true, updateSelection leaves the title text alone; only setTitle changes this flag.
     */
    private boolean lockingAutoChangeTitle = false;

    public interface OnTabListener {
        void onCloseSelectMode();
        void onToggleAllSelect();
    }

    public TopSelectModeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TopSelectModeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.top_select_mode_bar, this);

        background = findViewById(R.id.top_bar_bg);
        titleView = (TextView)findViewById(R.id.title_textview);

        closeButton = (Button) findViewById(R.id.close_button);
        // Clicks check for a listener at click time, so they are ignored until setOnTabListener is
        // called.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabListener != null) {
                    tabListener.onCloseSelectMode();
                }
            }
        });

        selectAllButton = (ToggleButton) findViewById(R.id.select_all_toggle_button);
        // The all-selected look uses the selected state rather than the toggle's checked state,
        // and updateSelection keeps it current.
        selectAllButton.setSelected(false);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabListener != null) {
                    tabListener.onToggleAllSelect();
                }
            }
        });
    }

    /**
     * Passing locking=true keeps this title through later selection updates; with false the next
     * updateSelection call replaces it with the count-based title.
     */
    public void setTitle(String title, boolean locking) {
        lockingAutoChangeTitle = locking;
        titleView.setText(title);
    }

    /**
     * The toggle state always updates; the title changes only when unlocked, e.g. a count of 3
     * formats select_mode_title with 3, and 0 uses select_mode_title_none.
     */
    public void updateSelection(int selectedItemCount, boolean allSelected) {
        selectAllButton.setSelected(allSelected);

        if (!lockingAutoChangeTitle) {
            String title;
            if (selectedItemCount == 0) {
                title = ViewUtils.getStringById(R.string.select_mode_title_none);
            } else {
                title = ViewUtils.getStringById(R.string.select_mode_title, selectedItemCount);
            }
            titleView.setText(title);
        }
    }

    public boolean getLockingAutoChangeTitle() {
        return this.lockingAutoChangeTitle;
    }

    public void setNavigationIcon(@DrawableRes int iconResId) {
        // Places the icon as the button's left drawable and clears the other three sides.
        closeButton.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
    }

    public void setOnTabListener(OnTabListener listener) {
        tabListener = listener;
    }

    public void setSelectAllEnabled(boolean enabled) {
        selectAllButton.setEnabled(enabled);
        // Uses the same 0.4 dimmed alpha as the bottom bar's disabled tabs.
        selectAllButton.setAlpha(enabled ? 1f : 0.4f);
    }

    public void setSelectAllIcon(@DrawableRes int iconResId) {
        selectAllButton.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
    }

    public void setTitleTextColor(@ColorInt int textColorResId) {
        // The argument goes straight to setTextColor, so it must be a color value, not a resource
        // id.
        titleView.setTextColor(textColorResId);
    }

    public void setTopBarColor(@ColorInt int barColor) {
        background.setBackgroundColor(barColor);
    }
}
