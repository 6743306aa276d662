/*
 * Binds a list of MetaObject items into three-column grid cells, which the inherited section logic
 * splits into per-day groups under date headers. The SortConfig order decides whether a day comes
 * from the shoot date or the upload timestamp, and isSectionEnd and getHeaderTitle make that
 * choice the same way, so headers match the splits. onCreateItemViewHolder inflates file_grid_item
 * into a GridViewHolder that pushes clicks into the shared clickSubject. onBindItemViewHolder then
 * pads each cell by its column and fills it through bind. Holders are reused, so bind sets each
 * view state it touches on every call.
 */
package com.milevo.toast.file.view.drive.gather.adapter2;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.SortConfig;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter.CLICK_TYPE;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.util.SectionHeaderUtils;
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

public class DriveGatherGridAdapter extends DriveGatherSectionAdapter {

    public DriveGatherGridAdapter(List<MetaObject> items, DRIVE_GATHER_TYPE driveGatherType) {
        super(items, driveGatherType);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A position outside the data list is logged with the list size and item count and
        // skipped, which leaves the holder as it was.
        if (position < 0 || position >= items.size()) {
            BaseLog.d("IndexOutOfBounds> position: " + position
                    + ", size: " + items.size() + "==" + getItemCount());
            return;
        }

        GridViewHolder viewHolder = (GridViewHolder) holder;
        // The column comes from getColumnIndex of the holder's current adapter position, not from
        // position, so padding follows that value.
        viewHolder.applyPadding(getColumnIndex(viewHolder.getAdapterPosition()));

        // A null entry is skipped too, so the recycled cell keeps its earlier content; only its
        // padding is refreshed.
        MetaObject item = items.get(position);
        if (item != null) {
            viewHolder.bind(item, selectionMode, isPositionSelected(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself, but parent is still
        // passed so the layout params fit it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.file_grid_item, parent, false);

        return new GridViewHolder(view, clickSubject, parent);
    }

    @Override
    public boolean isSectionEnd(final int position) {
        // Without a sort order, no position ends a section.
        final String order = SortConfig.getEncodedDriveImageOrder();
        if (order == null) {
            return false;
        }

        // Near the end both lookups fall back to null. With an empty list, size() - 1 is -1, so
        // nextItem is null for every position.
        MetaObject thisItem = position < items.size() ? items.get(position) : null;
        MetaObject nextItem = position < items.size() - 1 ? items.get(position + 1) : null;

        // The order string is searched for the shoot-date key, and any other order groups items by
        // upload day.
        if (order.contains("image.shootDate")) {
            long thisDate = MetaObjectConfig.getShootDateTimestamp(thisItem);
            long nextDate = MetaObjectConfig.getShootDateTimestamp(nextItem);
            return !DateTimeFormats.isSameDay(thisDate, nextDate);
        } else {
            // A missing item stands as -1, so the last item is compared against -1 instead of a
            // following day.
            long thisDate = thisItem == null ? -1 : thisItem.getUploadTimestamp();
            long nextDate = nextItem == null ? -1 : nextItem.getUploadTimestamp();
            return !DateTimeFormats.isSameDay(thisDate, nextDate);
        }
    }

    @Override
    public String getHeaderTitle(int pos) {
        if (pos < 0 || isHeader(pos)) {
            return null;
        }

        // pos is an adapter position, and toDataPosition maps it to an index into items, which can
        // still fall outside the list.
        int idx = toDataPosition(pos);
        if (idx < 0 || idx >= items.size()) {
            return null;
        }

        // This is the same shoot-date or upload-time choice as isSectionEnd, so a header names the
        // day its section was split on.
        final String order = SortConfig.getEncodedDriveImageOrder();
        final boolean shotDate = order.contains("image.shootDate");

        MetaObject item = items.get(idx);
        long time = shotDate ? MetaObjectConfig.getShootDateTimestamp(item)
                : item.getUploadTimestamp();

        return SectionHeaderUtils.getDateLabel(AppApplication.appContext, time);
    }

    private static class GridViewHolder extends RecyclerView.ViewHolder {

        private final ImageView thumbnailView;
        private final ImageView videoCoverView;
        private final ImageView shadowCoverView;
        private final ImageView driveIconView;
        private final ImageView bookmarkIconView;
        private final View selectButton;
        private final TextView nameView;
        private final ImageView actionButton;

        public GridViewHolder(View view, PublishSubject<Pair<CLICK_TYPE, Integer>> clickSubject, ViewGroup parent) {
            super(view);
            thumbnailView = view.findViewById(R.id.file_imageview);
            videoCoverView = view.findViewById(R.id.video_cover_imageview);
            shadowCoverView = view.findViewById(R.id.image_shadow_cover_view);
            driveIconView = view.findViewById(R.id.drive_icon_img);
            bookmarkIconView = view.findViewById(R.id.bookmark_icon_img);
            selectButton = view.findViewById(R.id.select_button);
            nameView = view.findViewById(R.id.file_name_textview);
            actionButton = view.findViewById(R.id.action_button);
            // Stores the border view as a keyed tag on the thumbnail, so code holding only the
            // thumbnail can reach it with getTag(R.id.thumbnail_border).
            thumbnailView.setTag(R.id.thumbnail_border, view.findViewById(R.id.thumbnail_border));

            // The drive icon is made visible once here and is never hidden by bind.
            driveIconView.setVisibility(View.VISIBLE);

            bindClickListeners(clickSubject, parent);
        }

        private void onItemClick(PublishSubject clickSubject, View v) throws Exception {
            // getAdapterPosition is read when the click happens instead of being captured at bind,
            // so the emitted index follows moves. It is RecyclerView.NO_POSITION while the holder
            // has no adapter position.
            clickSubject.onNext(new Pair<>(CLICK_TYPE.ITEM_CLICK, getAdapterPosition()));
        }

        private void onItemLongClick(PublishSubject clickSubject, View v) throws Exception {
            clickSubject.onNext(new Pair<>(CLICK_TYPE.ITEM_LONG_CLICK, getAdapterPosition()));
        }

        private void onActionClick(PublishSubject clickSubject, View v) throws Exception {
            clickSubject.onNext(new Pair<>(CLICK_TYPE.ACTION_CLICK, getAdapterPosition()));
        }

        /**
         * The streams are subscribed once per holder, so a recycled holder keeps emitting for
         * whatever position it is bound to.
         */
        private void bindClickListeners(PublishSubject<Pair<CLICK_TYPE, Integer>> clickSubject, ViewGroup parent) {
            RxViews.fastClicksInGroup(itemView, parent).subscribe(v -> onItemClick(clickSubject, v));
            RxViews.longClicksInGroup(itemView, parent).subscribe(v -> onItemLongClick(clickSubject, v));
            RxViews.clicksInGroup(actionButton, parent).subscribe(v -> onActionClick(clickSubject, v));
        }

        public void bind(MetaObject item, boolean selectionMode, boolean selected) {

            // In selection mode the action button hides and the select mark shows only on selected
            // cells. Outside selection mode the select mark is always hidden.
            ViewUtils.setVisible(actionButton, !selectionMode);
            ViewUtils.setVisible(selectButton, selectionMode && selected);

            // The flagged variant also receives the video cover, name, shadow and action views,
            // and load() starts filling the thumbnail.
            ThumbnailConfig.createDrawableThumbnailFlagged(
                    thumbnailView, ViewType.GRID,
                    item.getThumbnailInfo().getThumb(),
                    item.getIconType(),
                    videoCoverView,
                    nameView,
                    shadowCoverView,
                    actionButton,
                    true
            ).load();

            driveIconView.setImageResource(DriveIcon.getDriveTypeFromProvider(item.getMetaDriveType()).getMenuTileIconRes());

            ViewUtils.setVisible(bookmarkIconView, item.isBookmarked());
        }

        public void applyPadding(int position) {
            // Example: column index 4 gives 4 % 3 = 1, which takes the default branch, so both
            // sides get oneThirdDpPx. Index 3 gives 0, so the left edge is flush and the right
            // side gets twoThirdsDpPx.
            final int col = position % 3;
            final int leftPad, rightPad;
            switch (col) {
                case 0:
                    leftPad = 0;
                    rightPad = MessageHelper.twoThirdsDpPx;
                    break;

                // default sits between the cases but is taken only when neither 0 nor 2 matches.
                // That covers column 1 and also negative remainders such as -1 % 3 = -1.
                default:
                    leftPad = rightPad = MessageHelper.oneThirdDpPx;
                    break;

                case 2:
                    leftPad = MessageHelper.twoThirdsDpPx;
                    rightPad = 0;
                    break;
            }

            // The cast truncates oneDpPx toward zero, and the result becomes the cell's bottom
            // padding.
            final int oneDp = (int) MessageHelper.oneDpPx;
            itemView.setPadding(leftPad, 0, rightPad, oneDp);
        }
    }
}
