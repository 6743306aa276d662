/*
 * Shows a remote device's FileInfo entries as a grid and appends three empty footer cells once the
 * list holds any item. The list, diffing, click subject, owner view model and enabled flag come
 * from BaseConfigListAdapter. onCreateViewHolder builds a grid cell or a footer from the type
 * chosen by getItemViewType. onBindViewHolder gives each file cell its item, the device id,
 * whether the item's directory is a Windows root path for the stored OS type, the enabled flag and
 * the owner's selection state.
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
import com.milevo.toast.file.view.remote.filelist.viewholder.GridViewHolder;

public class RemoteFileGridAdapter extends BaseConfigListAdapter<FileInfo, RecyclerView.ViewHolder> {

    /**
     * Passed unchanged to every bound GridViewHolder.
     */
    private final String deviceId;
    /**
     * May be null; it is handed with each item's directory to DeviceTypeConfig.isWindowsRootPath
     * when a cell is bound.
     */
    @Nullable
    private final String osType;

    public RemoteFileGridAdapter(final RemoteFileViewModel owner, final String deviceId, @Nullable final String osType, boolean fileUpload) {
        super(new LocalFileItemCallback(), owner, fileUpload);
        this.deviceId = deviceId;
        this.osType = osType;
    }

    /**
     * Example: 10 items give 13 cells. 0 items give 0, so an empty list shows no footer at all.
     */
    @Override
    public int getItemCount() {
        // footer cells are appended after the items
        return super.getItemCount() == 0 ? 0 : super.getItemCount() + 3;
    }

    /**
     * With 10 items the count is 13, so positions 0 to 9 are files and 10 to 12 are footers.
     */
    @Override
    public int getItemViewType(int position) {
        // 1: file item, 2: footer
        return position < getItemCount() - 3 ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Footer positions lie past the end of the item list, so getItem must not be called for
        // them.
        if (holder.getItemViewType() == 2) {
            return;
        }
        final FileInfo item = getItem(position);
        final String path = item.getDirectory();
        // The selected argument is true only while the owner is in selection mode and this
        // position is selected, so a leftover selection is not drawn outside that mode.
        final boolean isWindowsRootPath = DeviceTypeConfig.isWindowsRootPath(osType, path);
        ((GridViewHolder) holder).bindData(item, deviceId, isWindowsRootPath, enabled, owner.isSelectable(), owner.isSelectable() && owner.isSelectedAt(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 gets a file cell wired to the shared clickSubject. Any other type gets a plain
        // footer holder with nothing to bind.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_grid_item, parent, false);
            return new GridViewHolder(view, clickSubject, parent);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_list_item, parent, false);
            return new SimpleViewHolder(view);
        }
    }
}
