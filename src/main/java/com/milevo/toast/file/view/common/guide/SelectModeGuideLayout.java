/*
 * Shows the select-mode guide overlay until the user closes it. Visibility is read from
 * AppPreferences when the view is built. The close button hides the view and stores false in that
 * preference, so instances built later start hidden.
 */
package com.milevo.toast.file.view.common.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.common.rxjava.RxViews;

public class SelectModeGuideLayout extends FrameLayout {
    public SelectModeGuideLayout(@NonNull Context context,
                                 @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectModeGuideLayout(@NonNull Context context,
                                 @Nullable AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View rootView = inflate(getContext(), R.layout.layout_guide_select_mode, this);
        View closeButton = rootView.findViewById(R.id.close_button);

        // The preference is read only once, at construction, so a later change does not update a
        // view that already exists.
        setVisibility(AppPreferences.isShowSelectModeGuide() ? VISIBLE : GONE);

        RxViews.fastClicks(closeButton).subscribe(this::onCloseClicked);
    }

    private void onCloseClicked(View it) throws Exception {
        hideGuide(true);
    }

    /**
     * With hideAll false only this instance is hidden; with true the preference is also cleared,
     * so new instances start hidden.
     */
    public void hideGuide(boolean hideAll) {
        setVisibility(GONE);
        if (hideAll) {
            AppPreferences.setShowSelectModeGuide(false);
        }
    }
}
