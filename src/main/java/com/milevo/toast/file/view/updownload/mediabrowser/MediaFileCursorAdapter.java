/*
 * Binds rows of a MediaStore cursor to tiles that show a name and either a Glide thumbnail or the
 * type's default icon, and keeps a multi-selection as a sorted set of positions. Column indexes
 * are resolved once per cursor in swapCursor and then used by bindItem. Clicks and long clicks
 * reach ClickListener by position. The selection methods update the set and rebind the affected
 * rows, and cancelRequests stops the thumbnail loads started while binding.
 */
package com.milevo.toast.file.view.updownload.mediabrowser;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.milevo.toast.file.R;
import com.milevo.toast.file.common.file.MediaStoreHelper;
import com.milevo.toast.file.common.recyclerview.CursorAdapter;
import com.milevo.toast.file.common.util.MediaUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The media files of one folder from a MediaStore cursor, with a selection kept by position.
 */
public class MediaFileCursorAdapter extends CursorAdapter<MediaFileCursorAdapter.ItemViewHolder> {

    public interface ClickListener {
        void onClick(int position);

        void onLongClick(int position);
    }

    private final Context context;
    private final MediaUtil.MEDIA_TYPE mediaType;
    private final ClickListener clickListener;
    /**
     * Stores positions, not row ids, so a new cursor leaves the same positions selected until
     * deselectAll or setAllSelected runs. The set stays sorted, so both getters return ascending
     * order.
     */
    private final TreeSet<Integer> selected = new TreeSet<>();
    /**
     * Every thumbnail view given a Glide load since the last cancelRequests. The list is emptied
     * there.
     */
    private final List<ImageView> loadingViews = new ArrayList<>();
    private MediaColumnIndexes columns;

    public MediaFileCursorAdapter(Context context, MediaUtil.MEDIA_TYPE mediaType, ClickListener clickListener) {
        this.context = context;
        this.mediaType = mediaType;
        this.clickListener = clickListener;
    }

    @Override
    public void swapCursor(Cursor newCursor) {
        // The indexes are worked out before the super call, so the adapter never pairs the new
        // cursor with the old cursor's columns. A null cursor leaves them null.
        columns = newCursor == null ? null : new MediaColumnIndexes(mediaType, newCursor);
        super.swapCursor(newCursor);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_file_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void bindItem(ItemViewHolder holder, Cursor cursor, int position) {
        // A missing display name column (a negative index) shows an empty name instead of reading
        // the cursor.
        holder.nameView.setText(columns.displayNameIndex < 0 ? null : cursor.getString(columns.displayNameIndex));
        holder.itemView.setSelected(isSelected(position));
        // Audio, or a cursor without the id column, gets the type's default icon. Otherwise the
        // row id is appended to the content URI picked by the enum's ordinal, and Glide loads that
        // URI.
        if (mediaType != MediaUtil.MEDIA_TYPE.AUDIO && columns.primaryIndex >= 0) {
            long id = cursor.getLong(columns.primaryIndex);
            Glide.with(context)
                    .load(ContentUris.withAppendedId(MediaStoreHelper.MEDIA_CONTENT_URIS[mediaType.ordinal()], id))
                    .into(holder.thumbnailView);
            loadingViews.add(holder.thumbnailView);
        } else {
            holder.thumbnailView.setImageResource(MediaUtil.getDefaultIconRes(mediaType));
        }
    }

    public boolean isSelected(int position) {
        return selected.contains(position);
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public void setSelected(int position, boolean isSelected) {
        if (isSelected) {
            selected.add(position);
        } else {
            // TreeSet.remove takes an Object, so the int is boxed and removed as a value, not as
            // an index.
            selected.remove(position);
        }
        notifyItemChanged(position);
    }

    /** Flips one position; returns whether it is now selected. */
    public boolean toggleSelection(int position) {
        setSelected(position, !isSelected(position));
        return isSelected(position);
    }

    public void setAllSelected(boolean allSelected) {
        selected.clear();
        if (allSelected) {
            // Marks every current position; for example, 3 items give {0, 1, 2}.
            // notifyDataSetChanged then rebinds every row so each shows its new state.
            for (int i = 0; i < getItemCount(); i++) {
                selected.add(i);
            }
        }
        notifyDataSetChanged();
    }

    public void deselectAll() {
        setAllSelected(false);
    }

    /** Selected positions in ascending order. */
    public Integer[] getSelectedArray() {
        return selected.toArray(new Integer[0]);
    }

    public List<Integer> getSelectedPositions() {
        // Returns a new list, so callers can change it without touching the selection.
        return new ArrayList<>(selected);
    }

    public void cancelRequests() {
        for (ImageView view : loadingViews) {
            Glide.with(context).clear(view);
        }
        loadingViews.clear();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnailView;
        final TextView nameView;

        ItemViewHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.thumbnail);
            nameView = itemView.findViewById(R.id.name);
            // getAdapterPosition can be NO_POSITION (-1) during layout changes, and that value
            // reaches the listener unchanged.
            itemView.setOnClickListener(v -> clickListener.onClick(getAdapterPosition()));
            itemView.setOnLongClickListener(v -> {
                clickListener.onLongClick(getAdapterPosition());
                return true;
            });
        }
    }
}
