/*
 * Shows a remote device's FileInfo entries as rows and adds one empty footer row after them when
 * the list is not empty. Item storage, diffing with LocalFileItemCallback, the click subject and
 * the owner view model come from BaseConfigListAdapter. getItemViewType marks the last position as
 * the footer, onCreateViewHolder inflates the matching layout, and onBindViewHolder passes
 * ListViewHolder the item with the device id, a Windows-root-path flag computed from the nullable
 * OS type, the enabled flag and the owner's selection state.
 */
package com.milevo.toast.file.view.remote.filelist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.recyclerview.SimpleViewHolder;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.view.base.adapter.BaseConfigListAdapter;
import com.milevo.toast.file.view.base.viewmodel.RemoteFileViewModel;
import com.milevo.toast.file.view.local.filelist.LocalFileItemCallback;
import com.milevo.toast.file.view.remote.device.DeviceTypeConfig;
import com.milevo.toast.file.view.remote.filelist.viewholder.ListViewHolder;

/**
 * Remote 파일 목록 화면 Adapter
 */
public class RemoteFileListAdapter extends BaseConfigListAdapter<FileInfo, RecyclerView.ViewHolder> {

    /**
     * Forwarded to every bound ListViewHolder.
     */
    private final String deviceId;
    /**
     * Nullable; it is combined with each item's directory to decide the Windows root path flag.
     */
    @Nullable
    private final String osType;

    public RemoteFileListAdapter(final RemoteFileViewModel owner, final String deviceId, @Nullable final String osType, boolean fileUpload) {
        super(new LocalFileItemCallback(), owner, fileUpload);
        this.deviceId = deviceId;
        this.osType = osType;
    }

    /**
     * Example: 10 items give 11 rows. 0 items give 0, so no footer appears on an empty list.
     */
    @Override
    public int getItemCount() {
        // one footer row is appended after the items
        return super.getItemCount() == 0 ? 0 : super.getItemCount() + 1;
    }

    /**
     * With 10 items the count is 11, so only position 10 is the footer and 0 to 9 are files.
     */
    @Override
    public int getItemViewType(int position) {
        // 1: file item, 2: footer
        return position == getItemCount() - 1 ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // The footer has no data, and its position is one past the last item, so getItem is
        // skipped for it.
        if (holder.getItemViewType() == 2) {
            return;
        }
        final FileInfo item = getItem(position);
        final String path = item.getDirectory();
        // Selected is reported only when the owner is selectable and the position is selected.
        // This keeps rows unmarked outside selection mode.
        final boolean isWindowsRootPath = DeviceTypeConfig.isWindowsRootPath(osType, path);
        ((ListViewHolder) holder).bindData(item, deviceId, isWindowsRootPath, enabled, owner.isSelectable(), owner.isSelectable() && owner.isSelectedAt(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 builds a file row bound to the shared clickSubject. Every other type builds the
        // footer row.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drive_gather_list_item, parent, false);
            return new ListViewHolder(view, clickSubject, parent);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_list_item, parent, false);
            return new SimpleViewHolder(view);
        }
    }
}
