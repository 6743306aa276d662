/*
 * Binds MetaObject items into list rows, which the inherited section logic splits into per-day
 * groups under date headers. The day comes from the shoot date when the SortConfig order names it,
 * and otherwise from the upload timestamp. isSectionEnd and getHeaderTitle make that choice the
 * same way, so headers match the splits. onCreateItemViewHolder inflates drive_gather_list_item
 * into a ListViewHolder whose click streams feed the shared clickSubject, and onBindItemViewHolder
 * fills it through bind. Rows get no column padding, and each row shows a name, thumbnail, drive
 * icon, modified time with size, and bookmark and tag markers.
 */
package com.milevo.toast.file.view.drive.gather.adapter2;

import android.text.Spannable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.SortConfig;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter.CLICK_TYPE;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.util.SectionHeaderUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.object.MetaObjectConfig;
import com.milevo.toast.file.view.MessageHelper;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.base.section.DriveGatherSectionAdapter;
import com.milevo.toast.file.view.drive.gather.DRIVE_GATHER_TYPE;
import com.milevo.toast.file.view.drive.gather.DriveIcon;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class DriveGatherListAdapter extends DriveGatherSectionAdapter {

    public DriveGatherListAdapter(List<MetaObject> items, DRIVE_GATHER_TYPE driveGatherType) {

        super(items, driveGatherType);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Out-of-range positions are logged with the list size and item count and skipped, which
        // leaves the holder unchanged.
        if (position < 0 || position >= items.size()) {
            BaseLog.d("IndexOutOfBounds> position: " + position
                    + ", size: " + items.size() + "==" + getItemCount());
            return;
        }

        ListViewHolder viewHolder = (ListViewHolder) holder;

        // A null entry is not bound, so a recycled row keeps its previous content.
        MetaObject item = items.get(position);
        if (item != null) {
            viewHolder.bind(item, selectionMode, isPositionSelected(position));
        }
    }

    @Override
    public boolean isSectionEnd(final int position) {
        // With no sort order, nothing ends a section.
        final String order = SortConfig.getEncodedDriveImageOrder();
        if (order == null) {
            return false;
        }

        // Near the end these lookups fall back to null. For the last position, or for any position
        // in an empty list, nextItem is null.
        MetaObject thisItem = position < items.size() ? items.get(position) : null;
        MetaObject nextItem = position < items.size() - 1 ? items.get(position + 1) : null;

        // Shoot-date sorting compares shoot days through MetaObjectConfig, and every other order
        // compares upload days.
        if (order.contains("image.shootDate")) {
            long thisDate = MetaObjectConfig.getShootDateTimestamp(thisItem);
            long nextDate = MetaObjectConfig.getShootDateTimestamp(nextItem);
            return !DateTimeFormats.isSameDay(thisDate, nextDate);
        } else {
            // Missing items stand as -1, so the last item is compared against -1 instead of a
            // following day.
            long thisDate = thisItem == null ? -1 : thisItem.getUploadTimestamp();
            long nextDate = nextItem == null ? -1 : nextItem.getUploadTimestamp();
            return !DateTimeFormats.isSameDay(thisDate, nextDate);
        }
    }

    @Override
    public String getHeaderTitle(int pos) {
        // Negative positions and header rows have no title.
        if (pos < 0 || isHeader(pos)) {
            return null;
        }

        // Maps the adapter position to an index into items, which is then range-checked again
        // because it can still fall outside the list.
        int idx = toDataPosition(pos);
        if (idx < 0 || idx >= items.size()) {
            return null;
        }

        // This is the same shoot-date or upload-time choice as isSectionEnd, so each header names
        // the day its section was split on.
        final String order = SortConfig.getEncodedDriveImageOrder();
        final boolean shotDate = order.contains("image.shootDate");

        MetaObject item = items.get(idx);
        long time = shotDate ? MetaObjectConfig.getShootDateTimestamp(item)
                : item.getUploadTimestamp();

        return SectionHeaderUtils.getDateLabel(AppApplication.appContext, time);
    }

    /**
     * The return type is narrowed to ListViewHolder. The view is inflated unattached because
     * RecyclerView attaches it itself.
     */
    @Override
    public ListViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drive_gather_list_item, parent, false);

        return new ListViewHolder(view, clickSubject, parent);
    }

    private static class ListViewHolder extends RecyclerView.ViewHolder {

        private final ImageView thumbnailView;
        private final ImageView driveIconView;
        private final TextView nameView;
        private final TextView infoView;
        private final Button selectButton;
        private final Button actionButton;
        private final Group driveIconGroup;
        private final Group bookmarkIconGroup;
        private final Group tagIconGroup;

        public ListViewHolder(View view, PublishSubject<Pair<CLICK_TYPE, Integer>> clickSubject, ViewGroup parent) {
            super(view);
            thumbnailView = view.findViewById(R.id.file_imageview);
            driveIconView = view.findViewById(R.id.drive_icon_img);
            nameView = view.findViewById(R.id.file_name_textview);
            infoView = view.findViewById(R.id.file_info_textview);
            selectButton = view.findViewById(R.id.select_button);
            actionButton = view.findViewById(R.id.action_button);
            driveIconGroup = view.findViewById(R.id.drive_icon_group);
            bookmarkIconGroup = view.findViewById(R.id.bookmark_icon_group);
            tagIconGroup = view.findViewById(R.id.tag_icon_group);
            // Stores the border view as a keyed tag on the thumbnail, so code holding only the
            // thumbnail can reach it through getTag(R.id.thumbnail_border).
            thumbnailView.setTag(R.id.thumbnail_border, view.findViewById(R.id.thumbnail_border));

            bindClickListeners(clickSubject, parent);
        }

        private void onItemClick(PublishSubject clickSubject, View v) throws Exception {
            // The adapter position is read at click time, so the index follows item moves. It is
            // RecyclerView.NO_POSITION while the holder has no position.
            clickSubject.onNext(new Pair<>(CLICK_TYPE.ITEM_CLICK, getAdapterPosition()));
        }

        private void onItemLongClick(PublishSubject clickSubject, View v) throws Exception {
            clickSubject.onNext(new Pair<>(CLICK_TYPE.ITEM_LONG_CLICK, getAdapterPosition()));
        }

        private void onActionClick(PublishSubject clickSubject, View v) throws Exception {
            clickSubject.onNext(new Pair<>(CLICK_TYPE.ACTION_CLICK, getAdapterPosition()));
        }

        /**
         * The streams are subscribed once per holder in the constructor, so a recycled holder
         * keeps emitting for whatever position it is later bound to.
         */
        private void bindClickListeners(PublishSubject<Pair<CLICK_TYPE, Integer>> clickSubject, ViewGroup parent) {
            RxViews.fastClicksInGroup(itemView, parent).subscribe(v -> onItemClick(clickSubject, v));
            RxViews.longClicksInGroup(itemView, parent).subscribe(v -> onItemLongClick(clickSubject, v));
            RxViews.clicksInGroup(actionButton, parent).subscribe(v -> onActionClick(clickSubject, v));
        }

        public void bind(MetaObject item, boolean selectionMode, boolean selected) {
            // Both views carry the bound MetaObject as their plain tag, so it can be read back
            // from either view alone. The tag is reset on every bind because holders are reused.
            itemView.setTag(item);
            actionButton.setTag(item);
            String objectName = item.getObjectName();

            nameView.setText(objectName);
            // Middle truncation keeps both the start and the end of a long name visible.
            nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);

            // Exactly one of the select and action buttons shows: the select button in selection
            // mode and the action button otherwise.
            selectButton.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            actionButton.setVisibility(!selectionMode ? View.VISIBLE : View.GONE);

            // Outside selection mode the row's selected state is cleared, so a recycled row keeps
            // no highlight from an earlier bind. The select button's own state is left alone
            // because the button is GONE then.
            if (selectionMode) {
                itemView.setSelected(selected);
                selectButton.setSelected(selected);
            } else {
                itemView.setSelected(false);
            }

            // The plain list thumbnail takes only the image view, the thumb and the icon type,
            // with no extra cover or name views.
            ThumbnailConfig.createDrawableThumbnail(
                    thumbnailView, ViewType.LIST,
                    item.getThumbnailInfo().getThumb(),
                    item.getIconType()).load();

            final DriveIcon driveIconEnum = DriveIcon.getDriveTypeFromProvider(item.getMetaDriveType());
            // Items of the TOAST drive type hide the drive icon group, but the icon resource is
            // still set for every item.
            final boolean showDriveIcon = driveIconEnum != DriveIcon.TOAST;
            ViewUtils.setVisible(driveIconGroup, showDriveIcon);
            this.driveIconView.setImageResource(driveIconEnum.getMenuListIconRes());

            // modified date and human-readable size, separated by a marker
            final String formatted = StringUtils.concat(DateTimeFormats.formatTimeOrDate(item.getModifiedTimestamp()),
                    "  \u2160  ",
                    item.getObjectSizeHumanReadable());
            // The joined text goes through MessageHelper.colorizeRomanNumerals, and the Spannable
            // it returns is what the info view shows.
            final Spannable spannable = MessageHelper.colorizeRomanNumerals(formatted);
            infoView.setText(spannable);

            // Both marker groups are set on every bind and are shown only when the item is
            // bookmarked or tagged.
            ViewUtils.setVisible(bookmarkIconGroup, item.isBookmarked());
            ViewUtils.setVisible(tagIconGroup, item.getHasTag());
        }
    }
}
