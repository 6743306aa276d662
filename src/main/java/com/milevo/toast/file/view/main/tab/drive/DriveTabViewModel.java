/*
 * Loads and holds the drive tab's data as LiveData of Resource values: account info (About),
 * per-drive info, recent gathered files and share presence. loadAbout feeds onAbout, which on
 * success writes storage and drives into the shared DriveDeviceState, sorts the drives, refreshes
 * drive ids and then calls loadDriveInfos. loadDriveInfos fetches each drive's info concurrently
 * on the worker executor with RxJava and delivers results on the main thread; a failing drive
 * becomes an error value instead of ending the stream. onCleared cancels repository requests and
 * disposes the Rx subscriptions.
 */
package com.milevo.toast.file.view.main.tab.drive;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.android.volley.VolleyError;
import com.milevo.toast.file.application.AppExecutors;
import com.milevo.toast.file.application.SortConfig;
import com.milevo.toast.file.model.object.gather.GatherResponse;
import com.milevo.toast.file.model.service.About;
import com.milevo.toast.file.model.service.DriveInfo;
import com.milevo.toast.file.model.service.MetaDrive;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.repository.ResponseUtils;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.Status;
import com.milevo.toast.file.repository.device.DriveInfoRepository;
import com.milevo.toast.file.repository.device.GatherObjectRepository;
import com.milevo.toast.file.repository.share.ShareRepository;
import com.milevo.toast.file.view.drive.gather.DRIVE_GATHER_TYPE;
import com.milevo.toast.file.view.drive.share.root.ShareDirection;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Executor;

public class DriveTabViewModel extends ViewModel
{
    private final DriveInfoRepository      driveRepository;
    private final GatherObjectRepository   gatherRepository;
    private final ShareRepository          shareRepository;
    /**
     * Holds the per-drive info subscriptions so onCleared can dispose them.
     */
    private final CompositeDisposable disposables;

    /**
     * MediatorLiveData lets each load call attach a repository LiveData as a source and transform
     * its values.
     */
    private final MediatorLiveData<Resource<About>>                    aboutData     = new MediatorLiveData<>();
    private final MediatorLiveData<Resource<DriveInfo>>                driveInfoData = new MediatorLiveData<>();
    private final MediatorLiveData<Resource<GatherResponse>>           gatherData    = new MediatorLiveData<>();
    private final MediatorLiveData<Resource<Pair<ShareDirection, Boolean>>> shareData     = new MediatorLiveData<>();

    /**
     * Set by the caller and cleared whenever recent gather data arrives; read through isLoading.
     */
    private boolean loading;

    /**
     * Maps a share list response to whether that direction might have shares: SUCCESS with
     * totalCount above zero gives true, while a null body or a zero count gives false. ERROR
     * passes the error on, and LOADING is forwarded with no data. Example: totalCount 3 for a
     * direction yields (direction, true).
     */
    private void onShareResult(@NonNull ShareDirection type, Resource<GatherResponse> response)
    {
        if (response == null) {
            return;
        }

        switch (response.status) {
            case ERROR:
                shareData.setValue(Resource.error(response.error, null));
                break;
            case SUCCESS:
                GatherResponse shareResponse = response.data;
                boolean mightHasShareItem = (shareResponse != null) && (shareResponse.getTotalCount() > 0);

                shareData.setValue(Resource.success(Pair.create(type, mightHasShareItem)));
                break;
            case LOADING:
                shareData.setValue(Resource.loading(null));
                break;
        }
    }

    /**
     * Errors from one drive go to swallowError, which returns an empty stream, so flatMap keeps
     * the other drives' fetches going. subscribeOn puts each fetch on the worker executor, so the
     * fetches can run at the same time.
     */
    private ObservableSource<DriveInfo> loadDriveStorage(Executor workerExecutor, MetaDrive metaDrive) throws Exception
    {
        return driveRepository.fetchDriveInfo(metaDrive.getDriveId())
                .onErrorResumeNext((io.reactivex.functions.Function<Throwable, ObservableSource<DriveInfo>>) throwable -> swallowError(throwable))
                .subscribeOn(Schedulers.from(workerExecutor));
    }

    private void onDriveInfo(DriveInfo driveInfo) throws Exception
    {
        driveInfoData.setValue(Resource.success(driveInfo));
    }

    /**
     * Any recent gather update, whatever its status, clears the loading flag.
     */
    private void onRecentGather(Resource<GatherResponse> resource)
    {
        setLoading(false);
        gatherData.setValue(resource);
    }

    private void onAbout(Resource<About> resource)
    {
        // The raw resource is published before any processing, so observers also see loading and
        // error states.
        aboutData.setValue(resource);

        if (resource == null) {
            return;
        }

        if (resource.status == Status.SUCCESS && resource.data != null) {
            About about = resource.data;

            DriveDeviceState.getInstance().setStorage(about.getStorage());
            DriveDeviceState.getInstance().setDrives(about.getMetadrives());

            // The drives now held by DriveDeviceState are sorted before refreshDriveIds runs.
            SortConfig.sortMetaDrivesInPlace(DriveDeviceState.getInstance().getDrives());
            DriveDeviceState.getInstance().refreshDriveIds();

            // Per-drive info loading starts only after the shared state has been updated from
            // About.
            loadDriveInfos(about.getMetadrives());
        }
    }

    private void onDriveError(Throwable th)
    {
        // A VolleyError that DriveDeviceState handles itself is not published; any other error is
        // converted with ResponseUtils, so driveInfoData always carries a VolleyError.
        if (th instanceof VolleyError) {
            if (!DriveDeviceState.getInstance().handleVolleyError((VolleyError)th)) {
                driveInfoData.setValue(Resource.error((VolleyError)th, null));
            }
        } else {
            driveInfoData.setValue(Resource.error(ResponseUtils.toVolleyError(th), null));
        }
    }

    private ObservableSource<DriveInfo> swallowError(Throwable th) throws Exception
    {
        // The error is handed to the main thread because LiveData.setValue must run there, while
        // this may run on the worker scheduler.
        AppExecutors.getInstance()
                .getMainThreadExecutor().execute(() -> {
                    onDriveError(th);
                });

        return Observable.empty();
    }

    void loadShare(@NonNull ShareDirection direction)
    {
        // Each call attaches another repository LiveData as a source; its responses are tagged
        // with the requested direction.
        shareData.addSource(shareRepository.fetchShareList(direction, null, false, false, 1),
                response -> onShareResult(direction, response));
    }

    LiveData<Resource<About>> getAboutData()
    {
        return aboutData;
    }

    LiveData<Resource<DriveInfo>> getDriveInfoData()
    {
        return driveInfoData;
    }

    LiveData<Resource<Pair<ShareDirection, Boolean>>> getShareData()
    {
        return shareData;
    }

    LiveData<Resource<GatherResponse>> getGatherData()
    {
        return gatherData;
    }

    boolean isLoading()
    {
        return loading;
    }

    @Override
    protected void onCleared()
    {
        driveRepository.cancelAll();
        disposables.dispose();
    }

    void loadDriveInfos(@Nullable List<MetaDrive> metaDrives)
    {
        // A null list does nothing; an empty list completes without any update.
        if (metaDrives == null) {
            return;
        }

        Executor workerExecutor = AppExecutors.getInstance().getWorkerExecutor();
        // Results arrive on the main thread in the order the fetches finish, not in list order.
        disposables.add(Observable.fromIterable(metaDrives)
                .flatMap((metaDrive) -> loadDriveStorage(workerExecutor, metaDrive))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((driveInfo) -> onDriveInfo(driveInfo)));
    }

    void loadRecentGather()
    {
        gatherData.addSource(gatherRepository.requestGatherByType(DRIVE_GATHER_TYPE.RECENT, null, null, 6),
                response -> onRecentGather(response));
    }

    public void loadAbout()
    {
        aboutData.addSource(driveRepository.fetchAbout(true),
                response -> onAbout(response));
    }

    void setLoading(boolean loading)
    {
        this.loading = loading;
    }

    /**
     * Private so instances are created only through Factory.
     */
    private DriveTabViewModel(DriveInfoRepository driveRepository,
            GatherObjectRepository gatherRepository,
            ShareRepository shareRepository)
    {
        this.driveRepository = driveRepository;
        this.gatherRepository = gatherRepository;
        this.shareRepository = shareRepository;
        this.disposables = new CompositeDisposable();
    }

    public static class Factory implements ViewModelProvider.Factory
    {
        private final DriveInfoRepository      driveRepository;
        private final GatherObjectRepository   gatherRepository;
        private final ShareRepository          shareRepository;

        Factory(DriveInfoRepository driveRepository,
                GatherObjectRepository gatherRepository,
                ShareRepository shareRepository)
        {
            this.driveRepository = driveRepository;
            this.gatherRepository = gatherRepository;
            this.shareRepository = shareRepository;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass)
        {
            // Accepts only DriveTabViewModel or one of its supertypes; any other class throws.
            if (!modelClass.isAssignableFrom(DriveTabViewModel.class)) {
                throw new IllegalArgumentException("Invalid ViewModel class. [" + modelClass.getName() + "]");
            }

            return (T) new DriveTabViewModel(driveRepository, gatherRepository, shareRepository);
        }
    }
}
