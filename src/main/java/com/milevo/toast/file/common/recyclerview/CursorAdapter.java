/*
 * Backs a RecyclerView adapter with one Cursor: the item count comes from the cursor, and each
 * bind moves the cursor to the position before handing it to the subclass's bindItem.
 */
package com.milevo.toast.file.common.recyclerview;

import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Cursor 를 데이터로 사용하는 Adapter
 */
public abstract class CursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private Cursor cursor;

    @Override
    public int getItemCount() {
        return  cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        bindItem(holder, getItem(position), position);
    }

    public abstract void bindItem(VH holder, Cursor cursor, int position);

    /**
     * Returns the one shared Cursor, just repositioned, so bindItem must read its columns before
     * the next getItem moves it; a closed cursor comes back unmoved.
     */
    public Cursor getItem(int position){
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToPosition(position);
        }
        return cursor;
    }

    public void swapCursor(Cursor newCursor ) {
        // Passing null closes the old cursor, but a non-null replacement leaves the old one open,
        // so the caller still owns it.
        if (newCursor == null && cursor != null && !cursor.isClosed()) {
            cursor.close();
            cursor = null;
            notifyDataSetChanged();
            return;
        }

        this.cursor = newCursor;
        notifyDataSetChanged();
    }
}
