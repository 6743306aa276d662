/*
 * Base for view models that receive EventBus events and hold RxJava subscriptions: registration
 * happens at construction, and both are released in onCleared.
 */
package com.milevo.toast.file.view.base.viewmodel;

import androidx.lifecycle.ViewModel;

import io.reactivex.disposables.CompositeDisposable;

import org.greenrobot.eventbus.EventBus;

public abstract class BasePlainViewModel extends ViewModel {
    protected CompositeDisposable disposables = new CompositeDisposable();

    public BasePlainViewModel() {
        // EventBus rejects a subscriber class with no @Subscribe methods, so each subclass needs
        // at least one.
        EventBus.getDefault().register(this);
    }

    /**
     * Undoes the EventBus call made in the constructor and disposes the subscriptions before the
     * base class clears.
     */
    @Override
    protected void onCleared() {
        EventBus.getDefault().unregister(this);
        disposables.dispose();

        super.onCleared();
    }
}
