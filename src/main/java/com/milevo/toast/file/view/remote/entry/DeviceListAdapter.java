/*
 * Feeds a RecyclerView with the device list followed by three fixed rows: a Windows guide
 * placeholder, a mobile guide placeholder and an add-device row. setDevices replaces the list and
 * putDeviceSummary stores a usage summary by device id; both redraw every row, and
 * onBindViewHolder looks up each device's summary at bind time. Both view holders publish taps
 * into the inherited itemEventSubject as (adapter position, data) pairs. The hosting fragment maps
 * that position back to a row type through getItemViewType. Device and placeholder rows share one
 * layout and holder class, so each bind method must reset every view the other one changes.
 */
package com.milevo.toast.file.view.remote.entry;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.view.RoundProgressBar;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.remote.model.Device;
import com.milevo.toast.file.remote.model.filelist.DeviceSummaryResponse;
import com.milevo.toast.file.view.remote.device.DeviceTypeConfig;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceListAdapter extends RxRecyclerViewAdapter {
    /**
     * Row type ids that onCreateViewHolder and onBindViewHolder switch on; the fragment also
     * compares them with getItemViewType results to route taps, so they must stay distinct.
     */
    static final int VIEW_TYPE_PLACEHOLDER_WINDOWS = 100000;
    static final int VIEW_TYPE_PLACEHOLDER_MOBILE = 100001;
    static final int VIEW_TYPE_DEVICE = 100002;
    static final int VIEW_TYPE_ADD_DEVICE = 100003;

    private List<Device> devices = new ArrayList<>();
    /**
     * Summaries keyed by device id survive setDevices, so a device that stays in or returns to the
     * list keeps its last known usage.
     */
    private final Map<String, DeviceSummaryResponse> deviceSummaries = new HashMap<>();

    // Devices, followed by the Windows guide, the mobile guide and the add-device item
    @Override
    public int getItemCount() {
        return this.devices.size() + 3;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        int itemCount = getItemCount();
        // Devices come first, then the three fixed rows counted back from the end; with 2 devices
        // the count is 5, so positions 0 and 1 are devices, 2 is Windows, 3 is mobile and 4 is
        // add-device.
        if (position < this.devices.size()) {
            type = VIEW_TYPE_DEVICE;
        } else if (position == (itemCount - 1)) {
            type = VIEW_TYPE_ADD_DEVICE;
        } else if (position == (itemCount - 2)) {
            type = VIEW_TYPE_PLACEHOLDER_MOBILE;
        } else {
            // Only itemCount - 3 reaches here, because every lower position is already a device
            // row.
            type = VIEW_TYPE_PLACEHOLDER_WINDOWS;
        }
        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int type = viewHolder.getItemViewType();
        switch (type) {
            case VIEW_TYPE_DEVICE:
                DeviceViewHolder holder = (DeviceViewHolder)viewHolder;
                // A position outside the device list skips binding, and the holder keeps whatever
                // it showed before.
                if ((position >= 0) && (position < this.devices.size())) {
                    Device device = this.devices.get(position);
                    // The summary is null until putDeviceSummary has stored one for this id, and
                    // bindUsage then shows dashes.
                    DeviceSummaryResponse summaryResponse = this.deviceSummaries.get(device.getDeviceId());
                    holder.bindDevice(device, summaryResponse);
                }
                break;
            case VIEW_TYPE_ADD_DEVICE:
                AddDeviceViewHolder addDeviceViewHolder = (AddDeviceViewHolder)viewHolder;
                addDeviceViewHolder.bindState();
                break;
            case VIEW_TYPE_PLACEHOLDER_WINDOWS:
            case VIEW_TYPE_PLACEHOLDER_MOBILE:
                DeviceViewHolder deviceViewHolder = (DeviceViewHolder)viewHolder;
                DeviceTypeConfig.Type deviceType = viewHolder.getItemViewType() == VIEW_TYPE_PLACEHOLDER_WINDOWS ? DeviceTypeConfig.Type.WINDOWS : DeviceTypeConfig.Type.MOBILE_ETC;
                deviceViewHolder.bindPlaceholder(deviceType);
                break;
            default:
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_DEVICE:
            case VIEW_TYPE_PLACEHOLDER_WINDOWS:
            case VIEW_TYPE_PLACEHOLDER_MOBILE:
                // All three types share one layout; whether it shows a device or a guide is
                // decided later, in onBindViewHolder.
                View deviceListItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.remote_device_item, parent, false);
                // Click subscriptions are made once here, when the holder is created, not on every
                // bind.
                return new DeviceViewHolder(deviceListItemView, this.itemEventSubject, parent);
            case VIEW_TYPE_ADD_DEVICE:
                View addDeviceListItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.remote_add_device_item, parent, false);
                return new AddDeviceViewHolder(addDeviceListItemView, this.itemEventSubject, parent);
            default:
                // getItemViewType only produces the four handled types, so reaching this means a
                // caller passed an unknown type.
                throw new RuntimeException("Illegal view type. [" + viewType + "]");
        }
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list are
     * not seen until the next call.
     */
    public void setDevices(List<Device> devices) {
        this.devices.clear();
        this.devices.addAll(devices);
        notifyDataSetChanged();
    }

    public void putDeviceSummary(String deviceId, DeviceSummaryResponse summaryResponse) {
        // A second summary for the same id replaces the first; the full redraw makes every visible
        // device row look it up again.
        this.deviceSummaries.put(deviceId, summaryResponse);
        notifyDataSetChanged();
    }

    private static class DeviceViewHolder extends RecyclerView.ViewHolder {

        /**
         * Static, so the colour is resolved once from the application context when the class
         * initialises, which requires AppApplication.appContext to be set by then.
         */
        private static final int backgroundColor = ContextCompat.getColor(AppApplication.appContext, R.color.c2);
        private final RoundProgressBar progressBar;
        private final ImageView iconView;
        private final TextView nameView;
        private final TextView emptyMessageView;
        private final TextView infoView;
        private final TextView usageView;

        public DeviceViewHolder(View itemView, PublishSubject<Pair<Integer, Object>> itemEventSubject, ViewGroup parent) {
            super(itemView);
            progressBar = (RoundProgressBar) itemView.findViewById(R.id.usage_progress_view);
            iconView = (ImageView) itemView.findViewById(R.id.device_imageview);
            nameView = (TextView) itemView.findViewById(R.id.device_name_textview);
            emptyMessageView = (TextView) itemView.findViewById(R.id.empty_device_message_textview);
            infoView = (TextView) itemView.findViewById(R.id.device_info_textview);
            usageView = (TextView) itemView.findViewById(R.id.device_usage_textview);

            bindClickListener(itemEventSubject, parent);
        }

        public void bindDevice(Device device, DeviceSummaryResponse summaryResponse) {
            this.progressBar.setProgressBgColor(backgroundColor);
            // onItemTapped publishes this tag, and the fragment only accepts it as a Device for
            // device rows.
            this.itemView.setTag(device);
            // Restores the selector that bindPlaceholder replaces with a plain colour, since a
            // recycled holder can move between the two kinds of row.
            this.itemView.setBackgroundResource(R.drawable.default_list_selector);
            this.iconView.setImageResource(DeviceTypeConfig.getTypeByOsType(device.getOsType()).getIconRes());
            this.nameView.setText(device.getDeviceName());
            this.infoView.setText(DeviceTypeConfig.getTypeByOsType(device.getOsType()).getDisplayNameRes());
            // Reverses the visibility set by bindPlaceholder: device rows show info and usage, and
            // hide the guide message.
            this.emptyMessageView.setVisibility(View.GONE);
            this.infoView.setVisibility(View.VISIBLE);
            this.usageView.setVisibility(View.VISIBLE);
            bindUsage(DeviceTypeConfig.getCategoryByOsType(device.getOsType()), device.getIsConnected(), summaryResponse);
        }

        public void bindPlaceholder(DeviceTypeConfig.Type deviceType) {
            this.progressBar.setProgressBgColor(backgroundColor);
            // -1 as an ARGB colour int is 0xFFFFFFFF, opaque white.
            this.itemView.setBackgroundColor(-1);
            // Placeholders always look inactive; bindUsage sets these states again when the holder
            // is reused for a device.
            this.progressBar.setActivated(false);
            this.iconView.setActivated(false);
            this.iconView.setImageResource(deviceType.getIconRes());
            this.nameView.setEnabled(false);
            this.emptyMessageView.setVisibility(View.VISIBLE);
            this.infoView.setVisibility(View.GONE);
            this.usageView.setVisibility(View.GONE);

            this.nameView.setText(deviceType.getDisplayNameRes());
            int guideRes = deviceType.getGuideRes();
            // A non-positive guide resource leaves the message text as it was.
            if (guideRes > 0) {
                this.emptyMessageView.setText(guideRes);
            }
        }

        /**
         * The connection flag drives the activated and enabled state of every part of the row. An
         * offline device shows only the offline label and leaves the progress bar's values
         * untouched. A connected device gets a category colour and a used/total text. For example,
         * a mobile device reads the AOS_MEMORY storage, and a summary with used size u and total
         * size t gives the mobile format with the formatted u and t and setProgress(t, u).
         */
        void bindUsage(DeviceTypeConfig.DeviceCategory type, boolean isConnected, DeviceSummaryResponse summaryResponse) {
            this.iconView.setActivated(isConnected);
            this.nameView.setActivated(isConnected);
            this.nameView.setEnabled(isConnected);
            this.infoView.setEnabled(isConnected);
            this.progressBar.setActivated(isConnected);
            this.usageView.setEnabled(isConnected);
            String usageText;
            if (!isConnected) {
                usageText = AppApplication.appContext.getString(R.string.label_remote_device_offline);
            } else {
                this.progressBar.setProgressColor(ContextCompat.getColor(AppApplication.appContext, type.getUsageColorRes()));
                boolean isMobile = type == DeviceTypeConfig.DeviceCategory.MOBILE;
                int formatResId = isMobile ? R.string.label_remote_device_mobile_usage : R.string.label_remote_device_desktop_usage;
                if (summaryResponse != null) {
                    // Every category other than MOBILE reads the WIN_INIT_DISK storage figures.
                    DeviceTypeConfig.DeviceStorageType storageType = isMobile ? DeviceTypeConfig.DeviceStorageType.AOS_MEMORY : DeviceTypeConfig.DeviceStorageType.WIN_INIT_DISK;
                    long totalSize = summaryResponse.getTotalSizeInTargetType(storageType.getIconType());
                    long usagedSize = summaryResponse.getUsageSizeInTargetType(storageType.getIconType());
                    // The format receives the used size first and the total second, while
                    // setProgress below takes the total first.
                    usageText = AppApplication.appContext.getString(formatResId, StringUtils.formatFileSize(usagedSize), StringUtils.formatFileSize(totalSize));
                    this.progressBar.setProgress(totalSize, usagedSize);
                } else {
                    // Without a summary the text shows dashes and the bar is set to zero of zero.
                    usageText = AppApplication.appContext.getString(formatResId, "-", "-");
                    this.progressBar.setProgress(0L, 0L);
                }
            }
            usageView.setText(usageText);
        }

        private void onItemTapped(PublishSubject itemEventSubject, View v) throws Exception {
            // Sends the holder's current adapter position, not the position it was bound at, with
            // the view's tag: a Device for device rows.
            itemEventSubject.onNext(new Pair<>(getAdapterPosition(), v.getTag()));
        }

        private void bindClickListener(PublishSubject<Pair<Integer, Object>> itemEventSubject, ViewGroup parent) {
            // The subscription lives as long as the holder; nothing here disposes it.
            RxViews.clicksInGroup(this.itemView, parent)
                    .subscribe(v -> onItemTapped(itemEventSubject, v));
        }
    }

    private static class AddDeviceViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;
        private final TextView textView;

        public AddDeviceViewHolder(View itemView, PublishSubject<Pair<Integer, Object>> itemEventSubject, ViewGroup parent) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
            textView = (TextView) itemView.findViewById(R.id.text_view);

            bindClickListener(itemEventSubject, parent);
        }

        private void onItemTapped(PublishSubject itemEventSubject, View v) throws Exception {
            // The add-device row sends an empty string as data; the fragment routes this tap by
            // position alone.
            itemEventSubject.onNext(new Pair<>(getAdapterPosition(), ""));
        }

        private void bindClickListener(PublishSubject<Pair<Integer, Object>> itemEventSubject, ViewGroup parent) {
            RxViews.clicksInGroup(this.itemView, parent)
                    .subscribe(v -> onItemTapped(itemEventSubject, v));
        }

        /**
         * Preview login takes priority over registration state; otherwise a registered device of
         * this phone shows the remove label and icon, and no device shows add.
         */
        private void bindState() {
            boolean isLogin = LoginConfig.isPreviewLogin();
            boolean isDeviceRegistered = DriveDeviceState.getInstance().getMyDevice() != null;
            textView.setText(isLogin ?
                    R.string.label_local_device_registration_login :
                    (isDeviceRegistered ? R.string.label_local_device_registration_remove : R.string.label_local_device_registration_add));
            imageView.setImageResource(isLogin ?
                    R.drawable.remote_add_device_login_n :
                    (isDeviceRegistered ? R.drawable.remote_add_device_remove_n : R.drawable.remote_add_device_n));
        }
    }
}
