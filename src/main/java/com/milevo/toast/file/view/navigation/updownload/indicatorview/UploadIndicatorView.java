/*
 * Bottom-bar indicator for uploads. A progress bar and message text are inflated from the upload
 * layout, updated with completed-versus-total counts, and tapping opens the upload list.
 * setMessage replaces the text outright, while setProgress sets both the bar and a formatted HTML
 * message from the same two numbers.
 */
package com.milevo.toast.file.view.navigation.updownload.indicatorview;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.updownload.event.UpDownloadCountEvent;

public class UploadIndicatorView extends RelativeLayout implements IndicatorViewInterface {

    private ProgressBar mProgressBar;
    private TextView mTextView;

    public UploadIndicatorView(Context context) {
        this(context, null);
    }

    public UploadIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UploadIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RelativeLayout.inflate(context, R.layout.upload_indicator, this);
        setOnClickListener(this);
        mProgressBar = findViewById(R.id.progress_bar);
        mTextView = findViewById(R.id.message_textview);
    }

    @Override
    public void onClick(View view) {
        ActivityNavigator.openUploadList(getContext(), 0);
    }

    @Override
    public void setMessage(CharSequence message) {
        mTextView.setText(message);
    }

    /**
     * Progress comes from event.completeCount and max from the caller. setMax runs before
     * setProgress so the new value is checked against the new ceiling rather than the old one. For
     * example, 7 of 12 shows the bar at 7/12 and passes 7 and 12 into the HTML upload string.
     */
    @Override
    public void setProgress(String message, int max, UpDownloadCountEvent event) {
        int progress = event.completeCount;
        mProgressBar.setMax(max);
        mProgressBar.setProgress(progress);
        mTextView.setText(Html.fromHtml(getContext().getString(R.string.ing_message_upload_bottom_ui, progress, max)));
    }

}
