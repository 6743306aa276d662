/*
 * Adapts PushSettingViewModel.handlePushResult to a LiveData map function: each loaded Resource is
 * handed to the view model, which keeps its SUCCESS data, and is then passed on unchanged.
 */
package com.milevo.toast.file.view.setting.push;

import androidx.arch.core.util.Function;

import com.milevo.toast.file.repository.Resource;

public final class PushSettingStatusMapper implements Function
{
    public final PushSettingViewModel viewModel;

    public PushSettingStatusMapper(PushSettingViewModel viewModel)
    {
        this.viewModel = viewModel;
    }

    @Override
    public final Object apply(Object o)
    {
        PushSettingViewModel viewModel = this.viewModel;
        Resource resource = (Resource) o;
        viewModel.handlePushResult(resource);
        return resource;
    }
}
