/*
 * Bottom-bar indicator for downloads. It inflates a progress bar and a message text into itself,
 * shows the completed count against a total, and opens the download list when tapped. Callers
 * update it through setMessage for plain text or setProgress for counts. The view holds only its
 * two child references and keeps no other state.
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

public class DownloadIndicatorView extends RelativeLayout implements IndicatorViewInterface {

    private ProgressBar mProgressBar;
    private TextView mTextView;

    public DownloadIndicatorView(Context context) {
        this(context, null);
    }

    public DownloadIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the upload_indicator layout, then puts the download drawable at the start of the
     * text. The children can only be looked up after inflating.
     */
    public DownloadIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RelativeLayout.inflate(context, R.layout.upload_indicator, this);
        setOnClickListener(this);
        mProgressBar = findViewById(R.id.progress_bar);
        mTextView = findViewById(R.id.message_textview);
        mTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.updown_btn_bg_down, 0, 0, 0);
    }

    @Override
    public void onClick(View view) {
        ActivityNavigator.openDownloadList(getContext(), 0);
    }

    @Override
    public void setMessage(CharSequence message) {
        mTextView.setText(message);
    }

    /**
     * Uses event.completeCount as the bar's progress and max as its ceiling. For example, 3 of 10
     * sets the bar to 3/10 and formats those same two numbers into the HTML download string.
     */
    @Override
    public void setProgress(String message, int max, UpDownloadCountEvent event) {
        int progress = event.completeCount;
        mProgressBar.setMax(max);
        mProgressBar.setProgress(progress);
        mTextView.setText(Html.fromHtml(getContext().getString(R.string.ing_message_download_bottom_ui, progress, max)));
    }
}
