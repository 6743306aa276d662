/*
 * Adapts a list of MetaObject to file_list_item rows held by FolderViewHolder, with list diffing
 * done by MetaObjectDiffCallback; clicks from every holder feed the inherited click subject.
 */
package com.milevo.toast.file.view.drive.folderchooser;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.milevo.toast.file.R;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.view.base.adapter.BaseRecyclerListAdapter;
import com.milevo.toast.file.view.drive.filelist.MetaObjectDiffCallback;
import com.milevo.toast.file.view.drive.folderchooser.viewholder.FolderViewHolder;

public class FolderChooserAdapter extends BaseRecyclerListAdapter<MetaObject, FolderViewHolder> {
    /**
     * Given by the caller and asked on every bind whether an item can be selected.
     */
    private final FolderChooserViewModel viewModel;

    public FolderChooserAdapter(FolderChooserViewModel viewModel) {
        super(new MetaObjectDiffCallback());

        this.viewModel = viewModel;
    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.file_list_item, parent, false);

        // clickSubject is inherited from BaseRecyclerListAdapter.
        return new FolderViewHolder(itemView, clickSubject, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull FolderViewHolder viewHolder, int position) {
        MetaObject object = getItem(position);
        // Selectability is read at bind time, so a change in the view model only shows once that
        // row is rebound.
        boolean isSelectable = viewModel.isSelectable(object);

        viewHolder.bind(object, isSelectable);
    }
}
