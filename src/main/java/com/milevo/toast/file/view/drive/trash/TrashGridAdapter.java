/*
 * Shows trash items as a three-column grid followed by a row of empty footer cells, and turns taps
 * on each cell into click events on the shared click subject from SelectableObjectAdapter.
 * getItemCount and getItemViewType decide which positions hold items and which hold footers, and
 * onCreateViewHolder and onBindViewHolder then build and fill only the item cells. Each item
 * holder subscribes to its clicks once, when it is created. bind reloads the thumbnail, name and
 * column padding every time a holder is reused.
 */
package com.milevo.toast.file.view.drive.trash;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.common.recyclerview.SimpleViewHolder;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.rxjava.RxViews;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.drive.filelist.SelectableObjectAdapter;

import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class TrashGridAdapter extends SelectableObjectAdapter {

    /**
     * Gap between grid cells in pixels, computed once from ViewUtils.dpToPxFloat(1.0F) when the
     * class loads.
     */
    private static final float GRID_SPACING = ViewUtils.dpToPxFloat(1.0F);

    TrashGridAdapter(final List<MetaObject> items) {
        super(items);
    }

    @Override
    public int getItemCount() {
        // three footer cells fill one row of the three-column grid
        if (items.isEmpty()) {
            return 0;
        } else {
            // With 5 items this returns 8: positions 0 to 4 are items and 5 to 7 are footers.
            return items.size() + 3;
        }
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType = 1;

        // The last three positions are footers, so n items put footers at n, n+1 and n+2, and
        // items.get is never reached for them.
        if (position >= getItemCount() - 3) {
            itemViewType = 2;
        }

        return itemViewType;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == 2) {
            return;
        }

        final GridViewHolder gridViewHolder = (GridViewHolder) holder;
        // All footers sit after the items, so an item's position is also its index into items.
        gridViewHolder.bind(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_list_item, parent, false);
            return new SimpleViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_grid_item, parent, false);
        return new GridViewHolder(view, clickSubject, parent);
    }

    private static class GridViewHolder extends RecyclerView.ViewHolder {

        private final ImageView thumbnail;
        private final ImageView videoCover;
        private final ImageView shadowCover;
        private final TextView nameText;
        private final ImageView actionButton;

        public GridViewHolder(final View view, final PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clickSubject, final ViewGroup itemGroup) {
            super(view);

            thumbnail = view.findViewById(R.id.file_imageview);
            videoCover = view.findViewById(R.id.video_cover_imageview);
            shadowCover = view.findViewById(R.id.image_shadow_cover_view);
            nameText = view.findViewById(R.id.file_name_textview);
            actionButton = view.findViewById(R.id.action_button);

            // Subscribed once per holder rather than per bind, so recycling a holder adds no
            // further subscriptions.
            bindClicks(clickSubject, itemGroup);
        }

        private void onItemClick(final PublishSubject subject, final View view) throws Exception {
            // getAdapterPosition is read at tap time, so a recycled holder reports the position it
            // currently shows.
            subject.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ITEM_CLICK, getAdapterPosition()));
        }

        private void onActionClick(final PublishSubject subject, final View view) throws Exception {
            subject.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ACTION_CLICK, getAdapterPosition()));
        }

        private void onNameClick(final PublishSubject subject, final View view) throws Exception {
            // A tap on the name is reported as ACTION_CLICK, the same type as the action button.
            subject.onNext(new Pair<>(RxRecyclerViewAdapter.CLICK_TYPE.ACTION_CLICK, getAdapterPosition()));
        }

        private void bindClicks(final PublishSubject<Pair<RxRecyclerViewAdapter.CLICK_TYPE, Integer>> clickSubject, final ViewGroup itemGroup) {
            RxViews.fastClicksInGroup(itemView, itemGroup).subscribe(view -> onItemClick(clickSubject, view));
            RxViews.clicksInGroup(actionButton, itemGroup).subscribe(view -> onActionClick(clickSubject, view));
            RxViews.clicksInGroup(nameText, itemGroup).subscribe(view -> onNameClick(clickSubject, view));
        }

        void bind(final MetaObject item) {
            // The padding depends on the column of the current position, so it is set again on
            // every bind.
            applyPadding();

            ThumbnailConfig.createDrawableThumbnailFull(thumbnail, ViewType.GRID, item.getThumbnailInfo().getThumb(), item.getIconType(), videoCover, nameText, shadowCover, actionButton).load();

            nameText.setText(item.getObjectName());
        }

        // shares the spacing between the three columns so all cells stay equally wide
        public void applyPadding() {
            final int column = getAdapterPosition() % 3;

            int startAndBottomPadding = (int) (GRID_SPACING / 3);
            int endPadding = (int) (GRID_SPACING / 3);

            if (column == 0) {
                startAndBottomPadding = (int) (GRID_SPACING * (2f / 3f));
                endPadding = 0;
            } else if (column == 2) {
                endPadding = (int) (GRID_SPACING * (2f / 3f));
                startAndBottomPadding = 0;
            }

            // setPadding takes left, top, right and bottom, so endPadding goes on the left,
            // startAndBottomPadding on the right and the full spacing below. If GRID_SPACING is 3
            // px, column 0 gets left 0 and right 2, column 1 gets 1 and 1, and column 2 gets 2 and
            // 0. Each cell gives up 2 px, and every gap between neighbours adds up to 3 px.
            itemView.setPadding(endPadding, 0, startAndBottomPadding, (int) GRID_SPACING);
        }
    }
}
