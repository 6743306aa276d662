/*
 * Runs each repository call on the computation scheduler and handles its result on the main
 * thread. Folder changes are posted to foldersLiveData and the summary to summaryLiveData. Every
 * subscription is held in one CompositeDisposable, which onCleared disposes before closing the
 * Realm opened at construction. Whole-list operations replace the list contents and post a data
 * set change, while a single toggle posts only the changed position.
 */
package com.milevo.toast.file.view.setting.autoupload;

import android.content.Context;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.ResourceForAdapter;
import com.milevo.toast.file.repository.autoupload.AutoUploadCandidateRepository;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the folder list and reports changes to the activity through LiveData. A copy of the list is
 * passed to the repository, which fills or changes it; the list is updated on the main thread
 * before each update is posted.
 */
public class AutoUploadSettingViewModel extends ViewModel {
    private AutoUploadCandidateRepository repository;

    /**
     * Opened in the constructor and closed in onCleared; only loadSummary uses it.
     */
    private Realm realm;
    private CompositeDisposable disposables;
    private MediatorLiveData<Resource<Pair<String, Integer>>> summaryLiveData;
    private MediatorLiveData<ResourceForAdapter<List<AutoUploadCandidateFolder>>> foldersLiveData;
    /**
     * This same list instance is posted to observers and only changed on the main thread, so it is
     * never replaced.
     */
    private final List<AutoUploadCandidateFolder> folders;

    /**
     * Package-private, so the factory in this package is what creates it.
     */
    AutoUploadSettingViewModel(AutoUploadCandidateRepository repository) {
        this.repository = repository;
        disposables = new CompositeDisposable();
        summaryLiveData = new MediatorLiveData<>();
        foldersLiveData = new MediatorLiveData<>();
        folders = new ArrayList<>();
        realm = Realm.getDefaultInstance();
    }

    public void fetchFolders(Context context, boolean wholeFolderMode, boolean forceRefresh) {
        // This snapshot is what the repository fills or changes off the main thread, while folders
        // itself is touched only in onComplete. Overlapping fetches each get their own copy, and
        // the one that completes last decides the list.
        final List<AutoUploadCandidateFolder> working = new ArrayList<>(folders);
        disposables.add(repository.prepareAutoUpload(context, wholeFolderMode, forceRefresh, working)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableCompletableObserver() {
                    @Override
                    public void onComplete() {
                        folders.clear();
                        folders.addAll(working);
                        // The same list instance is posted every time, now holding the replaced
                        // contents.
                        foldersLiveData.setValue(ResourceForAdapter.ofStatus(ResourceForAdapter.Status.CHANGED_DATA_SET, folders));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged and nothing is posted, so the screen keeps its
                        // previous list.
                        BaseLog.w("#fetchAutoUploadCandidateFolders> ex: " + e);
                    }
                }));
    }

    LiveData<ResourceForAdapter<List<AutoUploadCandidateFolder>>> getFoldersLiveData() {
        return foldersLiveData;
    }

    /**
     * Loads the auto upload folder summary into the summary LiveData.
     */
    public void loadSummary() {
        // Subscribed on the main thread because a Realm instance may only be used on the thread
        // that opened it. The constructor opens it where the activity creates the view model, on
        // the main thread.
        disposables.add(
                repository.queryUploadableFolders(realm)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableSingleObserver<Pair<String, Integer>>() {

                            @Override
                            public void onSuccess(Pair<String, Integer> stringIntegerPair) {
                                summaryLiveData.setValue(Resource.success(stringIntegerPair));
                            }

                            @Override
                            public void onError(Throwable e) {
                                BaseLog.w("#getAutoUploadFolderSummary> ex: " + e);
                            }
                        })
        );
    }

    /**
     * @return the LiveData holding the folder summary
     */
    public LiveData<Resource<Pair<String, Integer>>> getSummaryLiveData() {
        return summaryLiveData;
    }

    void toggleAllSelect(boolean isSelected) {
        // Uses the same copy-and-replace pattern as fetchFolders and ends with a full data set
        // change.
        final List<AutoUploadCandidateFolder> working = new ArrayList<>(folders);
        disposables.add(
                repository.setAllFoldersSelected(working, isSelected)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new io.reactivex.observers.DisposableCompletableObserver() {
                            @Override
                            public void onComplete() {
                                folders.clear();
                                folders.addAll(working);
                                foldersLiveData.setValue(ResourceForAdapter.ofStatus(ResourceForAdapter.Status.CHANGED_DATA_SET, folders));
                            }

                            @Override
                            public void onError(Throwable e) {
                                BaseLog.w("#toggleAllSelectAutoUploadCandidateFolder> ex: " + e);
                            }
                        })
        );
    }

    void toggleSelect(int position) {
        disposables.add(
                repository.toggleFolderSelected(new ArrayList<>(folders), position)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new io.reactivex.observers.DisposableCompletableObserver() {
                            @Override
                            public void onComplete() {
                                foldersLiveData.setValue(ResourceForAdapter.ofStatusAt(ResourceForAdapter.Status.CHANGED_ITEM, null, position));
                            }

                            @Override
                            public void onError(Throwable e) {
                                BaseLog.w("#toggleSelectAutoUploadCandidateFolder> ex: " + e);
                            }
                        })
        );
    }

    public void resetRepository() {
        repository.syncAutoUpload();
    }

    @Override
    protected void onCleared() {
        // Disposing first stops pending callbacks from setting LiveData after clearing; the Realm
        // is then closed without throwing.
        disposables.dispose();
        IoUtils.closeQuietly(realm);
    }
}
