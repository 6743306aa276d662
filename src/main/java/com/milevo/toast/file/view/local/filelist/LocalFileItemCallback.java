/*
 * Tells DiffUtil how to compare FileInfo items: identity by key, and contents by name, selection,
 * thumbnail URL, new flag and playing flag. A change only in fields outside these five does not
 * rebind the row.
 */
package com.milevo.toast.file.view.local.filelist;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.milevo.toast.file.remote.model.FileInfo;

import java.util.Objects;

public class LocalFileItemCallback extends DiffUtil.ItemCallback<FileInfo> {
    @Override
    public boolean areItemsTheSame(@NonNull FileInfo oldItem, @NonNull FileInfo newItem) {

        return Objects.equals(oldItem.getKey(), newItem.getKey());
    }

    @Override
    public boolean areContentsTheSame(@NonNull FileInfo oldItem, @NonNull FileInfo newItem) {
        return Objects.equals(oldItem.getObjectName(), newItem.getObjectName())
                && Objects.equals(oldItem.isSelected(), newItem.isSelected())
                && Objects.equals(oldItem.getThumbnailUrl(), newItem.getThumbnailUrl())
                && oldItem.isNew() == newItem.isNew()
                && oldItem.isPlaying() == newItem.isPlaying()
                ;
    }
}
