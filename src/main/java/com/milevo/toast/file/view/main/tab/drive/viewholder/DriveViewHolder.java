/*
 * Shows one row of the drive tab list: either a connected drive with its storage usage, or a guide
 * for a service not yet connected. The object it is bound to is kept in item. Taps report that
 * object on the item subject, and long presses reach the adapter's long-click subject only for
 * drives. bindDrive or bindGuide must run before the row is tapped, or a tap emits a null item.
 */
package com.milevo.toast.file.view.main.tab.drive.viewholder;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.model.service.MetaDrive;
import com.milevo.toast.file.model.service.Storage;
import com.milevo.toast.file.view.main.tab.drive.DriveGuideItem;

import io.reactivex.subjects.PublishSubject;

/**
 * A connected drive (name and usage) or the guide row of a service not connected yet. A click
 * emits (position, MetaDrive or DriveGuideItem); a long press on a drive emits (position, MetaDrive) as a long click.
 */
public class DriveViewHolder extends RecyclerView.ViewHolder {

    private final ImageView iconView;
    private final TextView nameView;
    private final TextView usageView;
    /**
     * Set only by the bind methods; its runtime class decides whether a long press is handled.
     */
    private Object item;

    public DriveViewHolder(View itemView, PublishSubject<Pair<Integer, Object>> itemEventSubject, ViewGroup parent) {
        super(itemView);
        iconView = itemView.findViewById(R.id.drive_icon);
        nameView = itemView.findViewById(R.id.drive_name);
        usageView = itemView.findViewById(R.id.drive_usage);
        itemView.setOnClickListener(v -> itemEventSubject.onNext(new Pair<>(getAdapterPosition(), item)));
        // A long press on a drive goes to the adapter's long-click stream (its drive sheet).
        itemView.setOnLongClickListener(v -> {
            // Guide rows return false, so the long press is not consumed and nothing is emitted.
            // For drives, parent must be the RecyclerView whose adapter is an
            // RxRecyclerViewAdapter, or the casts below throw ClassCastException.
            if (!(item instanceof MetaDrive)) return false;
            ((RxRecyclerViewAdapter) ((RecyclerView) parent).getAdapter()).getLongClickSubject()
                    .onNext(new Pair<>(getAdapterPosition(), item));
            return true;
        });
    }

    public void bindDrive(MetaDrive drive, Storage storage) {
        item = drive;
        nameView.setText(drive.getDisplayName());
        // A null storage hides the usage line; otherwise the line reads the usage, a slash, then
        // the limit, each formatted by formatFileSize.
        usageView.setVisibility(storage == null ? View.GONE : View.VISIBLE);
        if (storage != null) {
            usageView.setText(StringUtils.formatFileSize(storage.getUsage()) + " / "
                    + StringUtils.formatFileSize(storage.getLimit()));
        }
    }

    public void bindGuide(DriveGuideItem guideItem) {
        item = guideItem;
        iconView.setImageResource(guideItem.getGuideIconRes());
        nameView.setText(guideItem.getServiceNameRes());
        // The usage line must be hidden here, since a recycled drive row may still have it
        // visible.
        usageView.setVisibility(View.GONE);
    }
}
