/*
 * Lets the user choose between original and optimized image upload quality, stored in
 * AppPreferences. The screen always reflects the stored value: the chosen option's text uses
 * colorA and its check is visible, while the other option uses the default color and has its check
 * hidden. A click writes the new choice and then redraws both options.
 */
package com.milevo.toast.file.view.setting;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.OnClick;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;

public class MediaQualityActivity extends BaseAppCompatActivity {

    @BindView(R.id.media_quality_optimized_check)
    View mOptimizedCheck;

    @BindView(R.id.media_quality_optimized_text)
    TextView mOptimizedTextView;

    @BindView(R.id.media_quality_original_check)
    View mOriginalCheck;

    @BindView(R.id.media_quality_original_text)
    TextView mOriginalTextView;

    @BindColor(R.color.A)
    int colorA;

    @BindColor(R.color.c12)
    int defaultTextColor;

    private void init() {
        initToolbar();
        updateQualityViews();
    }

    /**
     * 원본, 최적화 각 Layout 갱신
     */
    private void updateQualityViews() {
        // The preference is read on every refresh, so the views follow the stored value rather
        // than any state held by the activity.
        if (AppPreferences.isImageOriginalUpload()) {
            mOriginalTextView.setTextColor(colorA);
            mOptimizedTextView.setTextColor(defaultTextColor);

            mOriginalCheck.setVisibility(View.VISIBLE);
            mOptimizedCheck.setVisibility(View.GONE);
        } else {
            mOriginalTextView.setTextColor(defaultTextColor);
            mOptimizedTextView.setTextColor(colorA);

            mOriginalCheck.setVisibility(View.GONE);
            mOptimizedCheck.setVisibility(View.VISIBLE);
        }
    }

    @OnClick
    public void clickQuality(View view) {
        // Only a view whose id is media_quality_original stores true; a click from any other view
        // bound here stores false, selecting optimized.
        AppPreferences.setImageOriginalUpload(view.getId() == R.id.media_quality_original);
        updateQualityViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When isAppLaunchValid returns true, onCreate stops before the layout is set and no views
        // are bound.
        if (isAppLaunchValid()) {
            return;
        }

        initLayout(R.layout.activity_media_quality);
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        getSupportActionBar().setHomeAsUpIndicator(getBackIconResId());
        setToolbarTitle(getString(R.string.title_media_quality));
    }
}
