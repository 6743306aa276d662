/*
 * Shows the drives as a RecyclerView list with a header row first, one row per drive, and an
 * add-service row last. Positions map to view types by offset. With three drives there are five
 * items: position 0 is the header, 1–3 are drives at list index position − 1, and 4 is
 * add-service. Storage per drive sits in a map keyed by drive id that setDrives never clears, so a
 * row shows "- / -" until updateStorage supplies its values. Clicks on drive and add-service rows
 * are passed to the listener given to the constructor.
 */
package com.milevo.toast.file.view.setting.drive;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.model.service.MetaDrive;
import com.milevo.toast.file.model.service.Storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DriveInfoAdapter extends RecyclerView.Adapter {
    public interface OnDriveActionListener {
        void onDriveClick(MetaDrive drive);

        void onAddServiceClick();
    }

    /**
     * These ids only need to differ from each other; they select the layout and holder type.
     */
    private static final int VT_DRIVE = 100;

    private static final int VT_ADD_SERVICE = 101;

    private static final int VT_HEADER_ITEM = 102;

    /**
     * The adapter owns this list; setDrives replaces its contents instead of keeping the caller's
     * list.
     */
    private List<MetaDrive> drives = new ArrayList<>();

    private OnDriveActionListener listener;

    /**
     * Kept across setDrives, so a drive that reappears after a reload shows its last known storage
     * at once.
     */
    private Map<String, Storage> storageByDriveId;

    public DriveInfoAdapter(OnDriveActionListener listener) {
        this.listener = listener;
        storageByDriveId = new HashMap<>();
    }

    @Override
    public int getItemCount() {
        // The two extra items are the header and the add-service row, so an empty drive list still
        // shows both.
        return drives.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VT_HEADER_ITEM;
        }

        // The last position is add-service; with no drives that is position 1.
        if (position >= getItemCount() - 1) {
            return VT_ADD_SERVICE;
        }

        return VT_DRIVE;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        switch (viewType) {
            case VT_DRIVE:
                // Shifted by one because position 0 is the header.
                MetaDrive drive = drives.get(position - 1);
                // Null when no storage has arrived yet for this drive; bind then shows the
                // placeholder.
                Storage storage = storageByDriveId.get(drive.getDriveId());
                ((DriveInfoViewHolder) holder).bind(drive, storage, listener);
                break;
            case VT_ADD_SERVICE:
                ((AddServiceViewHolder) holder).bindAddService(listener);
                break;
            case VT_HEADER_ITEM: //do nothing
                break;
            default:
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_icon_item, parent, false);

        switch (viewType) {
            case VT_DRIVE:
                return new DriveInfoViewHolder(view);
            case VT_ADD_SERVICE:
                return new AddServiceViewHolder(view);
            case VT_HEADER_ITEM:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_header_item, parent, false);
                return new HeaderViewHolder(v);
            default:
                // getItemViewType only returns the three types above, so this branch signals an
                // inconsistent type.
                throw new AssertionError("Invalid View Type. - " + viewType);
        }
    }

    /**
     * Every drive row is rebound, not just the matching one, while the header and add-service rows
     * are left alone. With four drives, positions 1–4 are refreshed.
     */
    public void updateStorage(String driveId, Storage storage) {
        storageByDriveId.put(driveId, storage);

        this.notifyItemRangeChanged(1, drives.size());
    }

    public void setDrives(List<MetaDrive> drives) {
        this.drives.clear();
        this.drives.addAll(drives);

        // The number of drive rows can change, which moves the Add Service row, so every row is
        // rebound.
        this.notifyDataSetChanged();
    }

    private static class DriveInfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Maps a provider name to an icon and an accent color. The provider strings and colors are
         * resolved from the application context once, when the enum is first used, and stay fixed
         * after that.
         */
        private enum DriveType {
            TOAST(R.string.toast_file_provider, 2131231598, R.color.drive_toast),
            GOOGLE(R.string.google_drive_provider, 2131231589, R.color.drive_google),
            ONEDRIVE(R.string.one_drive_provider, 2131231595, R.color.drive_one),
            DROPBOX(R.string.dropbox_drive_provider, 2131231587, R.color.drive_dropbox);

            private final String provider;

            @DrawableRes
            private final int menuIconRes;

            @ColorInt
            private final int color;

            DriveType(@StringRes int resId, @DrawableRes int menuIconRes, @ColorRes int color) {
                this.provider = AppApplication.appContext.getString(resId);
                this.menuIconRes = menuIconRes;
                this.color = ContextCompat.getColor(AppApplication.appContext, color);
            }

            /**
             * Compares against the resolved provider strings with equals. An unknown or null name
             * falls back to TOAST.
             */
            public static DriveType getDriveTypeFromProvider(String providerName) {
                for (DriveType driveType : DriveType.values()) {
                    if (driveType.getProvider().equals(providerName)) {
                        return driveType;
                    }
                }
                return TOAST;
            }

            public int getColor() {
                return color;
            }

            public int getMenuIconRes() {
                return menuIconRes;
            }

            public String getProvider() {
                return provider;
            }
        }

        private ImageView iconView;

        private TextView nameView;

        private TextView infoView;

        private OnDriveActionListener listener;

        public DriveInfoViewHolder(View view) {
            super(view);

            this.iconView = view.findViewById(R.id.setting_item_icon);
            this.nameView = view.findViewById(R.id.setting_item_name);
            this.infoView = view.findViewById(R.id.setting_item_info);
        }

        /**
         * The used part is colored with the drive's color and the limit stays in the view's text
         * color. For example, if usedText is "0KB" the text reads "0KB/" plus the limit, and the
         * span covers indexes 0 to 3.
         */
        private Spannable buildUsageText(long usage, long limit, @ColorInt int color) {
            SpannableStringBuilder str = new SpannableStringBuilder();
            String usedText = StringUtils.formatFileSizeOrDefault(usage, "0KB");
            String limitText = StringUtils.formatFileSize(limit);
            str.append(usedText).append("/").append(limitText);

            int index = usedText.length();
            str.setSpan(new ForegroundColorSpan(color), 0, index, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            return str;
        }

        public void bind(MetaDrive drive, Storage storage, OnDriveActionListener listener) {
            // The tag carries the drive now bound, so onClick reports the right drive after the
            // holder is reused for another position.
            this.itemView.setTag(drive);
            this.listener = listener;

            DriveType driveType = DriveType.getDriveTypeFromProvider(drive.getDriveProvider());
            iconView.setImageResource(driveType.getMenuIconRes());

            nameView.setText(drive.getDisplayName());
            // The text color is set in both branches because a reused holder may still carry the
            // other state's color.
            if (storage == null) {
                infoView.setText("- / -");
                infoView.setTextColor(ContextCompat.getColor(AppApplication.appContext, R.color.c8));
            } else {
                long usage = storage.getUsage();
                long limit = storage.getLimit();
                infoView.setTextColor(ContextCompat.getColor(AppApplication.appContext, R.color.c12));
                infoView.setText(buildUsageText(usage, limit, driveType.getColor()));
            }

            this.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // Clicks before any bind, or on a view whose tag is not a MetaDrive, are ignored.
            if (listener == null || tag == null || !(tag instanceof MetaDrive)) {
                return;
            }

            listener.onDriveClick((MetaDrive) tag);
        }
    }

    private static class AddServiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;

        private TextView nameView;

        private TextView infoView;

        private OnDriveActionListener listener;

        public AddServiceViewHolder(View view) {
            super(view);

            this.iconView = view.findViewById(R.id.setting_item_icon);
            this.nameView = view.findViewById(R.id.setting_item_name);
            this.infoView = view.findViewById(R.id.setting_item_info);
        }

        public void bindAddService(OnDriveActionListener listener) {
            this.listener = listener;

            // Holders are pooled per view type, so hiding the info line here never affects drive
            // rows.
            this.iconView.setImageResource(2131231554);
            this.nameView.setText(R.string.add_service);
            this.infoView.setVisibility(View.GONE);

            this.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (this.listener == null) {
                return;
            }

            this.listener.onAddServiceClick();
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title_textview);
            // Set once at creation because the header has nothing to rebind; onBindViewHolder does
            // nothing for it.
            titleView.setText(R.string.tab_drive);
        }
    }
}
