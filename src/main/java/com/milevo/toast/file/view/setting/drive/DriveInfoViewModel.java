/*
 * Supplies the drive list and loads each drive's storage information in the background. loadDrives
 * takes the current drives from DriveDeviceState, sorts them in place, returns them at once and
 * starts one storage request per drive. Each outcome is posted separately to the result LiveData
 * as a success or an error Resource. An active observer sees every update; one that becomes active
 * later sees only the latest. Subscriptions are collected in a CompositeDisposable, which is
 * disposed, together with cancelling the repository, in onCleared.
 */
package com.milevo.toast.file.view.setting.drive;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.android.volley.VolleyError;
import com.milevo.toast.file.application.AppExecutors;
import com.milevo.toast.file.application.SortConfig;
import com.milevo.toast.file.model.service.DriveInfo;
import com.milevo.toast.file.model.service.MetaDrive;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.ResponseUtils;
import com.milevo.toast.file.repository.device.DriveInfoRepository;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class DriveInfoViewModel extends ViewModel {

    /**
     * Needed because the view model's constructor takes the repository. create accepts only
     * DriveInfoViewModel or a supertype of it.
     */
    public static class DriveInfoViewModelFactory implements ViewModelProvider.Factory {
        private final DriveInfoRepository repository;

        DriveInfoViewModelFactory(DriveInfoRepository repository) {
            this.repository = repository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            if (!modelClass.isAssignableFrom(DriveInfoViewModel.class)) {
                throw new IllegalArgumentException("Invalid ViewModel class. [" + modelClass.getName() + "]");
            }

            // The unchecked cast holds because the check above ensures modelClass can hold a
            // DriveInfoViewModel.
            return (T) new DriveInfoViewModel(repository);
        }
    }


    private final MediatorLiveData<Resource<DriveInfo>> result = new MediatorLiveData<>();

    private final DriveInfoRepository repository;

    private CompositeDisposable disposables;

    /**
     * Replaced on each loadDrives; the same list object is returned to the activity and iterated
     * by fetchStorageInfo.
     */
    private CopyOnWriteArrayList<MetaDrive> drives = new CopyOnWriteArrayList<>();

    private ObservableSource<DriveInfo> loadStorage(Executor executor, MetaDrive drive) throws Exception {
        // A failure is published on the main thread and ends only this drive's load.
        return repository.fetchDriveInfo(drive.getDriveId()).subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(this::onStorageError)
                .onErrorResumeNext(Observable.empty());
    }

    private void onStorageLoaded(@NonNull DriveInfo info) throws Exception {
        result.setValue(Resource.success(info));
    }

    /**
     * Each error is published with null data, which the activity ignores. Volley errors are also
     * passed to DriveDeviceState; other errors are converted to a VolleyError and only published.
     */
    private void onStorageError(Throwable error) throws Exception {
        if (error instanceof VolleyError) {
            result.setValue(Resource.error((VolleyError) error, null));
            DriveDeviceState.getInstance().handleVolleyError((VolleyError) error);
        } else {
            result.setValue(Resource.error(ResponseUtils.toVolleyError(error), null));
        }
    }

    /**
     * flatMap subscribes to every drive's request at once, so results are published in the order
     * they finish, not in list order.
     */
    private void fetchStorageInfo() {
        if (drives == null) {
            return;
        }

        Executor workerExecutor = AppExecutors.getInstance().getWorkerExecutor();
        // Loads the storage of every drive on the worker executor and delivers the results on the main thread.
        disposables.add(Observable.fromIterable(drives)
                .flatMap(drive -> this.loadStorage(workerExecutor, drive))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onStorageLoaded, this::onStorageError)
        );
    }


    LiveData<Resource<DriveInfo>> getResult() {
        return result;
    }

    /**
     * Sorting happens before the fetch starts and before the list is returned, so rows appear in
     * SortConfig order.
     */
    List<MetaDrive> loadDrives() {
        drives = DriveDeviceState.getInstance().getDrives();
        SortConfig.sortMetaDrivesInPlace(drives);
        this.fetchStorageInfo();

        return drives;
    }

    @Override
    protected void onCleared() {
        // Releases the repository's requests and the subscriptions so no callback reaches result
        // once the owner is finished.
        repository.cancelAll();
        disposables.dispose();
    }

    /**
     * Private, so instances are made only through DriveInfoViewModelFactory.
     */
    private DriveInfoViewModel(DriveInfoRepository repository) {
        this.repository = repository;
        disposables = new CompositeDisposable();
    }
}
