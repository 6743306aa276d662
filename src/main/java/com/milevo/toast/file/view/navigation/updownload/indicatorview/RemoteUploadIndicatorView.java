/*
 * Bottom-bar indicator for uploads to a remote device. It shows an HTML message with a path name
 * and completed-versus-total counts, plus a loading bar that is visible only while any files are
 * counted at all. Tapping it opens the remote upload list. It has no progress bar, so setProgress
 * only toggles the loading bar and rewrites the text.
 */
package com.milevo.toast.file.view.navigation.updownload.indicatorview;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.common.view.CommonLoadingBar2;
import com.milevo.toast.file.updownload.event.RemoteDeviceUploadCountEvent;
import com.milevo.toast.file.updownload.event.UpDownloadCountEvent;

public class RemoteUploadIndicatorView extends RelativeLayout implements IndicatorViewInterface {

    private TextView mTextView;
    private CommonLoadingBar2 mLoadingBar;

    public RemoteUploadIndicatorView(Context context) {
        this(context, null);
    }

    public RemoteUploadIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Registers itself as the click listener so a tap anywhere on the view opens the list. The
     * text and loading bar come from the inflated remote layout.
     */
    public RemoteUploadIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RelativeLayout.inflate(context, R.layout.remote_upload_indicator, this);
        setOnClickListener(this);
        mTextView = findViewById(R.id.message_textview);
        mLoadingBar = findViewById(R.id.loading_bar);
    }

    @Override
    public void onClick(View view) {
        ActivityNavigator.openRemoteUploadList(getContext(), 0);
    }

    @Override
    public void setMessage(CharSequence message) {
        mTextView.setText(message);
    }

    /**
     * Expects the event to be a RemoteDeviceUploadCountEvent, because uploadingCount exists only
     * there. Any other subtype makes the cast throw ClassCastException.
     */
    @Override
    public void setProgress(String pathSimpleName, int total, UpDownloadCountEvent event) {
        // Sums every counted state. With fail 1, cancel 0, uploading 2 and complete 3, remaining
        // is 3 and the trigger count is 6, so the bar shows. The bar is hidden only when all four
        // counts are 0.
        int remainingCount = event.failCount + event.cancelCount + ((RemoteDeviceUploadCountEvent) event).uploadingCount;
        int triggerFileCount = remainingCount + event.completeCount;
        mLoadingBar.setVisibility((triggerFileCount == 0) ? GONE : VISIBLE);

        // The text uses completeCount and the caller's total, not the computed trigger count.
        mTextView.setText(Html.fromHtml(getContext().getString(R.string.ing_message_remote_upload_bottom_ui, pathSimpleName, event.completeCount, total)));
    }
}
