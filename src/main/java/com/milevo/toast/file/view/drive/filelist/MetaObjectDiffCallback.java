/*
 * Tells DiffUtil how to compare MetaObject entries: two entries are the same item when their keys
 * match, and have the same contents when their name, selected, new, bookmarked and trashed values
 * all match. A change to any other field is not reported as a content change by the diff.
 */
package com.milevo.toast.file.view.drive.filelist;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.milevo.toast.file.model.object.MetaObject;

import java.util.Objects;

public class MetaObjectDiffCallback extends DiffUtil.ItemCallback<MetaObject> {

    @Override
    public boolean areItemsTheSame(@NonNull MetaObject oldItem, @NonNull MetaObject newItem) {
        return Objects.equals(oldItem.getKey(), newItem.getKey());
    }

    @Override
    public boolean areContentsTheSame(@NonNull MetaObject oldItem, @NonNull MetaObject newItem) {

        boolean isObjectNameEquals = Objects.equals(oldItem.getObjectName(), newItem.getObjectName());
        boolean isSelectedEquals = Objects.equals(oldItem.isSelected(), newItem.isSelected());

        boolean isNewEquals = oldItem.isNew() == newItem.isNew();
        boolean isBookmarked = oldItem.isBookmarked() == newItem.isBookmarked();
        boolean isTrashed = oldItem.isTrashed() == newItem.isTrashed();

        return isObjectNameEquals && isSelectedEquals
                && isNewEquals && isBookmarked && isTrashed;
    }
}
