/*
 * Passes the repository to the view model's constructor, which is package-private and takes an
 * argument, so the default factory cannot build it. The requested class is ignored, and every call
 * returns a new AutoUploadSettingViewModel.
 */
package com.milevo.toast.file.view.setting.autoupload;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.milevo.toast.file.repository.autoupload.AutoUploadCandidateRepository;

public class AutoUploadSettingViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private AutoUploadCandidateRepository repository;

    public AutoUploadSettingViewModelFactory(AutoUploadCandidateRepository repository) {
        this.repository = repository;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        //noinspection unchecked
        return (T) new AutoUploadSettingViewModel(repository);
    }
}
