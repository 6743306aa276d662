/*
 * Binds FileInfo rows for the folder chooser. It inflates file_list_item views whose clicks feed
 * clickSubject, which the dialog subscribes to. Each bind asks the view model whether the item is
 * an allowed directory, not excluded and selectable, and passes those three flags to the holder.
 */
package com.milevo.toast.file.view.local.folderchooser;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.milevo.toast.file.R;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.view.base.adapter.BaseConfigListAdapter;
import com.milevo.toast.file.view.local.filelist.LocalFileItemCallback;
import com.milevo.toast.file.view.local.folderchooser.viewholder.ListViewHolder;

/** Adapter for the folder chooser list. */
public class FolderChooserAdapter extends BaseConfigListAdapter<FileInfo, ListViewHolder> {
    /**
     * Used on every bind to compute the per-item flags; the same instance is also handed to the
     * base class.
     */
    private final FolderChooserViewModel viewModel;

    public FolderChooserAdapter(FolderChooserViewModel viewModel) {
        super(new LocalFileItemCallback(), viewModel, false);
        this.viewModel = viewModel;
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_list_item, parent, false);
        return new ListViewHolder(view, clickSubject, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
        FileInfo item = getItem(position);
        holder.bind(item,
                viewModel.isDirectoryAllowed(item),
                viewModel.isNotExcludedFolder(item),
                viewModel.isFileSelectable(item));
    }
}
