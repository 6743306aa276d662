/*
 * Tells DiffUtil how to match archive entries across two list versions: two entries are the same
 * item when their paths are equal.
 */
package com.milevo.toast.file.view.local.compress;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.milevo.toast.file.compress.archivers.ArchiveEntryObject;

import java.util.Objects;

public class ArchiveEntryDiffCallback extends DiffUtil.ItemCallback<ArchiveEntryObject> {
  @Override
  public boolean areItemsTheSame(@NonNull ArchiveEntryObject oldItem, @NonNull ArchiveEntryObject newItem) {
    return Objects.equals(oldItem.getPath(), newItem.getPath());
  }

  @Override
  public boolean areContentsTheSame(@NonNull ArchiveEntryObject oldItem, @NonNull ArchiveEntryObject newItem) {
    // Content counts as unchanged only when both the path and the last-modified value match, so an
    // entry whose modification time changed is redrawn in place.
    return Objects.equals(oldItem.getPath(), newItem.getPath())
            && Objects.equals(oldItem.getLastModified(), newItem.getLastModified());
  }
}
