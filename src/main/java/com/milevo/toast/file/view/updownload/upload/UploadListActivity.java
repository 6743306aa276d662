/*
 * Shows every UploadRecord2 in Realm, newest first, and keeps the rows current from EventBus
 * upload events. The Realm and its live results exist only between onStart and onStop, and the
 * adapter reads them directly, treating a missing or invalid list as empty. Status events rebind
 * one row or the whole list, progress events update a single row's bar through a payload, and
 * count events set the summary text and which bottom bar items are shown and active. Row and
 * whole-list actions are posted to UploadManager, keyed by message id, directory and file name.
 */
package com.milevo.toast.file.view.updownload.upload;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.recyclerview.RecyclerViewHelper;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.common.util.RealmUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.event.UploadCountEvent;
import com.milevo.toast.file.updownload.event.UploadProgressEvent;
import com.milevo.toast.file.updownload.event.UploadStatusEvent;
import com.milevo.toast.file.updownload.model.UploadRecord2;
import com.milevo.toast.file.updownload.upload.UploadManager;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.navigation.selectmode.BottomSelectModeBar;
import com.milevo.toast.file.view.updownload.download.DownloadListAdapter;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The upload history: every upload record, newest first, with cancel and retry per row and
 * delete / retry / cancel for all in the bottom bar. Works like DownloadListActivity, on
 * UploadManager.
 */
public class UploadListActivity extends BaseAppCompatActivity {

    private RecyclerView recyclerView;
    private TextView totalStatusTextView;
    /**
     * Created with the activity but reads uploadList only when binding, so it shows nothing until
     * onStart assigns the results.
     */
    private final UploadAdapter listAdapter = new UploadAdapter();
    private RealmResults<UploadRecord2> uploadList;
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isAppLaunchValid()) {
            return;
        }
        // Reuses the download list layout, so the views looked up below come from it.
        initLayout(R.layout.activity_download_list);
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(getCloseIconResId());
        }
        setToolbarTitle(getString(R.string.upload_list_title));

        recyclerView = findViewById(R.id.recyclerview);
        totalStatusTextView = findViewById(R.id.total_status_textview);
        RecyclerViewHelper.setVerticalLinearLayoutManager(this, recyclerView);
        recyclerView.setAdapter(listAdapter);
        initErrorLayout(null);

        bottomSelectModeBar = findViewById(R.id.bottom_select_mode_bar);
        bottomSelectModeBar.inflateMenu(this, R.menu.bottom_download_list_menu, null);
        bottomSelectModeBar.setOnTabSelectedListener(this::onBottomMenuSelected);
        bottomSelectModeBar.animateVisibility(true, false);
        // Until the first UploadCountEvent arrives, item 1 is shown instead of item 0, and tabs 1
        // and 2 are inactive.
        bottomSelectModeBar.setItemVisible(0, false);
        bottomSelectModeBar.setItemVisible(1, true);
        bottomSelectModeBar.setTabActive(1, false);
        bottomSelectModeBar.setTabActive(2, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The live results belong to this Realm, which is closed again in onStop.
        realm = Realm.getDefaultInstance();
        // Sorted by timestamp descending, so position 0 is the newest record. Positions returned
        // by findItemPosition refer to this order.
        uploadList = realm.where(UploadRecord2.class).sort("timestamp", Sort.DESCENDING).findAll();
        listAdapter.notifyDataSetChanged();
        refreshListState();
        UploadManager.getInstance().refreshStatus();
    }

    @Override
    public void onStop() {
        // Cleared before the Realm closes, so any later bind or event sees no list instead of
        // results from a closed Realm, and getItemCount gives 0.
        uploadList = null;
        IoUtils.closeQuietly(realm);
        super.onStop();
    }

    private void refreshListState() {
        // An invalid or missing list counts as empty, which shows the empty message and hides the
        // bottom bar.
        boolean empty = !RealmUtils.isValidList(uploadList) || uploadList.isEmpty();
        setEmptyState(empty, R.string.empty_upload_list_message);
        ViewUtils.setVisible(bottomSelectModeBar, !empty);
    }

    private void onBottomMenuSelected(int itemId) {
        switch (itemId) {
            // Delete all and cancel all make the same UploadManager call and differ only in its
            // first flag.
            case R.id.whole_delete:
                UploadManager.getInstance().postCancelUploadAll(true, false);
                break;
            case R.id.whole_retry:
                UploadManager.getInstance().postRetryUploadAll();
                break;
            case R.id.whole_cancel:
                UploadManager.getInstance().postCancelUploadAll(false, false);
                break;
        }
    }

    /** Records are keyed as the upload events are: message id, directory and file name. */
    private int findItemPosition(String messageId, String directory, String fileName) {
        // A linear scan that returns the position of the first matching valid record, or -1 when
        // the list is unusable or nothing matches.
        if (!RealmUtils.isValidList(uploadList)) {
            return -1;
        }
        for (int i = 0; i < uploadList.size(); i++) {
            UploadRecord2 record = uploadList.get(i);
            if (RealmUtils.isValidObject(record) && StringUtils.equalsNonNull(record.getMessageId(), messageId)
                    && StringUtils.equalsNonNull(record.getDirectory(), directory)
                    && StringUtils.equalsNonNull(record.getFileName(), fileName)) {
                return i;
            }
        }
        return -1;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UploadStatusEvent event) {
        // A status for a file found in the list rebinds only its row. An event without a file
        // name, or for a record not in the list, rebinds everything and recomputes the empty
        // state.
        int position = event.fileName != null ? findItemPosition(event.messageId, event.directory, event.fileName) : -1;
        if (position != -1) {
            listAdapter.notifyItemChanged(position);
        } else {
            listAdapter.notifyDataSetChanged();
            refreshListState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UploadProgressEvent event) {
        int position = findItemPosition(event.messageId, event.directory, event.fileName);
        if (position != -1) {
            // The ratio travels as a payload, so only the progress bar is updated. Events for rows
            // not in the list are dropped.
            listAdapter.notifyItemChanged(position, event.ratio);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UploadCountEvent event) {
        boolean uploading = event.uploadingCount > 0;
        // The uploading count and the failed count are joined and rendered as HTML.
        String text = StringUtils.concat(
                getString(R.string.updownloading_status_notice, getString(R.string.upload), event.uploadingCount),
                getString(R.string.updownload_fail_status_notice, event.failDBCount));
        totalStatusTextView.setText(Html.fromHtml(text));
        // While anything uploads, item 0 replaces item 1 and tab 1 is inactive, and tab 2 is
        // active only when the event allows retry. For example, uploadingCount 0 with canRetry
        // true shows item 1 with tabs 1 and 2 active.
        bottomSelectModeBar.setItemVisible(0, uploading);
        bottomSelectModeBar.setItemVisible(1, !uploading);
        bottomSelectModeBar.setTabActive(1, !uploading);
        bottomSelectModeBar.setTabActive(2, event.canRetry);
    }

    private class UploadAdapter extends RecyclerView.Adapter<UploadViewHolder> {
        @NonNull
        @Override
        public UploadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new UploadViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.download_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull UploadViewHolder holder, int position, @NonNull java.util.List<Object> payloads) {
            // Only the last payload counts. A Float ratio of 0.375 sets progress to 37, since the
            // cast truncates, and any other payload, or none, falls back to a full bind.
            if (!payloads.isEmpty() && payloads.get(payloads.size() - 1) instanceof Float) {
                holder.progressBar.setProgress((int) ((Float) payloads.get(payloads.size() - 1) * 100));
            } else {
                onBindViewHolder(holder, position);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull UploadViewHolder holder, int position) {
            // Returns null for a position without a valid record, and nothing is bound then.
            UploadRecord2 record = RealmUtils.getValidAt(uploadList, position);
            if (record == null) {
                return;
            }
            // Status is stored as an enum ordinal, so it is compared with the ordinal of PROGRESS.
            // While in progress, the bar replaces the info text.
            boolean inProgress = record.getStatus() == StatusConfig.STATUS.PROGRESS.ordinal();
            holder.nameTextView.setText(record.getFileName());
            holder.infoTextView.setText(DownloadListAdapter.getStatusText(record.getStatus(),
                    record.getNetworkStatus(), record.getErrorCode(), record.isRemote()));
            holder.progressBar.setVisibility(inProgress ? View.VISIBLE : View.GONE);
            holder.progressBar.setProgress(record.getProgress());
            holder.infoTextView.setVisibility(inProgress ? View.GONE : View.VISIBLE);
            // INVISIBLE keeps the button's space in the row, unlike GONE.
            holder.retryButton.setVisibility(record.isRetryable() ? View.VISIBLE : View.INVISIBLE);
            holder.deleteButton.setVisibility(record.isActive() ? View.VISIBLE : View.INVISIBLE);
            // Listeners are set again on every bind so they capture this record. Cancel and retry
            // are posted with the same three keys the events use.
            holder.deleteButton.setOnClickListener(v -> UploadManager.getInstance()
                    .postCancelUpload(record.getMessageId(), record.getDirectory(), record.getFileName()));
            holder.retryButton.setOnClickListener(v -> UploadManager.getInstance()
                    .postRetryUpload(record.getMessageId(), record.getDirectory(), record.getFileName()));
        }

        @Override
        public int getItemCount() {
            // Zero whenever uploadList is null or invalid, such as before onStart or after onStop.
            return RealmUtils.isValidList(uploadList) ? uploadList.size() : 0;
        }
    }

    private static class UploadViewHolder extends RecyclerView.ViewHolder {
        final TextView nameTextView;
        final TextView infoTextView;
        final ImageView deleteButton;
        final ImageView retryButton;
        final ProgressBar progressBar;

        UploadViewHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.file_name_textview);
            infoTextView = itemView.findViewById(R.id.file_info_textview);
            deleteButton = itemView.findViewById(R.id.delete_button);
            retryButton = itemView.findViewById(R.id.retry_btn);
            progressBar = itemView.findViewById(R.id.progress_bar);
        }
    }
}
