/*
 * Fills one row of the transfer list from a DeviceUploadDownloadRecord: the owner text, either a
 * status line or a progress bar, retry and delete buttons, and a thumbnail. A recycled view gets
 * bind on each reuse, so bind sets every visibility, color and progress mode from the record
 * rather than relying on what an earlier row left. Between binds, setProgress updates only the
 * bar. getDeleteButton and getRetryButton hand the two buttons to the owning code.
 */
package com.milevo.toast.file.view.updownload.download.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.common.util.TouchEffectUtils;
import com.milevo.toast.file.common.util.UnicodeNormalizer;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.model.DeviceUploadDownloadRecord;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.updownload.download.DownloadListAdapter;

public class FileViewHolder extends RecyclerView.ViewHolder {
    private final ImageView imageView;
    private final TextView nameTextView;
    private final TextView infoTextView;
    private final ImageView deleteButton;
    private final ImageView retryButton;
    private final ProgressBar progressBar;

    public FileViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.file_imageview);
        nameTextView = itemView.findViewById(R.id.file_name_textview);
        infoTextView = itemView.findViewById(R.id.file_info_textview);
        deleteButton = itemView.findViewById(R.id.delete_button);
        retryButton = itemView.findViewById(R.id.retry_btn);
        progressBar = itemView.findViewById(R.id.progress_bar);

        // The press effect is applied once here rather than in bind, because the same button views
        // are reused for every record this holder shows.
        TouchEffectUtils.applyPressEffect(deleteButton);
        TouchEffectUtils.applyPressEffect(retryButton);
    }

    public void bind(DeviceUploadDownloadRecord deviceUploadDownloadRecord) {
        boolean selected = deviceUploadDownloadRecord.isSelected();
        // The NFC form is used both for the label and as the thumbnail argument, so both see the
        // same composed characters.
        String nfcString = UnicodeNormalizer.normalizeToNfc(deviceUploadDownloadRecord.getOwner());

        nameTextView.setText(nfcString);
        infoTextView.setText(DownloadListAdapter.getStatusText(
            deviceUploadDownloadRecord.getStatus(),
            deviceUploadDownloadRecord.getMaxRetries(),
            deviceUploadDownloadRecord.getProgress(),
            deviceUploadDownloadRecord.isPaused()
        ));

        // The record's max-retries value is compared with the CONNECTED ordinal; any other value
        // hides the bar whatever the status is.
        boolean isNetworkNotExist = deviceUploadDownloadRecord.getMaxRetries()
            != StatusConfig.NETWORK_STATUS.CONNECTED.ordinal();
        // The stored int indexes the STATUS enum directly; a value outside its range throws
        // ArrayIndexOutOfBoundsException here.
        StatusConfig.STATUS status = StatusConfig.STATUS.values()[deviceUploadDownloadRecord.getStatus()];
        boolean isRunningState = (status == StatusConfig.STATUS.PROGRESS) || (status == StatusConfig.STATUS.COMPLETE_STAND_BY)
            || (status == StatusConfig.STATUS.COMPLETE_STAND_BY_FAIL);
        // A selected record whose priority equals the PROGRESS ordinal gets a bar even though its
        // own status is still WAIT.
        boolean isProgressDifferent = selected && (deviceUploadDownloadRecord.getPriority() == StatusConfig.STATUS.PROGRESS.ordinal())
            && (status == StatusConfig.STATUS.WAIT);
        // For example, connected and PROGRESS shows the bar; connected, WAIT and not selected
        // shows the status text. The bar and the text are never visible together.
        boolean isProgressBarVisible = !isNetworkNotExist && (isRunningState || isProgressDifferent);

        progressBar.setVisibility(isProgressBarVisible ? View.VISIBLE : View.GONE);
        infoTextView.setVisibility(isProgressBarVisible ? View.GONE : View.VISIBLE);

        boolean isFail = deviceUploadDownloadRecord.isFailed();
        boolean isCanceled = deviceUploadDownloadRecord.isCancelled();

        boolean isRetryVisible = deviceUploadDownloadRecord.isFailedNotSelected();
        // INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift
        // between records.
        retryButton.setVisibility(isRetryVisible ? View.VISIBLE : View.INVISIBLE);
        deleteButton.setVisibility(deviceUploadDownloadRecord.isInProgress() ? View.VISIBLE : View.INVISIBLE);

        ThumbnailConfig.createThumbnailWithType(imageView, ViewType.LIST, nfcString, deviceUploadDownloadRecord.getTitle())
            .setBorderEnabled(false)
            .load();

        // Failed records use link_remove for the status text; all others use c9.
        infoTextView.setTextColor(ContextCompat.getColor(AppApplication.appContext,
            isFail ? R.color.link_remove : R.color.c9));

        // A determinate bar is used only for PROGRESS; the selected-waiting case and both
        // COMPLETE_STAND_BY states get an indeterminate one.
        if (isProgressDifferent
            || (status == StatusConfig.STATUS.COMPLETE_STAND_BY)
            || (status == StatusConfig.STATUS.COMPLETE_STAND_BY_FAIL)) {
            progressBar.setIndeterminate(true);
        } else {
            progressBar.setIndeterminate(false);
        }
        // Reset for any non-PROGRESS status so a recycled bar does not keep an earlier row's
        // value; a PROGRESS row keeps its value until setProgress is called.
        if (status != StatusConfig.STATUS.PROGRESS) {
            setProgress(0f);
        }
    }

    public ImageView getDeleteButton() {
        return deleteButton;
    }

    public ImageView getRetryButton() {
        return retryButton;
    }

    /**
     * Takes a 0 to 1 fraction and scales by 100 with truncation: 0.375f becomes 37.
     */
    public void setProgress (float progress) {
        progressBar.setProgress((int) (progress * 100));
    }
}
