/*
 * Holds the push setting for the settings screen. Loading starts in the constructor, saves go
 * through the repository, and pushSetting tracks the last value known to be on the server. Load
 * results pass through PushSettingStatusMapper, which updates pushSetting before observers of
 * pushResult see them. Save results update pushSetting on success and are then forwarded through
 * saveResult.
 */
package com.milevo.toast.file.view.setting.push;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.milevo.toast.file.model.push.Push;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.Status;
import com.milevo.toast.file.repository.history.PushRepository;

public class PushSettingViewModel extends ViewModel {
    /**
     * A mediator, so each save's repository LiveData can feed one stream that the activity
     * observes once.
     */
    private MediatorLiveData<Resource<Object>> saveResult = new MediatorLiveData<>();
    private LiveData<Resource<Push>> pushResult;
    private PushRepository repository;
    private Push pushSetting;

    public PushSettingViewModel(PushRepository repository) {
        this.repository = repository;
        pushSetting = new Push();

        loadPush();
    }

    public void updatePush(Push push) {
        // Every status of the save, LOADING included, is forwarded; pushSetting changes to the
        // sent Push only on SUCCESS.
        saveResult.addSource(repository.sendPush(push), r -> onSaveResult(push, r));
    }

    public Push getPushSetting() {
        return this.pushSetting;
    }

    public LiveData<Resource<Object>> getSaveResult() {
        return saveResult;
    }

    public void loadPush() {
        PushSettingStatusMapper mapper = new PushSettingStatusMapper(this);
        // Transformations.map runs only while pushResult is observed, so the mapping and the
        // pushSetting update begin once the activity observes it.
        this.pushResult = Transformations.map(
                repository.getLatestPush(),
                input -> (Resource<Push>) mapper.apply(input)
        );
    }

    public LiveData<Resource<Push>> getPushResult() {
        return this.pushResult;
    }

    private Resource applyPushResult(Resource<Push> result) {
        // LOADING and ERROR leave the previous setting in place; SUCCESS takes result.data as is.
        if (result != null && result.status == Status.SUCCESS) {
            this.pushSetting = result.data;
        }

        return result;
    }

    public Resource handlePushResult(Resource result) {
        this.applyPushResult(result);
        return result;
    }

    private void onSaveResult(Push push, Resource result) {
        if (result != null && result.status == Status.SUCCESS) {
            this.pushSetting = push;
        }
        saveResult.setValue(result);
    }

    public static class Factory extends ViewModelProvider.NewInstanceFactory {
        private PushRepository repository;

        public Factory(PushRepository repository) {
            this.repository = repository;
        }

        @Override
        @NonNull
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is not consulted; the unchecked cast assumes a PushSettingViewModel was
            // requested.
            return (T) new PushSettingViewModel(repository);
        }
    }
}
