/*
 * Callback for a tap or a long press on a list item, given its view and adapter position.
 */
package com.milevo.toast.file.common.recyclerview;

import android.view.View;

public interface RecyclerSimpleItemClickListener$OnItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
