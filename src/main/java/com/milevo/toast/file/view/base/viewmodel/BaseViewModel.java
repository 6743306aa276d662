/*
 * Base ViewModel that registers each instance with the default EventBus on construction and, when
 * cleared, unregisters it and disposes every subscription collected in disposables.
 */
package com.milevo.toast.file.view.base.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import io.reactivex.disposables.CompositeDisposable;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseViewModel extends AndroidViewModel {
    protected CompositeDisposable disposables = new CompositeDisposable();

    public BaseViewModel(@NonNull Application application) {
        super(application);
        // Registering here means subclasses receive events from the moment they exist.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onCleared() {
        EventBus.getDefault().unregister(this);
        disposables.dispose();
        super.onCleared();
    }
}
