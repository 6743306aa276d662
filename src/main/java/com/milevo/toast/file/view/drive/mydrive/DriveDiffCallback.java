/*
 * Decides for DiffUtil which MetaDrive rows stand for the same drive and whether a row needs
 * rebinding.
 */
package com.milevo.toast.file.view.drive.mydrive;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.milevo.toast.file.model.service.MetaDrive;

import java.util.Objects;

/**
 * Drives are the same item when their drive ids match; a row is rebound when its name, account
 * or provider changes.
 */
public class DriveDiffCallback extends DiffUtil.ItemCallback<MetaDrive> {

    @Override
    public boolean areItemsTheSame(@NonNull MetaDrive oldItem, @NonNull MetaDrive newItem) {
        // Objects.equals lets null ids compare, so two drives that both lack an id count as the
        // same item.
        return Objects.equals(oldItem.getDriveId(), newItem.getDriveId());
    }

    @Override
    public boolean areContentsTheSame(@NonNull MetaDrive oldItem, @NonNull MetaDrive newItem) {
        // DiffUtil asks this only for pairs that areItemsTheSame matched. Changes to any other
        // MetaDrive field leave the row as it was.
        return Objects.equals(oldItem.getDisplayName(), newItem.getDisplayName())
                && Objects.equals(oldItem.getUserId(), newItem.getUserId())
                && Objects.equals(oldItem.getDriveProvider(), newItem.getDriveProvider());
    }
}
