/*
 * Lays out file metadata in rows of three, one RecyclerView row per group, followed by a single
 * footer row. getItemViewType picks one of three group layouts and stores the choice per group
 * index in viewTypeCache, so a group keeps its layout when scrolled back into view; refreshAll
 * empties that cache. onBindViewHolder maps a row back to its three item indices and hides the
 * slots that fall past the end of the list.
 */
package com.milevo.toast.file.view.drive.filelist;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.common.recyclerview.SimpleViewHolder;
import com.milevo.toast.file.common.util.CollectionUtils;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.view.base.adapter.BaseRecyclerListAdapter;
import com.milevo.toast.file.view.drive.filelist.viewholder.GridItemViewHolder;

import java.util.HashMap;

public class GridLookListAdapter extends BaseRecyclerListAdapter<MetaObject, RecyclerView.ViewHolder> {
    private FileListPresenter presenter;
    /**
     * Maps a group index to the layout type chosen for it; only refreshAll clears it.
     */
    private HashMap<Integer, Integer> viewTypeCache = new HashMap<>();

    GridLookListAdapter(FileListPresenter presenter) {
        super(new MetaObjectDiffCallback());
        this.presenter = presenter;
    }

    /**
     * Item index to row: items 0-2 are row 0 and items 3-5 are row 1.
     */
    private int groupIndexOf(int listIndex){
        return listIndex / 3;
    }

    /**
     * First item index of a row: row 2 starts at item 6.
     */
    private int groupStartPosition(int groupIndexOf){
        return groupIndexOf * 3;
    }

    /**
     * Row count for listCount items: 7 items give 3 rows, the last holding one item.
     */
    private int groupCountOf(int listCount){
        if(listCount == 0){
            return 0;
        }else{
            // number of groups of 3, rounded up
            return listCount/3 +
                    (listCount%3 == 0 ? 0 : 1);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, which is present even for an empty list, so an empty list
        // has 1 row.
        return groupCountOf(super.getItemCount()) + 1;
    }

    // 0: layout a, 1: layout b, 2: layout c, 4: footer
    @Override
    public int getItemViewType(int position) {
        // The final row is always the footer.
        int lastItemIndex = getItemCount() - 1;
        if(position == lastItemIndex){
            return 4;
        }
        int groupStartPosition = groupStartPosition(position);
        // Even rows, and any row whose three-item group runs past the end of the list, get layout
        // 0 without being cached. With 7 items, row 1 (items 3-5) can get another layout, while
        // row 2 (item 6 only) gets 0.
        if(position % 2 != 1 || groupStartPosition + 3 > super.getItemCount()){
            return 0;
        }
        // Odd rows 1, 3 and 5 map to cache keys 0, 1 and 2.
        int groupIndex = (position - 1) / 2;
        if(viewTypeCache.containsKey(groupIndex)){
            return viewTypeCache.get(groupIndex);
        }
        // any non-image item around this group keeps the plain layout
        int newViewType = -1;
        // For row 1 this checks items 0 to 5, from three before the row's first item up to its
        // last.
        for(int i = -3; i< 3; ++i){
            if(!FileTypeConfig.isImageType(getItem(groupStartPosition + i).getIconType())){
                newViewType = 0;
            }
        }
        if(newViewType == -1){
            // The first cached group, if it is all images, takes layout 1.
            if(groupIndex == 0){
                newViewType = 1;
            }
        }

        // alternate with the nearest cached neighbour group
        int offset = 1;
        int maxOffset = 5;
        // Searches outward up to five groups, checking the next group before the previous one at
        // each distance, and takes the opposite of the first cached neighbour's layout: 1 becomes
        // 2, while 0 or 2 becomes 1.
        while(offset <= maxOffset && newViewType == -1){
            for(int group = 0; group < 2; ++group){
                int start = groupIndex + ((group == 0 ? 1 : -1) * offset);
                if(viewTypeCache.containsKey(start)){
                    if (viewTypeCache.get(start) == 1) {
                        newViewType = 2;
                    } else {
                        newViewType = 1;
                    }
                    break;
                }
            }
            offset += 1;
        }
        // With no cached neighbour within five groups, the layout falls back to 1.
        if (newViewType == -1) {
            newViewType = 1;
        }
        // A layout 0 from the image check is cached too, so later neighbours alternate against it
        // and pick 1.
        viewTypeCache.put(groupIndex, newViewType);
        return newViewType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId;
        if (viewType == 1) {
            layoutId = R.layout.grid_look_list_group_item_b;
        } else if (viewType == 2) {
            layoutId = R.layout.grid_look_list_group_item_c;
        } else if (viewType == 4) {
            // The footer always uses the shared-list footer layout, whereas the list and grid
            // adapters choose by isShared.
            return new SimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_list_item_share, parent, false));
        } else {
            // Type 0 and any unrecognised type use layout a.
            layoutId = R.layout.grid_look_list_group_item_a;
        }
        return new GridItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false), clickSubject, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 4) {
            return;
        }
        GridItemViewHolder gridViewHolder = (GridItemViewHolder) holder;
        // Padding follows the row's layout type.
        gridViewHolder.setItemPadding(holder.getItemViewType());
        int groupStartPosition = groupStartPosition(position);
        for(int i = 0; i < 3; ++i){
            int groupItemPosition = groupStartPosition + 0 + i;
            // The last row can be partial: with 7 items, row 2 shows slot 0 and hides slots 1 and
            // 2.
            boolean isValid = groupItemPosition < super.getItemCount();
            gridViewHolder.setItemVisible(i, isValid);
            if (isValid) {
                MetaObject metaObject = getItem(groupItemPosition);
                boolean isSelectMode = presenter.isSelectable();
                // Selection is queried by item index, not by row index.
                boolean isSelected = presenter.isSelectedAt(groupItemPosition);
                boolean showAction = presenter.canManageShare;
                String shareToken = presenter.shareToken;
                gridViewHolder.bind(i, metaObject, isSelectMode, isSelected, showAction, shareToken);
            }
        }
    }

    @Override
    public void refreshAll() {
        // 보기 방식 캐시를 초기화한다.
        viewTypeCache.clear();
    }

    @Override
    public void refreshItem(int position) {
        // The item position is converted to its row so the whole three-item row is rebound; item 4
        // refreshes row 1.
        int groupPosition = groupIndexOf(position);
        if (CollectionUtils.isIndexOutOfBounds(groupPosition, getItemCount())) {
            return;
        }
        notifyItemChanged(groupPosition);
    }
}
