/*
 * Feeds a RecyclerView whose position 0 is always a header for one device and whose positions 1 to
 * n map to storageSummaries 0 to n-1, so there are size()+1 rows even with no storages. The header
 * reads the adapter's mutable device and currentDevice fields at bind time, and the setters change
 * them and rebind only position 0. Header button clicks go to the OnButtonClickListener with
 * whatever device is held at the moment of the click.
 */
package com.milevo.toast.file.view.remote.device;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.remote.model.Device;
import com.milevo.toast.file.remote.model.filelist.StorageSummary;

import java.util.List;

/**
 * A device header (name, access state and its actions) followed by one row per storage.
 */
public class RemoteStorageSummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callbacks for the header buttons; disconnect and rename receive the device held when the
     * button is clicked, not necessarily the one shown when the row was bound.
     */
    public interface OnButtonClickListener {
        void onClickConnectBtn();

        void onClickDisconnectBtn(Device device);

        void onClickRenameBtn(Device device);
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_STORAGE = 1;

    /**
     * Stored by reference and must not be null, since getItemCount calls size() on it; changes to
     * the caller's list show only after the adapter is notified.
     */
    private final List<StorageSummary> storageSummaries;
    private final String osType;
    private final OnButtonClickListener listener;
    /**
     * Null means the device is not registered, which hides rename and disconnect in the header.
     */
    private Device device;
    /**
     * Only matters while device is null: it decides whether the connect button is shown.
     */
    private boolean currentDevice;

    public RemoteStorageSummaryAdapter(List<StorageSummary> storageSummaries, String osType, Device device,
                                       boolean currentDevice, OnButtonClickListener listener) {
        this.storageSummaries = storageSummaries;
        this.osType = osType;
        this.device = device;
        this.currentDevice = currentDevice;
        this.listener = listener;
    }

    public void setDevice(Device device) {
        this.device = device;
        // The header is the only row that reads device, so only position 0 is rebound.
        notifyItemChanged(0);
    }

    public void setCurrentDevice(boolean currentDevice) {
        this.currentDevice = currentDevice;
        notifyItemChanged(0);
    }

    /**
     * Edits the held Device in place; with no device the header is still rebound and keeps showing
     * the not-registered state.
     */
    public void updateDeviceInfo(String deviceName, boolean isAccessible) {
        if (device != null) {
            device.setDeviceName(deviceName);
            device.setIsAccessible(isAccessible);
        }
        notifyItemChanged(0);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with two storages, position 0 is the header and positions 1 and 2 are storage
        // rows.
        return position == 0 ? TYPE_HEADER : TYPE_STORAGE;
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, present even when there are no storages.
        return storageSummaries.size() + 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.remote_storage_summary_header, parent, false));
        }
        return new StorageViewHolder(inflater.inflate(R.layout.remote_storage_summary_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Storage rows are shifted by the header: position 3 binds storageSummaries.get(2).
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind();
        } else {
            ((StorageViewHolder) holder).bind(storageSummaries.get(position - 1));
        }
    }

    /**
     * Inner rather than static so the click lambdas and bind() read the adapter's current device
     * and currentDevice fields.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView nameTextView;
        final TextView stateTextView;
        final View connectButton;
        final View disconnectButton;
        final View renameButton;

        HeaderViewHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.text_device_name);
            stateTextView = itemView.findViewById(R.id.text_device_state);
            connectButton = itemView.findViewById(R.id.btn_connect);
            disconnectButton = itemView.findViewById(R.id.btn_disconnect);
            renameButton = itemView.findViewById(R.id.btn_rename);
            // Listeners are set once per holder and read device only when clicked, so setDevice
            // and recycling need no new listeners.
            connectButton.setOnClickListener(v -> listener.onClickConnectBtn());
            disconnectButton.setOnClickListener(v -> listener.onClickDisconnectBtn(device));
            renameButton.setOnClickListener(v -> listener.onClickRenameBtn(device));
        }

        /**
         * An unregistered current device can only be connected; a registered one can be renamed
         * or disconnected.
         */
        void bind() {
            boolean registered = device != null;
            nameTextView.setText(registered ? device.getDeviceName() : "");
            // Three states: not registered, registered and accessible, registered but not
            // accessible.
            stateTextView.setText(!registered ? R.string.remote_device_not_registered
                    : device.getIsAccessible() ? R.string.remote_device_accessible : R.string.remote_device_not_accessible);
            // Connect shows only for the current device while it is unregistered; an unregistered
            // other device gets no button at all.
            connectButton.setVisibility(!registered && currentDevice ? View.VISIBLE : View.GONE);
            disconnectButton.setVisibility(registered ? View.VISIBLE : View.GONE);
            renameButton.setVisibility(registered ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Static because a storage row needs nothing from the adapter beyond the summary passed to
     * bind.
     */
    private static class StorageViewHolder extends RecyclerView.ViewHolder {
        final TextView nameTextView;
        final TextView usageTextView;
        final ProgressBar usageProgressBar;

        StorageViewHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.text_storage_name);
            usageTextView = itemView.findViewById(R.id.text_storage_usage);
            usageProgressBar = itemView.findViewById(R.id.progress_storage_usage);
        }

        void bind(StorageSummary summary) {
            // A missing size counts as 0 bytes.
            long used = summary.getUsageSize() == null ? 0 : summary.getUsageSize();
            long total = summary.getTotalSize() == null ? 0 : summary.getTotalSize();
            nameTextView.setText(summary.getStorageName());
            usageTextView.setText(itemView.getContext().getString(R.string.remote_storage_usage,
                    StringUtils.formatFileSize(used), StringUtils.formatFileSize(total)));
            usageProgressBar.setMax(100);
            // The multiplication happens in long before the cast, so used * 100 does not overflow
            // int; example: used 750 of total 1000 gives 75. A total of 0 shows an empty bar
            // instead of dividing by zero.
            usageProgressBar.setProgress(total > 0 ? (int) (used * 100 / total) : 0);
        }
    }
}
