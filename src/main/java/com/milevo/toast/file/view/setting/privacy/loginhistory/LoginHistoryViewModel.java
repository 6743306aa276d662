/*
 * Holds the privacy screen's login-history list and logout results as LiveData. The constructor
 * subscribes to the repository's login-history LiveData through a MediatorLiveData and forwards
 * each Resource unchanged. logout adds the repository's fetchJson result for the entry's id as a
 * new source of the logout mediator. It then rewrites each emission so that a success carries the
 * logged-out LoginHistory itself. A mediator observes its sources only while it has active
 * observers.
 */
package com.milevo.toast.file.view.setting.privacy.loginhistory;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.milevo.toast.file.model.service.LoginHistory;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.history.LoginHistoryRepository;

import java.util.List;

public class LoginHistoryViewModel extends ViewModel {

    private LoginHistoryRepository repository;
    private MediatorLiveData<Resource<List<LoginHistory>>> loginHistoryLiveData = new MediatorLiveData<>();
    private MediatorLiveData<Resource<LoginHistory>> logoutLiveData = new MediatorLiveData<>();

    public LoginHistoryViewModel(LoginHistoryRepository repository) {
        this.repository = repository;

        // The fetch starts at construction. Because ViewModelProvider reuses the instance for its
        // owner, it runs once per owner scope.
        observeLoginHistories();
    }

    private void onLoginHistoriesChanged(Resource resource) {
        loginHistoryLiveData.setValue(resource);
    }

    /**
     * The repository's result data is dropped. Success is rebuilt around loginHistory so the
     * activity knows which row to remove, and error keeps only the error.
     */
    private void onLogoutResult(LoginHistory loginHistory, Resource resource) {
        if (resource == null) {
            return;
        }

        switch (resource.status) {
            case LOADING:
                logoutLiveData.setValue(Resource.loading(null));
                break;
            case ERROR:
                logoutLiveData.setValue(Resource.error(resource.error, null));
                break;
            case SUCCESS:
                logoutLiveData.setValue(Resource.success(loginHistory));
                break;
        }
    }

    public void observeLoginHistories() {
        LiveData<Resource<List<LoginHistory>>> loginHistorySource = repository.getLoginHistory();

        // Every emission is forwarded as is, including LOADING and ERROR states.
        loginHistoryLiveData.addSource(loginHistorySource, resource -> onLoginHistoriesChanged(resource));
    }

    public LiveData<Resource<List<LoginHistory>>> getLoginHistories() {
        return loginHistoryLiveData;
    }

    public LiveData<Resource<LoginHistory>> getLogoutResult() {
        return logoutLiveData;
    }

    public void logout(final LoginHistory loginHistory) {
        if (loginHistory == null) {
            return;
        }

        final String loginHistoryId = loginHistory.getLoginHistoryId();

        // Each call adds that request's LiveData as one more source, and each source's emissions
        // are mapped through onLogoutResult with its own loginHistory.
        logoutLiveData.addSource(repository.fetchJson(loginHistoryId), resource -> onLogoutResult(loginHistory, resource));
    }

    /**
     * create ignores modelClass and always builds a LoginHistoryViewModel with the stored
     * repository, returned through an unchecked cast.
     */
    public static class LoginHistoryViewModelFactory extends ViewModelProvider.NewInstanceFactory {

        private LoginHistoryRepository repository;

        public LoginHistoryViewModelFactory(LoginHistoryRepository repository) {
            this.repository = repository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new LoginHistoryViewModel(repository);
        }
    }
}
