/*
 * Fills a RecyclerView with one header row followed by one row per device, showing each device's
 * name, type icon, connection state and storage usage. Row 0 is the header (view type 100), and
 * row n shows devices.get(n - 1) (view type 101). An empty device list yields no rows, not even
 * the header. Storage summaries arrive separately through updateDeviceSummary, are cached by
 * device id and looked up when a row is bound, so a connected device shows "- / -" until its
 * summary is stored. Device rows push clicks into the inherited itemEventSubject as pairs of
 * adapter position and view tag.
 */
package com.milevo.toast.file.view.setting;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.remote.model.Device;
import com.milevo.toast.file.remote.model.filelist.DeviceSummaryResponse;
import com.milevo.toast.file.view.remote.device.DeviceTypeConfig;

import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceInfoAdapter extends RxRecyclerViewAdapter {

    /**
     * Stored as given, not copied, so row count and contents follow whatever the caller's list
     * holds whenever the RecyclerView next queries the adapter.
     */
    private List<Device> devices;
    /**
     * Keyed by device id and empty at construction; a later summary for the same id replaces the
     * earlier one.
     */
    private Map<String, DeviceSummaryResponse> deviceSummaries;

    public DeviceInfoAdapter(List<Device> devices) {
        this.devices = devices;
        this.deviceSummaries = new HashMap<>();
    }

    @Override
    public int getItemCount() {
        // The header is shown only when there is at least one device. For example, 3 devices give
        // 4 rows and 0 devices give 0 rows.
        if (devices.isEmpty()) {
            return 0;
        }
        return devices.size() + 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header rows need no binding because HeaderViewHolder sets its title once when it is
        // created.
        switch (holder.getItemViewType()) {
            case 100:
                break;
            case 101: {
                // Subtracting 1 skips the header, so position 1 maps to devices.get(0). The
                // summary is null until updateDeviceSummary has been called for this device id.
                Device device = devices.get(position - 1);
                DeviceSummaryResponse summary = deviceSummaries.get(device.getDeviceId());
                ((DeviceInfoViewHolder) holder).bind(device, summary);
                break;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 100: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_header_item, parent, false);
                return new HeaderViewHolder(itemView);
            }
            case 101: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_icon_item, parent, false);
                return new DeviceInfoViewHolder(itemView, itemEventSubject, parent);
            }
            default: {
                // Only types 100 and 101 come from getItemViewType, so this branch is reached only
                // if the two methods stop agreeing.
                throw new RuntimeException("Invalid View Type. - " + viewType);
            }
        }
    }

    public void updateDeviceSummary(String deviceId, DeviceSummaryResponse summary) {
        deviceSummaries.put(deviceId, summary);

        // Header를 제외한 아이템을 업데이트
        notifyItemRangeChanged(1, devices.size());
    }

    @Override
    public int getItemViewType(int position) {
        // These two constants must match the cases in onCreateViewHolder and onBindViewHolder.
        if (position == 0) {
            return 100;
        } else {
            return 101;
        }
    }

    private static class DeviceInfoViewHolder extends RecyclerView.ViewHolder {

        /**
         * Maps an OS type string to a row icon and a color.
         */
        private enum DeviceType {
            ANDROID(DeviceTypeConfig.Type.ANDROID.getOsType(), R.drawable.ic_sidemenu_mobile, R.color.aos_memory),
            WINDOWS(DeviceTypeConfig.Type.WINDOWS.getOsType(), R.drawable.ic_sidemenu_desktop, R.color.win_init_disk);

            private final String osType;
            @DrawableRes
            private final int iconRes;
            /**
             * Holds a resolved color value, not the resource id passed to the constructor.
             */
            @ColorInt
            private final int color;

            DeviceType(String osType, @DrawableRes int iconRes, @ColorRes int colorRes) {
                this.osType = osType;
                this.iconRes = iconRes;
                // The color is resolved when the enum constants are created on first use of
                // DeviceType, so AppApplication.appContext must already be set by then.
                this.color = ContextCompat.getColor(AppApplication.appContext, colorRes);
            }

            /**
             * Scans the constants in declaration order and returns the first whose osType equals
             * the argument. Any value that matches no constant falls back to ANDROID.
             */
            public static DeviceType getDeviceTypeFromOsType(String osType) {
                for (DeviceType deviceType : values()) {
                    if (deviceType.getOsType().equals(osType)) {
                        return deviceType;
                    }
                }
                return ANDROID;
            }

            public int getColor() {
                return color;
            }

            public int getIconRes() {
                return iconRes;
            }

            public String getOsType() {
                return osType;
            }
        }

        private ImageView iconView;
        private TextView nameTextView;
        private TextView infoTextView;

        public DeviceInfoViewHolder(View itemView, PublishSubject<Pair<Integer, Object>> itemEventSubject, ViewGroup parent) {
            super(itemView);
            iconView = itemView.findViewById(R.id.setting_item_icon);
            nameTextView = itemView.findViewById(R.id.setting_item_name);
            infoTextView = itemView.findViewById(R.id.setting_item_info);
            // Clicks are subscribed once per holder at creation. Because holders are reused across
            // rows, emitClick reads the position and tag at click time rather than capturing them
            // here.
            bindClicks(itemEventSubject, parent);
        }

        /**
         * Builds "used/total" with only the used part colored.
         */
        private Spannable buildUsageText(long usageSize, long totalSize) {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            String usageSizeText = StringUtils.formatBytes(usageSize, "0KB", VersionUtils.getSizeUnitOption());
            String totalSizeText = StringUtils.formatBytesOrDash(totalSize, VersionUtils.getSizeUnitOption());

            stringBuilder
                    .append(usageSizeText)
                    .append("/")
                    .append(totalSizeText);

            int color = ContextCompat.getColor(AppApplication.appContext, R.color.A);
            int length = usageSizeText.length();
            // The span covers exactly the used-size text, from index 0 to its length; the "/" and
            // the total keep the TextView's own color.
            stringBuilder.setSpan(new ForegroundColorSpan(color), 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            return stringBuilder;
        }

        private void emitClick(PublishSubject<Pair<Integer, Object>> itemEventSubject, View view) throws Exception {
            // getAdapterPosition is read at click time, so the pair carries the row's current
            // position. For the row view itself, the tag is the Device set in bind.
            itemEventSubject.onNext(new Pair<>(getAdapterPosition(), view.getTag()));
        }

        private void bindClicks(PublishSubject<Pair<Integer, Object>> itemEventSubject, ViewGroup parent) {
            RxViews.clicksInGroup(itemView, parent)
                    .subscribe((view) -> emitClick(itemEventSubject, view));
        }

        public void bind(Device device, DeviceSummaryResponse summary) {
            // The Device is stored as the row's tag so click events can carry it without the
            // adapter looking it up again.
            itemView.setTag(device);
            nameTextView.setText(device.getDeviceName());

            DeviceType deviceType = DeviceType.getDeviceTypeFromOsType(device.getOsType());
            iconView.setImageResource(deviceType.getIconRes());
            // The activated state follows the connection, so the icon can change appearance
            // through its state-based drawable.
            iconView.setActivated(device.getIsConnected());

            // An offline device shows the offline label even if a summary is cached for it.
            if (!device.getIsConnected()) {
                // Offline State
                infoTextView.setText(R.string.label_device_offline_state);
                infoTextView.setTextColor(ContextCompat.getColor(AppApplication.appContext, R.color.c8));
            } else {
                if (summary != null) {
                    // Android devices read the AOS_MEMORY storage entry, and every other type
                    // (only WINDOWS here) reads WIN_INIT_DISK.
                    String storageType = deviceType == DeviceType.ANDROID
                            ? DeviceTypeConfig.DeviceStorageType.AOS_MEMORY.getIconType()
                            : DeviceTypeConfig.DeviceStorageType.WIN_INIT_DISK.getIconType();

                    long usageSize = summary.getUsageSizeInTargetType(storageType);
                    long totalSize = summary.getTotalSizeInTargetType(storageType);
                    infoTextView.setTextColor(ContextCompat.getColor(AppApplication.appContext, R.color.c12));
                    infoTextView.setText(buildUsageText(usageSize, totalSize));
                } else {
                    // A connected device with no summary yet shows placeholders in the muted
                    // color.
                    infoTextView.setText("- / -");
                    infoTextView.setTextColor(ContextCompat.getColor(AppApplication.appContext, R.color.c8));
                }
            }
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleTextView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.title_textview);
            // The title is set once here because onBindViewHolder does nothing for the header
            // type.
            titleTextView.setText(R.string.label_connected_device);
        }
    }
}
