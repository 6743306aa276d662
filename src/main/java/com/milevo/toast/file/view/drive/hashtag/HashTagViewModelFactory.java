/*
 * Builds HashTagViewModel from the two repositories passed in, which lets ViewModelProvider create
 * a view model whose constructor takes arguments.
 */
package com.milevo.toast.file.view.drive.hashtag;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.milevo.toast.file.repository.device.GatherObjectRepository;
import com.milevo.toast.file.repository.hashtag.HashTagRepository;

public class HashTagViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private HashTagRepository repository;
    private GatherObjectRepository dataSource;

    public HashTagViewModelFactory(HashTagRepository repository, GatherObjectRepository dataSource) {
        this.repository = repository;
        this.dataSource = dataSource;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is not inspected; every call returns a new HashTagViewModel through an
        // unchecked cast.
        return (T) new HashTagViewModel(repository, dataSource);
    }
}
