/*
 * Loads or sorts the entries of one archive folder off the main thread and publishes them, or an
 * error, through itemsLiveData, whose LOADING state also serves as the busy flag. setCurrentPath
 * and setKeyword both store their value and then reload. Every subscription is held in
 * entryDisposables and disposed in onCleared. Folder-name lookups report through resultLiveData.
 * Remote job errors arrive over EventBus between registerEventBus and unregisterEventBus and reach
 * observers as text in errorMessage.
 */
package com.milevo.toast.file.view.local.compress;

import android.app.Application;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.android.volley.VolleyError;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.SortConfig;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.compress.archivers.ArchiveEntryObject;
import com.milevo.toast.file.compress.archivers.l.ArchivePathUtils;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.error.ErrorMessageHelper;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.event.RemoteMessageDialogEvent;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.Status;
import com.milevo.toast.file.repository.archive.ArchiveEntryRepository;
import com.milevo.toast.file.view.base.viewmodel.SelectableObjectViewModel;
import com.milevo.toast.file.view.setting.permission.helper.PermissionHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists one folder (currentPath) of the archive at filePath at a time, opened with keyword (the
 * archive password) and sorted by the remote file order. It also resolves folder names and relays
 * remote job errors for the current device.
 */
public class ArchiveEntryListViewModel extends SelectableObjectViewModel<ArchiveEntryObject> {
  /**
   * Captured once at construction; onMessageEvent compares every incoming event against it.
   */
  private final String deviceId;
  private final ArchiveEntryRepository repository;
  private final MediatorLiveData<String> errorMessage;
  /**
   * For each loadFolderName call it goes to loading, then to success with a name or to error.
   */
  protected MediatorLiveData<Resource<String>> resultLiveData;
  /**
   * Holds every load, sort and name lookup, so that all of them can be cancelled together when the
   * view model is cleared.
   */
  private final CompositeDisposable entryDisposables = new CompositeDisposable();
  private final String rootPath;

  final String filePath;

  final String parentPath;

  private String keyword = null;
  /**
   * Starts at "/", equal to rootPath, so isAtRoot() is true until setCurrentPath moves elsewhere.
   */
  private String currentPath;

  public ArchiveEntryListViewModel(@NonNull Application application, Intent intent, ArchiveEntryRepository repository) {
    super(application);
    this.repository = repository;

    errorMessage = new MediatorLiveData<>();
    resultLiveData = new MediatorLiveData<>();

    filePath = intent.getStringExtra("ARG_FILE_PATH");
    // The folder that holds the archive; getRemoteUrl turns it into a remote path.
    parentPath = PathUtils.getParentPath(filePath);
    rootPath = "/";
    currentPath = "/";
    deviceId = AppSession.getCurrentDeviceId();
  }

  /**
   * Used as doOnSubscribe actions, so they mark the matching live data as loading before the work
   * starts.
   */
  private void setFolderNameLoading(Disposable disposable) throws Exception {
    resultLiveData.setValue(Resource.loading(null));
  }

  private void setFolderLoading(Disposable disposable) throws Exception {
    itemsLiveData.setValue(Resource.loading(null));
  }

  private void setSortLoading(Disposable disposable) throws Exception {
    itemsLiveData.setValue(Resource.loading(null));
  }

  private void loadFolder(String folderPath) {
    // isLoading() is true from the moment a load or sort subscribes until its result or error
    // replaces the LOADING resource, so calls made in that window are dropped rather than queued.
    if (isLoading()) {
      return;
    }

    // The sort order is read when the load starts. The Single runs on the computation pool and
    // delivers on the main thread, where setValue is allowed. doOnSubscribe fires as the chain is
    // subscribed, before the work runs, so LOADING is in place before any result.
    entryDisposables.add(repository.observeEntries(getApplication(), filePath, folderPath, keyword,
            SortConfig.getEncodedRemoteFileOrder())
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(disposable -> setFolderLoading(disposable))
            .subscribeWith(new DisposableSingleObserver<List<ArchiveEntryObject>>() {
              @Override
              public void onSuccess(List<ArchiveEntryObject> result) {
                setItems(result);
              }

              @Override
              public void onError(Throwable e) {
                // The code is 915 when PermissionHelper.isGranted() is false and 921 otherwise; it
                // becomes the VolleyError message, the original throwable is kept as the cause,
                // and no list data is sent.
                String errorCode = String.valueOf(!PermissionHelper.isGranted() ? 915 : 921);
                itemsLiveData.setValue(Resource.error(new VolleyError(errorCode, e), null));
              }
            }));
  }

  String getCurrentPath() {
    return currentPath;
  }

  String getRemoteUrl() {
    // An archive inside the external directory gets null; any other archive gets the remote form
    // of parentPath.
    if (!ArchivePathUtils.isInExternalDirectory(getApplication(), filePath)) {
      return RemoteConfig.toRemotePath(parentPath);
    }

    return null;
  }

  String getKeyword() {
    return keyword;
  }

  boolean isLoading() {
    // A null value, as before the first load, counts as not loading.
    return itemsLiveData.getValue() != null
            && itemsLiveData.getValue().status == Status.LOADING;
  }

  boolean isAtRoot() {
    return StringUtils.equalsNonNull(rootPath, currentPath);
  }

  void setCurrentPath(String path) {
    // The new path is stored before reload() so that the load reads it.
    currentPath = path;
    reload();
  }

  public void observeErrorMessage(@NonNull LifecycleOwner owner, @NonNull Observer<String> observer) {
    errorMessage.observe(owner, observer);
  }

  public void observeResult(@NonNull LifecycleOwner owner, @NonNull Observer<Resource<String>> observer) {
    resultLiveData.observe(owner, observer);
  }

  public void registerEventBus() {
    EventBus.getDefault().register(this);
  }

  public void unregisterEventBus() {
    EventBus.getDefault().unregister(this);
  }

  void reload() {
    // clear() runs even when loadFolder then returns early because another load or sort is still
    // in progress.
    clear();
    loadFolder(currentPath);
  }

  void setKeyword(@Nullable String keyword) {
    // Stored before reload so that the new load, and later folder-name lookups, pass it to the
    // repository; null is accepted.
    this.keyword = keyword;
    reload();
  }

  void sortEntries() {
    if (isLoading()) {
      return;
    }

    // Sorts a new ArrayList copy of items, so the list on screen is not touched while the sort
    // runs; failures use the same 915/921 rule as loadFolder.
    entryDisposables.add(repository.sortEntriesObservable(new ArrayList<>(items),
            SortConfig.getEncodedRemoteFileOrder())
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(disposable -> setSortLoading(disposable))
            .subscribeWith(new DisposableSingleObserver<List<ArchiveEntryObject>>() {
              @Override
              public void onSuccess(List<ArchiveEntryObject> data) {
                setItems(data);
              }

              @Override
              public void onError(Throwable e) {
                String errorCode = String.valueOf(!PermissionHelper.isGranted() ? 915 : 921);
                itemsLiveData.setValue(Resource.error(new VolleyError(errorCode, e), null));
              }
            }));
  }

  @Override
  protected void onCleared() {
    // Cancels pending Singles so their observers no longer write to live data; a
    // CompositeDisposable that has been disposed also disposes anything added to it later.
    entryDisposables.dispose();
    super.onCleared();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(RemoteMessageDialogEvent event) {
    // Events for any device other than the one captured at construction are dropped.
    if (!StringUtils.equalsNonNull(event.deviceId, deviceId)) {
      return;
    }

    // The message helper is given this device's name from DriveDeviceState.
    String deviceAlias = DriveDeviceState.getInstance().getMyDeviceName();

    String message = ErrorMessageHelper.getRemoteJobErrorMessage(
            event.type, event.errorCode, deviceAlias);
    // postValue hands the message to the main thread asynchronously; if several are posted before
    // it runs, only the last one is delivered.
    errorMessage.postValue(message);
  }

  void loadFolderName(String folderPath) {
    // Runs on Schedulers.io(), unlike the list loads, which use Schedulers.computation().
    entryDisposables.add(repository.observeExtractedEntry(getApplication(), filePath, folderPath, keyword)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(disposable -> setFolderNameLoading(disposable))
            .subscribeWith(new DisposableSingleObserver<String>() {
              @Override
              public void onSuccess(String firstEntryName) {
                // The name resolved by observeExtractedEntry becomes the success value; on failure
                // the throwable is wrapped in a VolleyError with no code.
                resultLiveData.setValue(Resource.success(firstEntryName));
              }

              @Override
              public void onError(Throwable e) {
                resultLiveData.setValue(Resource.error(new VolleyError(e), null));
              }
            })
    );
  }

  /**
   * Supplies the Application, Intent and repository that the constructor needs; create does not
   * check modelClass and builds a new ArchiveEntryListViewModel on each call.
   */
  static class ViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final Application application;
    private final Intent intent;
    private final ArchiveEntryRepository repository;

    ViewModelFactory(@NonNull Application application, Intent intent, ArchiveEntryRepository repository) {
      this.application = application;
      this.intent = intent;
      this.repository = repository;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
      //noinspection unchecked
      return (T) new ArchiveEntryListViewModel(application, intent, repository);
    }
  }
}
