/*
 * Shows DownloadItem entries as rows with a file name, progress bar, cancel button and retry
 * button, reading each item's state on every bind. The caller owns the list: updateItems swaps in
 * a new one, while refreshItem and refreshAll only rebind after items changed in place. Button
 * taps report the row position to OnTabListener.
 */
package com.milevo.toast.file.view.updownload.remoteupload;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.updownload.model.DownloadItem;

import java.util.List;

/**
 * Uploads requested to another device: file name, progress, and cancel for the ones still
 * active.
 */
public class RemoteUploadListAdapter extends RecyclerView.Adapter<RemoteUploadListAdapter.ItemViewHolder> {

    public interface OnTabListener {
        void onCancel(int position);

        void onRetry(int position);
    }

    /**
     * May be null, which counts as an empty list.
     */
    private List<DownloadItem> items;
    private final OnTabListener listener;

    public RemoteUploadListAdapter(List<DownloadItem> items, OnTabListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void updateItems(List<DownloadItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    public void refreshAll() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.remote_upload_list_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        DownloadItem item = items.get(position);
        if (!item.isValid()) {
            return;
        }
        holder.nameView.setText(item.getFileName());
        holder.progressBar.setProgress(item.getProgress());
        // A finished item (complete, cancelled or failed) hides progress and cancel, and retry
        // shows only for failures. For example, a failed item shows retry alone, while an active
        // one shows progress and cancel.
        boolean done = item.isComplete() || item.isCancelled() || item.isFailed();
        holder.progressBar.setVisibility(done ? View.GONE : View.VISIBLE);
        holder.cancelButton.setVisibility(done ? View.GONE : View.VISIBLE);
        holder.retryButton.setVisibility(item.isFailed() ? View.VISIBLE : View.GONE);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final ProgressBar progressBar;
        final ImageView cancelButton;
        final ImageView retryButton;

        ItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.file_name);
            progressBar = itemView.findViewById(R.id.progress_bar);
            cancelButton = itemView.findViewById(R.id.cancel_button);
            retryButton = itemView.findViewById(R.id.retry_button);
            // The position is read at click time, so it follows moves. It is NO_POSITION (-1) if
            // the row has no adapter position at that moment.
            cancelButton.setOnClickListener(v -> listener.onCancel(getAdapterPosition()));
            retryButton.setOnClickListener(v -> listener.onRetry(getAdapterPosition()));
        }
    }
}
