/*
 * Shows gathered drive objects as a three-column grid followed by one footer row. The adapter
 * reports one more row than there are items, marks that last row as view type 2 and inflates a
 * plain footer for it, while every other row gets a GridViewHolder. Binding fills a holder with
 * the object's name, thumbnail, drive icon and selection state and pads it according to its
 * column. Each holder forwards item, long, action and name clicks, with its adapter position, to
 * the shared click subject inherited from SelectableObjectAdapter.
 */
package com.milevo.toast.file.view.drive.gather.adapter;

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
import com.milevo.toast.file.common.recyclerview.SimpleViewHolder;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.drive.filelist.SelectableObjectAdapter;
import com.milevo.toast.file.view.drive.gather.DriveIcon;
import com.milevo.toast.file.view.MessageHelper;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class GridAdapter extends SelectableObjectAdapter {
    public GridAdapter(List<MetaObject> items) {
        super(items);
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, so with 9 items the count is 10 and position 9 is the
        // footer.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == getItemCount() - 1 ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer sits at position items.size(), outside this range, so binding it only writes
        // the log line.
        if (position >= 0 && position < items.size()) {
            if (holder.getItemViewType() == 2) {
                return;
            }

            GridViewHolder gridViewHolder = (GridViewHolder) holder;
            // Padding uses the holder's current adapter position, which decides the grid column.
            gridViewHolder.applyPadding(gridViewHolder.getAdapterPosition());

            MetaObject fileObject = items.get(position);
            if (fileObject != null) {
                boolean selected = isItemSelected(position);
                gridViewHolder.bind(fileObject, selectionEnabled, selected);
            }
        } else {
            BaseLog.d("IndexOutOfBounds> position: " + position + ", size: " + items.size() + "==" + getItemCount());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == 2) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_list_item, parent, false);
            return new SimpleViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_grid_item, parent, false);
            return new GridViewHolder(v, clickSubject, parent);
        }
    }

    @Override
    public boolean isHeader(int position) {
        // True only for the trailing footer row.
        return getItemViewType(position) == 2;
    }

    private static class GridViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnailView, shadowView, videoCoverView, driveIconView, bookmarkIconView;
        private final TextView nameView;
        private final View selectView;
        private final ImageView actionButton;

        public GridViewHolder(View v, PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clickSubject, ViewGroup parent) {
            super(v);

            thumbnailView = v.findViewById(R.id.file_imageview);
            shadowView = v.findViewById(R.id.image_shadow_cover_view);
            videoCoverView = v.findViewById(R.id.video_cover_imageview);
            driveIconView = v.findViewById(R.id.drive_icon_img);
            bookmarkIconView = v.findViewById(R.id.bookmark_icon_img);
            nameView = v.findViewById(R.id.file_name_textview);
            selectView = v.findViewById(R.id.select_button);
            actionButton = v.findViewById(R.id.action_button);

            // The drive icon is made visible once here, since bind always sets its image.
            driveIconView.setVisibility(View.VISIBLE);
            bindClicks(clickSubject, parent);
        }

        private void onItemClick(PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clickSubject, View v) throws Exception {
            clickSubject.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ITEM_CLICK, getAdapterPosition()));
        }

        private void onItemLongClick(PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clickSubject, View v) throws Exception {
            clickSubject.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ITEM_LONG_CLICK, getAdapterPosition()));
        }

        private void onActionClick(PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clickSubject, View v) throws Exception {
            clickSubject.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ACTION_CLICK, getAdapterPosition()));
        }

        private void onNameClick(PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clickSubject, View v) throws Exception {
            clickSubject.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ACTION_CLICK, getAdapterPosition()));
        }

        /**
         * Each subscription reads getAdapterPosition at click time, so the emitted index follows
         * the holder after rows move rather than the position it was first bound at.
         */
        private void bindClicks(PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clickSubject, ViewGroup parent) {
            RxViews.fastClicksInGroup(itemView, parent)
                .subscribe(v -> onItemClick(clickSubject, v));
            RxViews.longClicksInGroup(itemView, parent)
                .subscribe(v -> onItemLongClick(clickSubject, v));
            RxViews.clicksInGroup(actionButton, parent)
                .subscribe(v -> onActionClick(clickSubject, v));
            RxViews.clicksInGroup(nameView, parent)
                .subscribe(v -> onNameClick(clickSubject, v));
        }


        /**
         * The action button carries the object as its tag; in selection mode the action button is
         * hidden, and the check view shows only for selected items.
         */
        public void bind(final MetaObject object, boolean selectionEnabled, boolean selected) {
            actionButton.setTag(object);
            String itemName = object.getObjectName();
            nameView.setText(itemName);
            nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            ViewUtils.setVisible(actionButton, !selectionEnabled);
            ViewUtils.setVisible(selectView, selectionEnabled && selected);

            // Image files show a shadow instead of the name label, and the same flag chooses the
            // action button's icon.
            boolean isImageType = FileTypeConfig.isImageType(object.getIconType());
            ViewUtils.setVisible(nameView, !isImageType);
            ViewUtils.setVisible(shadowView, isImageType);
            actionButton.setImageDrawable(
                ContextCompat.getDrawable(AppApplication.appContext, isImageType ?
                    2131231032 :
                    2131231031));

            // The thumbnail loader is given the video cover, name, shadow and action views along
            // with the image view, and is then started with load().
            ThumbnailConfig.createDrawableThumbnailFull(thumbnailView, ViewType.GRID,
                object.getThumbnailInfo().getThumb(),
                object.getIconType(),
                videoCoverView,
                nameView, shadowView, actionButton).load();

            DriveIcon driveIcon = DriveIcon.getDriveTypeFromProvider(object.getMetaDriveType());
            driveIconView.setImageResource(driveIcon.getMenuTileIconRes());

            // The bookmark badge is hidden on every bind.
            bookmarkIconView.setVisibility(View.GONE);
        }


        /**
         * The column is position % 3: column 0 gets twoThirdsDpPx on the right, column 2 gets
         * twoThirdsDpPx on the left, and column 1 gets oneThirdDpPx on each side. Position 7 gives
         * 1, so a third on each side; NO_POSITION (-1) gives -1 and falls into the default case.
         */
        public void applyPadding(int position) {
            // Spread the horizontal gutter across the three grid columns
            int left = 0, right = 0;
            switch (position % 3) {
                case 0:
                    right = MessageHelper.twoThirdsDpPx;
                    break;
                case 1:
                default:
                    left = right = MessageHelper.oneThirdDpPx;
                    break;
                case 2:
                    left = MessageHelper.twoThirdsDpPx;
                    break;
            }
            // The bottom padding is oneDpPx cast to int, the same for every column.
            itemView.setPadding(left, 0, right, (int) MessageHelper.oneDpPx);
        }
    }
}
