/*
 * Shows files in a three-column grid, split into sections by upload day, for a drive-gather
 * screen. The base section adapter maps raw positions, which count header rows, to data positions.
 * This class binds each item into a cell, pads the cell by its column, and decides where a section
 * ends and what its header says, both from the item's upload time. Each cell's holder subscribes
 * its click streams once and pushes the click type and current adapter position into the shared
 * clickSubject.
 */
package com.milevo.toast.file.view.drive.gather.section.dated;

import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.util.SectionHeaderUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.base.section.DriveGatherSectionAdapter;
import com.milevo.toast.file.view.drive.gather.DRIVE_GATHER_TYPE;
import com.milevo.toast.file.view.drive.gather.DriveIcon;
import com.milevo.toast.file.view.MessageHelper;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class DatedGridAdapter extends DriveGatherSectionAdapter {
    public DatedGridAdapter(List<MetaObject> items, DRIVE_GATHER_TYPE drivegatherType) {
        super(items, drivegatherType);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Out-of-range positions are logged with the list size and item count and then skipped,
        // not thrown, so the recycled cell keeps showing its previous content.
        if (position < 0 || position >= items.size()) {
            BaseLog.d("IndexOutOfBounds> position: " + position + ", size: " + items.size() + "==" + getItemCount());
            return;
        }

        DatedGridViewHolder gridHolder = (DatedGridViewHolder) holder;
        // Padding uses the holder's adapter position through getColumnIndex and runs before the
        // null check, so even a null item gets its column's spacing.
        gridHolder.applyPadding(getColumnIndex(gridHolder.getAdapterPosition()));

        MetaObject file = items.get(position);
        if (file != null) {
            gridHolder.bind(file, selectionMode, isPositionSelected(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_grid_item, parent, false);
        return new DatedGridViewHolder(view, clickSubject, parent);
    }

    @Override
    public boolean isSectionEnd(int position) {
        final MetaObject current = position < items.size()? items.get(position): null;
        final MetaObject next = position < items.size() - 1? items.get(position + 1): null;

        // Example: with upload ticks on day 3, day 3 and day 4, position 0 gives false and
        // position 1 gives true. Position 2 has no next item and gives false, so the last item
        // never closes a section here.
        final Long curTick = (current != null)? current.getUploadTimestamp(): null;
        final Long nextTick = (next != null)? next.getUploadTimestamp(): null;

        // a section ends only where two known upload days differ
        return curTick != null && nextTick != null &&
               !DateTimeFormats.isSameDay(curTick, nextTick);
    }

    @Override
    public String getHeaderTitle(int rawIndex) {
        if (rawIndex < 0 || isHeader(rawIndex)) {
            return null;
        }

        // rawIndex counts header rows, so toDataPosition maps it to an index into items before any
        // lookup; header rows and negative indexes have already returned null.
        int index = toDataPosition(rawIndex);
        if (index < items.size() && headerType != null) {
            MetaObject item = items.get(index);
            if (item == null) {
                return null;
            }

            // The title is built by SectionHeaderUtils from the item's upload date in its Ymd
            // form, and only while headerType is set.
            return SectionHeaderUtils.getRecentHeaderTitle(item.getUploadTimeYmd());
        }
        return null;
    }

    /**
     * Holds the child views of one grid cell and turns their clicks into events on the shared
     * subject; it keeps no item, so events carry only a position.
     */
    private static class DatedGridViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final ImageView videoCover;
        private final ImageView shadowCover;
        private final ImageView driveIcon;
        private final ImageView bookmarkIcon;
        private final TextView fileName;
        private final View selectButton;
        private final ImageView actionButton;

        public DatedGridViewHolder(View itemView,
                                   PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clickSubject,
                                   ViewGroup parent) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.file_imageview);
            videoCover = itemView.findViewById(R.id.video_cover_imageview);
            shadowCover = itemView.findViewById(R.id.image_shadow_cover_view);
            driveIcon = itemView.findViewById(R.id.drive_icon_img);
            bookmarkIcon = itemView.findViewById(R.id.bookmark_icon_img);
            fileName = itemView.findViewById(R.id.file_name_textview);
            selectButton = itemView.findViewById(R.id.select_button);
            actionButton = itemView.findViewById(R.id.action_button);
            driveIcon.setVisibility(View.VISIBLE);

            // Clicks are subscribed once per holder, not once per bind, so recycling a holder onto
            // another item adds no subscriptions.
            bindClicks(clickSubject, parent);
        }

        private void onItemClick(PublishSubject clickSubject, View view) throws Exception {
            // getAdapterPosition is read when the click happens, so the event names the row the
            // cell shows now, not the row it was created for.
            clickSubject.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ITEM_CLICK, getAdapterPosition()));
        }

        private void onItemLongClick(PublishSubject clickSubject, View v) throws Exception {
            clickSubject.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ITEM_LONG_CLICK, getAdapterPosition()));
        }

        private void onActionClick(PublishSubject clickSubject, View v) throws Exception {
            clickSubject.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ACTION_CLICK, getAdapterPosition()));
        }

        private void onNameClick(PublishSubject clickSubject, View v) throws Exception {
            clickSubject.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ACTION_CLICK, getAdapterPosition()));
        }

        private void bindClicks(PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clickSubject,
                                ViewGroup parent) {
            // Cell taps become ITEM_CLICK and long presses ITEM_LONG_CLICK; taps on the action
            // button and on the file name both become ACTION_CLICK.
            RxViews.fastClicksInGroup(itemView, parent).subscribe(x -> onItemClick(clickSubject, x));
            RxViews.longClicksInGroup(itemView, parent).subscribe(x -> onItemLongClick(clickSubject, x));
            RxViews.clicksInGroup(actionButton, parent).subscribe(x -> onActionClick(clickSubject, x));
            RxViews.clicksInGroup(fileName, parent).subscribe(x -> onNameClick(clickSubject, x));
        }

        public void bind(MetaObject file, boolean selectionMode, boolean selected) {
            final String fileNameStr = file.getObjectName();

            // bind tag
            actionButton.setTag(file);
            fileName.setText(fileNameStr);
            // Middle truncation keeps both the start and the end of a long name visible, such as
            // its extension.
            fileName.setEllipsize(TextUtils.TruncateAt.MIDDLE);

            // The action button hides in selection mode; the select mark shows only for a selected
            // cell in that mode.
            ViewUtils.setVisible(actionButton, !selectionMode);
            ViewUtils.setVisible(selectButton, selectionMode && selected);

            // The thumbnail request also receives the name, shadow, video cover and action views,
            // and it is rebuilt on each bind so that a recycled cell gets the new item's image.
            ThumbnailConfig.createDrawableThumbnailFull(
                thumbnail,
                ViewType.GRID,
                file.getThumbnailInfo().getThumb(),
                file.getIconType(),
                videoCover,
                fileName,
                shadowCover,
                actionButton)
                .load();

            DriveIcon driveType = DriveIcon.getDriveTypeFromProvider(file.getMetaDriveType());
            driveIcon.setImageResource(driveType.getMenuTileIconRes());

            ViewUtils.setVisible(bookmarkIcon, file.isBookmarked());
        }

        // spreads the horizontal gap of a three-column grid over its cells
        public void applyPadding(int columnIndex) {
            int left = 0, right = 0;
            // Column 0 gets twoThirds on the right, column 2 twoThirds on the left, and column 1,
            // through default, oneThird on each side. Each cell therefore loses the same width,
            // and both inner gaps are oneThird plus twoThirds. Every case breaks, so placing
            // default between the cases changes nothing.
            switch (columnIndex % 3) {
                case 0:
                    right = MessageHelper.twoThirdsDpPx;
                    break;
                default:
                    left = MessageHelper.oneThirdDpPx;
                    right = MessageHelper.oneThirdDpPx;
                    break;
                case 2:
                    left = MessageHelper.twoThirdsDpPx;
                    right = 0;
                    break;
            }
            int top = 0;
            int bottom = (int) MessageHelper.oneDpPx;
            itemView.setPadding(left, top, right, bottom);
        }
    }
}
