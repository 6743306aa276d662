/*
 * Backs the current tab with three observable streams: a list of GatherSummary items, a
 * Pair<Integer, Long> from the installed-app repository, and a Boolean storage-change signal.
 * loadGatherSummary and loadStorageInfo each subscribe to a repository Single on the computation
 * scheduler, publish a loading Resource at subscription time, and publish success or error on the
 * main thread. The observe methods attach lifecycle-bound observers to the same LiveData fields.
 * The private constructor forces creation through ViewModelFactory, and the EventBus handler feeds
 * storageChanged independently of the load calls.
 */
package com.milevo.toast.file.view.main.tab.current;

import android.content.Context;
import android.os.Environment;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.milevo.toast.file.application.event.StorageEvent;
import com.milevo.toast.file.model.main.tab.local.GatherSummary;
import com.milevo.toast.file.repository.ResponseUtils;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.Status;
import com.milevo.toast.file.repository.apps.InstalledAppRepository;
import com.milevo.toast.file.repository.local.GatherSummaryRepository;
import com.milevo.toast.file.view.base.viewmodel.BasePlainViewModel;

import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CurrentTabViewModel extends BasePlainViewModel {

    private MediatorLiveData<Boolean> storageChanged;
    private MediatorLiveData<Resource<List<GatherSummary>>> gatherLiveData;
    private MediatorLiveData<Resource<Pair<Integer, Long>>> storageLiveData;

    private GatherSummaryRepository gatherRepository;
    private InstalledAppRepository storageRepository;

    /**
     * Passes the two repositories to the private constructor; ViewModelProvider calls create and
     * keeps the result in the owner's ViewModelStore.
     */
    static class ViewModelFactory extends ViewModelProvider.NewInstanceFactory {
        private GatherSummaryRepository gatherRepository;
        private InstalledAppRepository storageRepository;

        ViewModelFactory(GatherSummaryRepository gatherRepository, InstalledAppRepository storageRepository) {
            this.gatherRepository = gatherRepository;
            this.storageRepository = storageRepository;
        }


        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Builds a CurrentTabViewModel whatever modelClass is; the cast is unchecked, so this
            // factory fits only requests for CurrentTabViewModel.
            return (T) new CurrentTabViewModel(gatherRepository, storageRepository);
        }
    }

    private CurrentTabViewModel(GatherSummaryRepository gatherRepository,
                               InstalledAppRepository storageRepository) {
        this.gatherRepository = gatherRepository;
        this.storageRepository = storageRepository;
        storageChanged = new MediatorLiveData<>();
        gatherLiveData = new MediatorLiveData<>();
        storageLiveData = new MediatorLiveData<>();
    }

    /**
     * Has the Consumer<Disposable> shape that doOnSubscribe needs; the disposable is ignored and
     * only a loading Resource with no data is posted.
     */
    private void showGatherLoading(@NonNull Disposable disposable) throws Exception {
        gatherLiveData.postValue(Resource.loading(null));
    }

    private void showStorageLoading(@NonNull Disposable disposable) throws Exception {
        storageLiveData.postValue(Resource.loading(null));
    }

    void loadGatherSummary(Context context) {
        // Skips the call while the last published gather state is LOADING, so repeated calls
        // during a running request don't start a second subscription; a null value (nothing
        // published yet) or a finished state lets the load go ahead.
        if (gatherLiveData.getValue() != null && gatherLiveData.getValue().status == Status.LOADING) {
            return ;
        }

        // The repository work runs on the computation scheduler and the callbacks come back on the
        // main thread; doOnSubscribe fires as soon as subscribeWith subscribes, before any result
        // arrives.
        Disposable gatherDisposable = gatherRepository.gatherSummaries(context)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::showGatherLoading)
                .subscribeWith(new DisposableSingleObserver<List<GatherSummary>>() {
                    @Override
                    public void onSuccess(List<GatherSummary> list) {
                        gatherLiveData.postValue(Resource.success(list));
                    }

                    @Override
                    public void onError(Throwable t) {
                        // setValue is allowed here because observeOn delivers this callback on the
                        // main thread; the Throwable is converted by ResponseUtils.toVolleyError
                        // and the Resource carries null data.
                        gatherLiveData.setValue(Resource.error(ResponseUtils.toVolleyError(t), null));
                    }
                });

        // Adding the disposable to the inherited disposables collection ties this subscription to
        // that collection's disposal.
        disposables.add(gatherDisposable);
    }

    void loadStorageInfo(Context context) {
        // Same LOADING guard as in loadGatherSummary, applied to storageLiveData.
        if (storageLiveData.getValue() != null && storageLiveData.getValue().status == Status.LOADING) {
            return;
        }

        // Same threading as the gather load; the repository's Pair is passed unchanged inside
        // Resource.success.
        Disposable storageDisposable = storageRepository.observeRecentAppsSummary(context)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::showStorageLoading)
                .subscribeWith(new DisposableSingleObserver<Pair<Integer, Long>>() {
                    @Override
                    public void onSuccess(Pair<Integer, Long> summary) {
                        storageLiveData.postValue(Resource.success(summary));
                    }

                    @Override
                    public void onError(Throwable t) {
                        storageLiveData.setValue(Resource.error(ResponseUtils.toVolleyError(t), null));
                    }
                });

        disposables.add(storageDisposable);
    }

    /**
     * LiveData delivers to the observer only while owner is at least STARTED and removes it on
     * DESTROYED; a newly attached observer receives the latest value if one exists.
     */
    void observeGather(@NonNull LifecycleOwner owner, @NonNull Observer<Resource<List<GatherSummary>>> observer) {
        gatherLiveData.observe(owner, observer);
    }

    void observeStorage(@NonNull LifecycleOwner owner, @NonNull Observer<Resource<Pair<Integer, Long>>> observer) {
        storageLiveData.observe(owner, observer);
    }

    void observeStorageChanged(@NonNull LifecycleOwner owner, @NonNull Observer<Boolean> observer) {
        storageChanged.observe(owner, observer);
    }

    /**
     * Called by EventBus on the main thread once this instance has been registered with a bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final StorageEvent event) {
        // Events for the primary external storage path are ignored; Objects.equals treats a null
        // eventPath as different, so such an event passes this check.
        if (!Objects.equals(event.eventPath, Environment.getExternalStorageDirectory().getAbsolutePath())) {
            // Only the four listed event types signal a change; any other type falls through the
            // switch and posts nothing.
            switch (event.eventType) {
                case MOUNTED:
                case UNMOUNTED:
                case EJECT:
                case SCANNING_FINISHED: {
                    // The value is always true, so observers must treat each emission as a signal,
                    // not a state; LiveData also keeps that true and re-delivers it to observers
                    // that start later.
                    storageChanged.postValue(true);
                    break;
                }
            }
        }
    }
}
