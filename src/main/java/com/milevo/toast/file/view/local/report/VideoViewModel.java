/*
 * Runs local storage reports for large files, duplicate files, cache folders and unused apps one
 * at a time, and publishes their counts and lists to live data for the screen. Each report is a
 * job that pairs a repository Single with the observer that writes its results. A serialized
 * trigger subject pulls the next job off a priority queue, and each job's doFinally clears the
 * running job and fires the trigger again, so jobs run one after another. enqueueJob restarts the
 * queue with one type moved to the front, while startReport and enqueueAllJobs fill it only when
 * nothing is pending. One Realm instance and one CompositeDisposable live as long as the view
 * model and are released in onCleared.
 */
package com.milevo.toast.file.view.local.report;

import android.app.Application;
import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.android.volley.VolleyError;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.milevo.toast.file.application.preferences.GeneralPreferences;
import com.milevo.toast.file.common.architecture.SingleCleanLiveEvent;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.model.local.report.cachefolder.CacheFolder;
import com.milevo.toast.file.model.local.report.unusedapp.UnusedApp;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.file.FileInfoForAction;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.localcache.CacheReportRecord;
import com.milevo.toast.file.repository.localcache.folder.CacheFolderRepository;
import com.milevo.toast.file.repository.localcache.duplicate.DuplicateFileReportRepository;
import com.milevo.toast.file.repository.massivefile.MassiveFileRepository;
import com.milevo.toast.file.repository.unusedapp.UnusedAppRepository;
import com.milevo.toast.file.view.base.viewmodel.RemoteFileViewModel;
import com.milevo.toast.file.view.setting.permission.checker.ExternalStorageChecker;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

public class VideoViewModel extends RemoteFileViewModel {
    /**
     * Count streams are set on every success or error, even when nobody observes them, so the
     * latest count is waiting for a later observer.
     */
    private MediatorLiveData<Resource<Long>> mCacheFolderCount;
    private MediatorLiveData<Resource<Long>> mMassiveFileCount;
    private MediatorLiveData<Resource<Long>> mUnusedAppCount;
    /**
     * List streams are written only while they have observers; see the hasObservers guards in each
     * observer.
     */
    private SingleCleanLiveEvent<Resource<List<CacheFolder>>> mCacheFolders;
    private SingleCleanLiveEvent<Pair<Long, Integer>> mProgressEvent;
    private SingleCleanLiveEvent<Boolean> mDuplicateFileResult;
    private SingleCleanLiveEvent<Resource<List<FileInfo>>> mMassiveFiles;
    private SingleCleanLiveEvent<Resource<List<FileInfo>>> mDuplicateFiles;
    private SingleCleanLiveEvent<Resource<List<UnusedApp>>> mUnusedApps;
    /**
     * Subscription of the job now running, kept so enqueueJob can dispose it when it rebuilds the
     * queue.
     */
    private Disposable runningDisposable;
    /**
     * Each onNext makes runNextJob poll exactly one job from the queue.
     */
    private Subject<Integer> jobTrigger;
    /**
     * Ordered by the natural ordering of LocalReportJob; each job's priority is set before it is
     * inserted, because a PriorityQueue does not reorder entries whose priority changes later.
     */
    private PriorityQueue<LocalReportJob> jobQueue;
    /**
     * Null when idle; hasPendingJob and enqueueJob read it to decide whether a report is in
     * progress.
     */
    private LocalReportJob runningJob;
    private MassiveFileRepository massiveFileRepository;
    private CacheFolderRepository cacheFolderRepository;
    private UnusedAppRepository unusedAppRepository;
    private DuplicateFileReportRepository duplicateFileRepository;
    /**
     * Opened in the constructor on the thread that builds the view model, used by the
     * duplicate-file query and clearStorage, and closed in onCleared.
     */
    private final Realm realm;
    /**
     * Holds the trigger subscription, each running job and the unused-app count subscription, so
     * one dispose stops all of them.
     */
    private final CompositeDisposable reportDisposables;

    /**
     * The count is always updated, but the folder list is pushed only if a screen is observing it.
     * Both receive the same error when the scan fails.
     */
    private DisposableSingleObserver createCacheFolderObserver() {
        return new DisposableSingleObserver<Pair<Long, List<CacheFolder>>>() {
            @Override
            public void onSuccess(Pair<Long, List<CacheFolder>> results) {
                mCacheFolderCount.setValue(Resource.success(results.first));
                if (mCacheFolders.hasObservers()) {
                    mCacheFolders.setValue(Resource.success(results.second));
                }
            }

            @Override
            public void onError(Throwable e) {
                // The error code depends only on whether external storage access is granted at the
                // moment of failure.
                String errorCode = String.valueOf(ExternalStorageChecker.isExternalStorageGranted()
                        ? 921
                        : 915);
                mCacheFolderCount.setValue(Resource.error(new VolleyError(errorCode, e), null));
                if (mCacheFolders.hasObservers()) {
                    mCacheFolders.setValue(Resource.error(new VolleyError(errorCode, e), null));
                }
            }
        };
    }

    /**
     * The scan runs on the io scheduler and results arrive on the main thread, where the
     * observer's setValue calls are made. doOnSubscribe resets the state to loading at the moment
     * the job starts.
     */
    private Single cacheFolderSingle() {
        return cacheFolderRepository.getCacheFolders(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::resetCacheFolderState);
    }

    /**
     * The duplicate-file report has no count stream, so only the list event is written, and only
     * while observed.
     */
    private DisposableSingleObserver duplicateFileObserver() {
        return new DisposableSingleObserver<Pair<Long, List<FileInfo>>>() {
            @Override
            public void onSuccess(Pair<Long, List<FileInfo>> results) {
                if (mDuplicateFiles.hasObservers()) {
                    mDuplicateFiles.setValue(Resource.success(results.second));
                }
            }

            @Override
            public void onError(Throwable e) {
                String errorCode = String.valueOf(ExternalStorageChecker.isExternalStorageGranted()
                        ? 921
                        : 915);
                if (mDuplicateFiles.hasObservers()) {
                    mDuplicateFiles.setValue(Resource.error(new VolleyError(errorCode, e), null));
                }
            }
        };
    }

    /**
     * Passes this view model's Realm to the repository. Its reset step publishes the repository's
     * isDone flag instead of a loading state.
     */
    private Single duplicateFileSingle() {
        return duplicateFileRepository.getDuplicateFiles(realm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::resetDuplicateFileState);
    }

    private DisposableSingleObserver massiveFileObserver() {
        return new DisposableSingleObserver<Pair<Long, List<FileInfo>>>() {
            @Override
            public void onSuccess(Pair<Long, List<FileInfo>> results) {
                mMassiveFileCount.setValue(Resource.success(results.first));
                // Hands the large-file list to the base view model before the event is published,
                // so the base class holds the same items the screen receives.
                setItems(results.second, false);
                if (mMassiveFiles.hasObservers()) {
                    mMassiveFiles.setValue(Resource.success(results.second));
                }
            }

            @Override
            public void onError(Throwable e) {
                String errorCode = String.valueOf(ExternalStorageChecker.isExternalStorageGranted()
                        ? 921
                        : 915);
                mMassiveFileCount.setValue(Resource.error(new VolleyError(errorCode, e), null));
                if (mMassiveFiles.hasObservers()) {
                    mMassiveFiles.setValue(Resource.error(new VolleyError(errorCode, e), null));
                }
            }
        };
    }

    private Single massiveFileSingle() {
        return massiveFileRepository.getLargeFiles(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::resetMassiveFileState);
    }

    /**
     * Same pattern as the cache-folder observer: the count is always set, and the list only while
     * observed.
     */
    private DisposableSingleObserver unusedAppObserver() {
        return new DisposableSingleObserver<Pair<Long, List<UnusedApp>>>() {
            @Override
            public void onSuccess(Pair<Long, List<UnusedApp>> results) {
                mUnusedAppCount.setValue(Resource.success(results.first));
                if (mUnusedApps.hasObservers()) {
                    mUnusedApps.setValue(Resource.success(results.second));
                }
            }

            @Override
            public void onError(Throwable e) {
                String errorCode = String.valueOf(ExternalStorageChecker.isExternalStorageGranted()
                        ? 921
                        : 915);
                mUnusedAppCount.setValue(Resource.error(new VolleyError(errorCode, e), null));
                if (mUnusedApps.hasObservers()) {
                    mUnusedApps.setValue(Resource.error(new VolleyError(errorCode, e), null));
                }
            }
        };
    }

    private Single unusedAppSingle() {
        // Uses the application context, so the query does not hold on to any screen.
        return unusedAppRepository.getUnusedApps(getApplication().getApplicationContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::resetUnusedAppState);
    }

    /**
     * True while any job is queued or one is running.
     */
    private boolean hasPendingJob() {
        return jobQueue.size() > 0 || runningJob != null;
    }

    /**
     * Uses postValue rather than setValue, so the emitted pairs can arrive from any thread.
     */
    private void postPairValue(Pair pair) throws Exception {
        mProgressEvent.postValue(pair);
    }

    /**
     * Matches the Consumer<Disposable> shape that doOnSubscribe needs; the disposable itself is
     * ignored.
     */
    private void resetCacheFolderState(Disposable disposable) throws Exception {
        resetState(LocalReportJob.Type.CACHE_FOLDER);
    }

    private void resetDuplicateFileState(Disposable disposable) throws Exception {
        resetState(LocalReportJob.Type.DUPLICATE_FILE);
    }

    private void resetMassiveFileState(Disposable disposable) throws Exception {
        resetState(LocalReportJob.Type.MASSIVE_FILE);
    }

    private void resetUnusedAppState(Disposable disposable) throws Exception {
        resetState(LocalReportJob.Type.UNUSED_APP);
    }

    private void onJobFinished() throws Exception {
        // Cleared before the trigger fires. If the queue is empty, the poll in runNextJob finds
        // nothing and the view model stays idle.
        runningJob = null;
        jobTrigger.onNext(1);
    }

    // Runs the next queued job; when it finishes, the trigger fires again for the one after it.
    private void runNextJob(Integer trigger) throws Exception {
        // poll returns null on an empty queue, which also leaves runningJob null.
        runningJob = jobQueue.poll();
        if (runningJob != null) {
            // doFinally runs after success, error or disposal, so the next job is pulled even when
            // this one is cancelled. subscribeWith returns the job's own observer, which is kept
            // here for later disposal.
            runningDisposable = (DisposableSingleObserver) runningJob.scheduler
                    .doFinally(this::onJobFinished)
                    .subscribeWith(runningJob.disposable);
            reportDisposables.add(runningDisposable);
        }
    }

    /**
     * Builds a fresh Single and observer on every call, because a DisposableSingleObserver can be
     * subscribed only once and a restarted job needs a new one. A type with no matching case
     * leaves both null.
     */
    private LocalReportJob createJob(LocalReportJob.Type type) {
        Single single = null;
        DisposableSingleObserver observer = null;

        switch (type) {
            case MASSIVE_FILE:
                single = massiveFileSingle();
                observer = massiveFileObserver();
                break;
            case DUPLICATE_FILE:
                single = duplicateFileSingle();
                observer = duplicateFileObserver();
                break;
            case CACHE_FOLDER:
                single = cacheFolderSingle();
                observer = createCacheFolderObserver();
                break;
            case UNUSED_APP:
                single = unusedAppSingle();
                observer = unusedAppObserver();
                break;
        }

        return new LocalReportJob(type, single, observer);
    }

    /**
     * Called when a job subscribes. Counts and lists show loading, while the duplicate-file report
     * publishes its done flag instead.
     */
    private void resetState(LocalReportJob.Type type) {
        switch (type) {
            case MASSIVE_FILE:
                mMassiveFileCount.setValue(Resource.loading(null));
                mMassiveFiles.setValue(Resource.loading(null));
                break;
            case DUPLICATE_FILE:
                mDuplicateFileResult.setValue(duplicateFileRepository.isDone());
                break;
            case CACHE_FOLDER:
                mCacheFolderCount.setValue(Resource.loading(null));
                mCacheFolders.setValue(Resource.loading(null));
                break;
            case UNUSED_APP:
                mUnusedAppCount.setValue(Resource.loading(null));
                mUnusedApps.setValue(Resource.loading(null));
                break;
        }
    }

    private void setupJobQueue() {
        // Serialized so that onNext calls from different threads are delivered one at a time and
        // never overlap inside runNextJob.
        jobTrigger = PublishSubject.<Integer>create().toSerialized();
        reportDisposables.add(jobTrigger
                .doOnNext(this::runNextJob)
                .subscribe());
    }

    /**
     * Drops the duplicate-file cache and every CacheReportRecord row, forcing the next reports to
     * scan afresh.
     */
    private void clearStorage() {
        duplicateFileRepository.deleteCache();
        // The transaction runs on this view model's Realm, which must be used on the thread that
        // opened it.
        realm.executeTransaction(realm -> realm.delete(CacheReportRecord.class));
    }

    /**
     * If the requested type is already running, only its state is reset and the scan continues.
     * Otherwise the queue is rebuilt with that type first. Example: CACHE_FOLDER is running,
     * UNUSED_APP is queued and MASSIVE_FILE is requested. The list becomes UNUSED_APP, a new
     * CACHE_FOLDER and a new MASSIVE_FILE, and MASSIVE_FILE gets priority -1.
     */
    private void enqueueJob(LocalReportJob.Type type) {
        if (hasPendingJob() && runningJob != null && runningJob.type == type) {
            resetState(type);
            return;
        }

        // Copies the queued jobs out before the queue is cleared below.
        List<LocalReportJob> jobs = Lists.newArrayList(jobQueue.iterator());

        if (runningJob != null) {
            // The running job is re-created rather than reused, because its observer is disposed
            // below and cannot be subscribed again. It therefore restarts from the beginning
            // later.
            jobs.add(createJob(runningJob.type));
        }

        // The queue must be empty before the dispose below. Disposing fires doFinally, which calls
        // onJobFinished and then runNextJob, and that poll must find no stale job to start.
        jobQueue.clear();

        if (runningDisposable != null) {
            runningDisposable.dispose();
        }

        // When the preference reports a forced delete, stored report data is wiped before the new
        // scans run and the main tab is flagged for refresh.
        if (GeneralPreferences.consumeForceDeleteLocalReportCache()) {
            clearStorage();
            GeneralPreferences.setShouldRefreshMainTab(true);
        }

        // The requested type is added only when no job equal to the forType(type) probe is already
        // in the list, so it is not queued twice.
        if (!jobs.contains(LocalReportJob.forType(type))) {
            jobs.add(createJob(type));
        }

        // The requested type goes to the front; the rest keep their enum order.
        for (LocalReportJob job : jobs) {
            // Ordinals start at 0, so -1 sorts below every other job.
            job.setPriority(job.type == type ? -1 : job.type.ordinal());
        }

        // Builds the heap from the list after all priorities are set.
        jobQueue = new PriorityQueue<>(jobs);

        // runningJob is null at this point, whether it was idle or disposed above, so this poll
        // starts the front job.
        jobTrigger.onNext(1);
    }

    /**
     * Does nothing while any job is pending. It skips the duplicate-file type and any type that
     * LocalReportContentType reports as unavailable, and queues the rest in enum order by ordinal.
     */
    public void enqueueAllJobs() {
        if (hasPendingJob()) {
            return;
        }

        for (LocalReportJob.Type type : LocalReportJob.Type.values()) {
            if (type == LocalReportJob.Type.DUPLICATE_FILE
                    || !LocalReportContentType.isAvailable(type.name())) {
                continue;
            }

            LocalReportJob job = createJob(type);
            job.setPriority(job.type.ordinal());
            jobQueue.offer(job);
        }

        // Fires even when nothing was queued; the poll then returns null and nothing runs.
        jobTrigger.onNext(1);
    }

    public void enqueueUnusedAppJob() {
        enqueueJob(LocalReportJob.Type.UNUSED_APP);
    }

    public SingleCleanLiveEvent<Resource<List<CacheFolder>>> getCacheFolderLiveEvent() {
        return mCacheFolders;
    }

    public SingleCleanLiveEvent<Resource<List<FileInfo>>> getDuplicateFileLiveEvent() {
        return mDuplicateFiles;
    }

    public SingleCleanLiveEvent<Boolean> getDuplicateFileFinishedEvent() {
        return mDuplicateFileResult;
    }

    public SingleCleanLiveEvent<Resource<List<FileInfo>>> getMassiveFileLiveEvent() {
        return mMassiveFiles;
    }

    public SingleCleanLiveEvent<Pair<Long, Integer>> getProgressLiveEvent() {
        return mProgressEvent;
    }

    public SingleCleanLiveEvent<Resource<List<UnusedApp>>> getUnusedAppLiveEvent() {
        return mUnusedApps;
    }

    /**
     * Lets a screen watch the cache-folder count through ordinary LiveData observation, tied to
     * the owner's lifecycle.
     */
    public void observeCacheFolderSize(@NonNull LifecycleOwner owner, @NonNull Observer<Resource<Long>> observer) {
        mCacheFolderCount.observe(owner, observer);
    }

    public void observeMassiveFileSize(@NonNull LifecycleOwner owner, @NonNull Observer<Resource<Long>> observer) {
        mMassiveFileCount.observe(owner, observer);
    }

    public void observeUnusedAppSize(@NonNull LifecycleOwner owner, @NonNull Observer<Resource<Long>> observer) {
        mUnusedAppCount.observe(owner, observer);
    }

    /**
     * Returns early while a job is pending, so storage is never cleared under a running scan.
     * Clearing happens before the queue is filled.
     */
    public void startReport(boolean shouldClearStorage) {
        if (hasPendingJob()) {
            return;
        }

        if (shouldClearStorage) {
            clearStorage();
        }

        enqueueAllJobs();
    }

    @Override
    protected void onCleared() {
        // Cleared first, so any doFinally fired by the dispose below finds no job to start.
        jobQueue.clear();
        reportDisposables.dispose();
        // Runs before the Realm is closed, because clearStorage writes through it.
        clearStorage();
        IoUtils.closeQuietly(realm);
    }

    /**
     * Passes the selected apps to countUnusedApps and posts each emitted pair to the progress
     * event. Errors are swallowed by the empty handler.
     */
    public void deleteUnusedApps(Context context, List<UnusedApp> unusedApps) {
        reportDisposables.add(unusedAppRepository.countUnusedApps(context, unusedApps)
                .subscribe(this::postPairValue, throwable -> { })
        );
    }

    public void deleteDuplicateFiles(List<FileInfoForAction> duplicateFiles) {
        GeneralPreferences.setShouldRefreshMainTab(true);

        // Maps each selected item to its local path through RemoteConfig.getLocalPath, then
        // removes those paths from the stored duplicate-file reports.
        ArrayList<String> paths = Lists.newArrayList(
                Iterables.transform(duplicateFiles, RemoteConfig::getLocalPath)
        );

        duplicateFileRepository.removePathsFromReports(paths);
    }

    /**
     * Flags the main tab for refresh, then drops the stored cache-folder report, so the next
     * cache-folder job scans again.
     */
    public void cleanCacheFolders() {
        GeneralPreferences.setShouldRefreshMainTab(true);

        cacheFolderRepository.deleteCache(LocalReportJob.Type.CACHE_FOLDER);
    }

    /**
     * Same as cleanCacheFolders, but for the stored large-file report.
     */
    public void resetMassiveFileCache() {
        GeneralPreferences.setShouldRefreshMainTab(true);

        massiveFileRepository.deleteCache(LocalReportJob.Type.MASSIVE_FILE);
    }

    public void resetUnusedAppCache() {
        GeneralPreferences.setShouldRefreshMainTab(true);

        unusedAppRepository.deleteCache(LocalReportJob.Type.UNUSED_APP);
    }

    public void enqueueCacheFolderJob() {
        enqueueJob(LocalReportJob.Type.CACHE_FOLDER);
    }

    public void enqueueDuplicateFileJob() {
        enqueueJob(LocalReportJob.Type.DUPLICATE_FILE);
    }

    public void enqueueMassiveFileJob() {
        enqueueJob(LocalReportJob.Type.MASSIVE_FILE);
    }

    /**
     * Private, so instances come only from ReportViewModelFactory. Every field must be assigned
     * before setupJobQueue, which uses reportDisposables, and before any enqueue call uses
     * jobQueue.
     */
    private VideoViewModel(@NonNull Application application,
                           MassiveFileRepository massiveFileRepository,
                           CacheFolderRepository cacheFolderRepository,
                           UnusedAppRepository unusedAppRepository,
                           DuplicateFileReportRepository duplicateFileRepository) {
        super(application);

        this.massiveFileRepository = massiveFileRepository;
        this.cacheFolderRepository = cacheFolderRepository;
        this.unusedAppRepository = unusedAppRepository;
        this.duplicateFileRepository = duplicateFileRepository;
        reportDisposables = new CompositeDisposable();

        mMassiveFileCount = new MediatorLiveData<>();
        mCacheFolderCount = new MediatorLiveData<>();
        mUnusedAppCount = new MediatorLiveData<>();
        mMassiveFiles = new SingleCleanLiveEvent<>();
        mCacheFolders = new SingleCleanLiveEvent<>();
        mUnusedApps = new SingleCleanLiveEvent<>();
        mProgressEvent = new SingleCleanLiveEvent<>();
        mDuplicateFiles = new SingleCleanLiveEvent<>();
        mDuplicateFileResult = new SingleCleanLiveEvent<>();

        realm = Realm.getDefaultInstance();
        jobQueue = new PriorityQueue<>();

        // Needs reportDisposables and jobQueue in place before the trigger subscription is made.
        setupJobQueue();
    }

    /**
     * The base class's edit hooks are left empty, because report lists are not edited through
     * them.
     */
    @Override
    protected void addItem(FileInfo item, boolean fromEdit) {
        // has no supported action
    }

    @Override
    protected void changeItem(@NonNull FileInfo remoteFile_before, @NonNull String remotePath_before, @NonNull String oldRemotePath) {
        // has no supported action
    }

    @Override
    protected void removeItems(List<FileInfoForAction> targetItems) {
        // has no supported action
    }

    /**
     * Holds the repositories and hands the same ones to every view model it creates.
     */
    public static class ReportViewModelFactory extends ViewModelProvider.NewInstanceFactory {
        private Application application;
        private MassiveFileRepository massiveFileRepository;
        private CacheFolderRepository cacheFolderRepository;
        private UnusedAppRepository unusedAppRepository;
        private DuplicateFileReportRepository duplicateFileRepository;

        public ReportViewModelFactory(Application application,
                                      MassiveFileRepository massiveFileRepository,
                                      CacheFolderRepository cacheFolderRepository,
                                      UnusedAppRepository unusedAppRepository,
                                      DuplicateFileReportRepository duplicateFileRepository) {
            this.application = application;
            this.massiveFileRepository = massiveFileRepository;
            this.cacheFolderRepository = cacheFolderRepository;
            this.unusedAppRepository = unusedAppRepository;
            this.duplicateFileRepository = duplicateFileRepository;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is not consulted; every call builds a new VideoViewModel and casts it to
            // the requested type.
            return (T) new VideoViewModel(
                    application,
                    massiveFileRepository,
                    cacheFolderRepository,
                    unusedAppRepository,
                    duplicateFileRepository
            );
        }
    }
}
