/*
 * Shows drive-gather files in a three-column grid without date sections. Binding pads each cell by
 * its column and fills it from the item. Images get a look with no name and a shadow cover; other
 * types show their name. Each cell holder subscribes its click streams once and pushes the click
 * type and current adapter position into the shared clickSubject.
 */
package com.milevo.toast.file.view.drive.gather.section.plain;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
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

public class GridAdapter extends DriveGatherSectionAdapter {
    public GridAdapter(List<MetaObject> items, DRIVE_GATHER_TYPE drivegatherType) {
        super(items, drivegatherType);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Out-of-range positions are logged with the list size and item count and then skipped,
        // leaving the cell's previous content.
        if (position < 0 || position >= items.size()) {
            BaseLog.d("IndexOutOfBounds> position: " + position + ", size: " + items.size() + "==" + getItemCount());
            return;
        }
        GridViewHolder gridHolder = (GridViewHolder) holder;
        // Padding uses the holder's adapter position through getColumnIndex and is applied before
        // the null check, so a null item still gets its column spacing.
        gridHolder.applyPadding(getColumnIndex(gridHolder.getAdapterPosition()));
        MetaObject file = items.get(position);
        if (file != null) {
            gridHolder.bind(file, selectionMode, isPositionSelected(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Uses the same grid layout as the dated grid; attachToRoot is false because RecyclerView
        // adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_grid_item, parent, false);
        return new GridViewHolder(view, clickSubject, parent);
    }

    private static class GridViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final ImageView shadowCover;
        private final ImageView videoCover;
        private final ImageView driveIcon;
        private final ImageView bookmarkIcon;
        private final TextView fileName;
        private final View selectButton;
        private final ImageView actionButton;

        public GridViewHolder(View itemView,
                               PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clickSubject,
                               ViewGroup parent) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.file_imageview);
            shadowCover = itemView.findViewById(R.id.image_shadow_cover_view);
            videoCover = itemView.findViewById(R.id.video_cover_imageview);
            driveIcon = itemView.findViewById(R.id.drive_icon_img);
            bookmarkIcon = itemView.findViewById(R.id.bookmark_icon_img);
            fileName = itemView.findViewById(R.id.file_name_textview);
            selectButton = itemView.findViewById(R.id.select_button);
            actionButton = itemView.findViewById(R.id.action_button);
            driveIcon.setVisibility(View.VISIBLE);

            // Clicks are subscribed once per holder, not per bind. Each event reads
            // getAdapterPosition when the click happens, so it names the row the cell shows now.
            bindClicks(clickSubject, parent);
        }

        private void onItemClick(PublishSubject clickSubject, View view) throws Exception {
            clickSubject.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ITEM_CLICK, getAdapterPosition()));
        }

        private void onItemLongClick(PublishSubject clickSubject, View view) throws Exception {
            clickSubject.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ITEM_LONG_CLICK, getAdapterPosition()));
        }

        private void onActionClick(PublishSubject clickSubject, View v) throws Exception {
            clickSubject.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ACTION_CLICK, getAdapterPosition()));
        }

        private void onNameClick(PublishSubject clickSubject, View v) throws Exception {
            // A tap on the name emits ACTION_CLICK, the same event as the action button.
            clickSubject.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ACTION_CLICK, getAdapterPosition()));
        }

        private void bindClicks(PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clickSubject,
                                ViewGroup parent) {
            RxViews.fastClicksInGroup(itemView, parent).subscribe(x -> onItemClick(clickSubject, x));
            RxViews.longClicksInGroup(itemView, parent).subscribe(x -> onItemLongClick(clickSubject, x));
            RxViews.clicksInGroup(actionButton, parent).subscribe(x -> onActionClick(clickSubject, x));
            RxViews.clicksInGroup(fileName, parent).subscribe(x -> onNameClick(clickSubject, x));
        }

        public void bind(MetaObject file, boolean selectionMode, boolean selected) {
            // The more-button drawable is loaded with the application context, not the item view's
            // context.
            final Context context = AppApplication.appContext;
            // One image-type check drives the name, the shadow cover and the more-button icon
            // together.
            final boolean izImage = FileTypeConfig.isImageType(file.getIconType());
            final String fileNameStr = file.getObjectName();

            // bind tag
            actionButton.setTag(file);
            fileName.setText(fileNameStr);
            // Middle truncation keeps the start and end of a long name visible, such as its
            // extension.
            fileName.setEllipsize(TextUtils.TruncateAt.MIDDLE);

            // The action button hides in selection mode; the select mark shows only for a selected
            // cell in that mode.
            ViewUtils.setVisible(actionButton, !selectionMode);
            ViewUtils.setVisible(selectButton, selectionMode && selected);
            // Image items hide the name and show the shadow cover; other types do the reverse.
            // Example: a photo shows no name and uses file_tile_btn_more_02, while a document
            // shows its name and uses file_tile_btn_more_01.
            ViewUtils.setVisible(fileName, !izImage);
            ViewUtils.setVisible(shadowCover, izImage);

            Drawable drawable = ContextCompat.getDrawable(context, izImage?
                R.drawable.file_tile_btn_more_02: R.drawable.file_tile_btn_more_01);
            actionButton.setImageDrawable(drawable);


            // Visibility is set before the thumbnail request, which also receives the name,
            // shadow, cover and action views. The request is rebuilt on each bind, so a recycled
            // cell gets the new item's image.
            ThumbnailConfig.createDrawableThumbnailFull(
                thumbnail,
                ViewType.GRID,
                file.getThumbnailInfo().getThumb(),
                file.getIconType(),
                videoCover,
                fileName,
                shadowCover,
                actionButton)            .load();

            DriveIcon driveType = DriveIcon.getDriveTypeFromProvider(file.getMetaDriveType());
            // The drive badge uses the provider's tile-sized icon; the constructor already made
            // the badge visible.
            driveIcon.setImageResource(driveType.getMenuTileIconRes());

            ViewUtils.setVisible(bookmarkIcon, file.isBookmarked());
        }

        // spreads the horizontal gap of a three-column grid over its cells
        public void applyPadding(int columnIndex) {
             int left = 0, right = 0;
             // Column 0 pads twoThirds on the right, column 2 twoThirds on the left, and column 1,
             // through default, oneThird on each side. Each cell loses the same width, and the two
             // inner gaps are each oneThird plus twoThirds. Every case breaks, so default's place
             // between the cases changes nothing.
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
             // Bottom padding of oneDpPx, truncated to an int, spaces the rows; top stays 0.
             int bottom = (int) MessageHelper.oneDpPx;
            itemView.setPadding(left, top, right, bottom);
        }
    }
}
