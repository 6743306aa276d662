/*
 * Binds live Realm download records to a RecyclerView whose header, item and footer holders come
 * from BaseRecyclerAdapter. Item rows show a record and wire its cancel and retry buttons to
 * OnTabListener. A section ends where the next record has a different message id. A bind with
 * payloads redraws only the progress of waiting or running records. The static getStatusText turns
 * status, network state and error code into display text using string arrays loaded once.
 */
package com.milevo.toast.file.view.updownload.download;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.util.RealmUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.network.error.ErrorCodeMapper;
import com.milevo.toast.file.network.error.ErrorMessageHelper;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.model.DeviceUploadDownloadRecord;
import com.milevo.toast.file.view.base.adapter.BaseRecyclerAdapter;
import com.milevo.toast.file.view.updownload.download.viewholder.FileViewHolder;
import com.milevo.toast.file.view.updownload.download.viewholder.GroupViewHolder;

import io.realm.RealmResults;

import java.util.List;

/**
 * 다운로드 내역 목록에 대한 Adapter 이다.
 */
public class DownloadListAdapter extends BaseRecyclerAdapter {

    /**
     * Loaded in the static initializer from AppApplication.appContext, which must therefore be set
     * before this class is first used.
     */
    private final static String[] statusMessages;
    private final static String[] failMessages;
    private final static String[] networkMessages;

    // static 변수초기화
    static {
        statusMessages = AppApplication.appContext.getResources()
                                                  .getStringArray(R.array.download_list_status_message);
        failMessages = AppApplication.appContext.getResources()
                                                .getStringArray(R.array.updownload_list_fail_message);
        networkMessages = AppApplication.appContext.getResources()
                                                .getStringArray(R.array.network_status_message);
    }

    /**
     * Can be null until setItems supplies the activity's query results.
     */
    private RealmResults<DeviceUploadDownloadRecord> items;
    private final OnTabListener tabListener;

    /**
     * Positions passed here are the ones given to onBindItemViewHolder; the activity checks them
     * against its list.
     */
    public interface OnTabListener {

        void onCancel(int position);

        void onRetry(int position);

    }

    /**
     * objects may be null, as the activity passes before onStart. getDataCount then reports
     * 0 until setItems.
     */
    DownloadListAdapter(RealmResults<DeviceUploadDownloadRecord> objects, OnTabListener listener) {
        items = objects;
        tabListener = listener;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // When no valid record is at this position, the holder is left as it was.
        final DeviceUploadDownloadRecord instance = RealmUtils.getValidAt(items, position);
        if (instance == null) {
            return;
        }

        FileViewHolder fileViewHolder = (FileViewHolder) holder;
        fileViewHolder.bind(instance);

        // The click listeners capture position at bind time, so a click reports the index the row
        // had when it was last bound.
        fileViewHolder.getDeleteButton()
                      .setOnClickListener((v) -> onCancelClicked(position, v));
        fileViewHolder.getRetryButton()
                      .setOnClickListener((v) -> onRetryClicked(position, v));
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // No payloads means a full bind.
        if (payloads == null || payloads.isEmpty()) {
            onBindItemViewHolder(holder, position);
        }
        else {
            DeviceUploadDownloadRecord instance = RealmUtils.getValidAt(items, position);
            if (instance == null) {
                return;
            }
            int status = instance.getStatus();
            // Only waiting and running rows take the fast path. Several progress notifications may
            // be merged into one bind, so the last payload, the newest value, wins: [0.2, 0.5]
            // shows 0.5.
            if (status == StatusConfig.STATUS.PROGRESS.ordinal() || status == StatusConfig.STATUS.WAIT
                    .ordinal()) {
                // The payload arrives as an Object; it is parsed through toString into a float.
                float progress = Float.valueOf(payloads.get(payloads.size() - 1)
                                                       .toString());
                FileViewHolder fileViewHolder = (FileViewHolder) holder;
                fileViewHolder.setProgress(progress);
            }
            else {
                // A record that finished or failed needs its full row redrawn, not just the bar.
                onBindItemViewHolder(holder, position);
            }
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
        // The header is bound from the record at its own position.
        DeviceUploadDownloadRecord instance = RealmUtils.getValidAt(items, position);
        if (instance != null) {
            groupViewHolder.bind(instance);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        // Footer view holder view
        return null;
    }

    @Override
    public FileViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {

        // File item view holder view
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.download_list_item, parent, false);

        return new FileViewHolder(view);
    }

    @Override
    public GroupViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {

        // Group header view holder view
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.download_list_header, parent, false);

        return new GroupViewHolder(view);
    }

    @Override
    public boolean isSectionEnd(int position) {
        // True only when both this and the next record are valid and their message ids differ. The
        // last row returns false because there is no next record.
        DeviceUploadDownloadRecord instance = RealmUtils.getValidAt(items, position);
        DeviceUploadDownloadRecord nextInstance = RealmUtils.getValidAt(items, position + 1);
        return (instance != null && nextInstance != null) && (!StringUtils.equalsNonNull(instance.getMessageId(),
                                                                                          nextInstance.getMessageId()));
    }

    @Override
    public int getDataCount() {
        // Reports 0 when the results are null or invalid, for example before setItems.
        return RealmUtils.isValidList(items) ? items.size() : 0;
    }

    // ***************************************************************************************
    // STATIC
    // ***************************************************************************************

    /**
     * 상태별 안내 메시지를 결정한다
     */
    public static String getStatusText(int status,
                                       int networkStatus,
                                       int statusCode,
                                       boolean isRemote) {
        // status must be a valid index into statusMessages.
        String statusString = statusMessages[status];
        // 네트워크 상태가 다운된 경우
        if (networkStatus != StatusConfig.NETWORK_STATUS.CONNECTED.ordinal()) {
            // Only waiting and running records show the network message, indexed by networkStatus;
            // other statuses keep their own text.
            if (status == StatusConfig.STATUS.WAIT.ordinal() || status == StatusConfig.STATUS.PROGRESS.ordinal()) {
                statusString = networkMessages[networkStatus];
            }
        }

        // 여기서 특별한 처리를 요구하는 에러를 구분한다.
        if (status == StatusConfig.STATUS.FAIL.ordinal()) {
            // A negative code is shown with an "r" prefix: -404 becomes "r404", and the error
            // category is looked up with 404.
            boolean isR = statusCode < 0;
            statusCode = Math.abs(statusCode);
            final String statusText = isR ? "r" + statusCode : String.valueOf(statusCode);
            // The category is an index into failMessages, chosen from the code and whether the
            // record is remote.
            int pos = ErrorMessageHelper.getErrorCategory(statusCode, isRemote);
            // Extended categories append the bracketed code, giving the status text, a space, the
            // category text and "[r404]"; other categories omit the code.
            statusString = ErrorCodeMapper.isExtendedCode(pos)
                    ? StringUtils.concat(statusMessages[status], " ", failMessages[pos], "[", statusText, "]")
                    : StringUtils.concat(statusMessages[status], " ", failMessages[pos]);
        }

        return statusString;
    }

    // ***************************************************************************************
    // LISTENER
    // ***************************************************************************************

    /**
     * 목록 데이터를 교체한다.
     */
    public void setItems(RealmResults<DeviceUploadDownloadRecord> objects) {
        // The whole list is refreshed, since the new results may differ in every row.
        items = objects;
        refreshAll();
    }

    public void updateProgress(int position, float progress) {
        // The list index is converted to an adapter position before notifying; the float travels
        // as the payload to the partial bind above.
        position = toAdapterPosition(position);
        notifyItemChanged(position, progress);
    }

    private void onCancelClicked(int position, View view) {
        // The listener is optional, so row clicks are ignored when none is set.
        if (tabListener != null) {
            tabListener.onCancel(position);
        }
    }

    private void onRetryClicked(int position, View view) {
        if (tabListener != null) {
            tabListener.onRetry(position);
        }
    }
}
