/*
 * Shared contract that lets callers drive any indicator view with plain-text or count-based
 * updates, each view also acting as its own click listener.
 */
package com.milevo.toast.file.view.navigation.updownload.indicatorview;

import android.view.View;

import com.milevo.toast.file.updownload.event.UpDownloadCountEvent;

public interface IndicatorViewInterface extends View.OnClickListener {
    void setMessage(CharSequence message);
    void setProgress(String error, int ing, UpDownloadCountEvent event);
}
