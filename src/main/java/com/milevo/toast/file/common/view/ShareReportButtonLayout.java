/*
 * Inflates a one-button layout with an HTML label. Tapping it opens the report URL from the string
 * resources in the app's web view screen through ActivityNavigator.
 */
package com.milevo.toast.file.common.view;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;

public class ShareReportButtonLayout extends RelativeLayout {

    public ShareReportButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ShareReportButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void onReportClicked(View v) {
        openReportUrl();
    }

    private void openReportUrl() {
        // Needs an Activity: if the view's context is any other kind, such as a wrapper around
        // one, the tap does nothing.
        if (getContext() instanceof Activity) {
            Activity activity = ((Activity) getContext());
            String url = getContext().getString(R.string.share_report_url);
            ActivityNavigator.openWebView(activity, 0, url, false);
        }
    }

    private void initView() {
        inflate(getContext(), R.layout.share_report_button_layout, this);

        TextView reportTextView = findViewById(R.id.share_report_button);
        // Parsed as HTML so markup in the label string renders.
        reportTextView.setText(Html.fromHtml(getContext().getString(R.string.label_share_report)));

        reportTextView.setOnClickListener(this::onReportClicked);
    }
}
