/*
 * Shows the drive list of the folder chooser, binding each MetaDrive to a ServiceViewHolder
 * together with the view model's otherServiceEnabled flag and current drive id, so every row can
 * be enabled or greyed out. Taps flow out through the inherited clickSubject.
 */
package com.milevo.toast.file.view.drive.folderchooser;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.milevo.toast.file.R;
import com.milevo.toast.file.model.service.MetaDrive;
import com.milevo.toast.file.view.base.adapter.BaseRecyclerListAdapter;
import com.milevo.toast.file.view.drive.folderchooser.viewholder.ServiceViewHolder;
import com.milevo.toast.file.view.drive.mydrive.DriveDiffCallback;

public class ServiceAdapter extends BaseRecyclerListAdapter<MetaDrive, ServiceViewHolder>
{

    private final FolderChooserViewModel viewModel;

    public ServiceAdapter(FolderChooserViewModel viewModel)
    {
        // DriveDiffCallback decides which rows change when a new drive list is submitted.
        super(new DriveDiffCallback());
        this.viewModel = viewModel;

    }

    @Override
    public void onBindViewHolder(@NonNull ServiceViewHolder holder, int position)
    {
        holder.bind(getItem(position), viewModel.isOtherServiceEnabled(), viewModel.getDriveId());
    }

    @NonNull
    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.file_list_item, viewGroup, false);
        // The parent view is passed on as the click boundary for RxViews.fastClicksInGroup.
        return new ServiceViewHolder(view, clickSubject, viewGroup);
    }

}
