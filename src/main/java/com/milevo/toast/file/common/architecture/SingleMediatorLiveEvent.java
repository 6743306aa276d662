/*
 * Mediator LiveData that delivers each value set to one observer once, including values that
 * source callbacks pass to setValue; call() sends a null event.
 */
package com.milevo.toast.file.common.architecture;

import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleMediatorLiveEvent<T> extends MediatorLiveData<T> {
	private static final String TAG = "SingleMediatorLiveEvent";

	private final AtomicBoolean mPending = new AtomicBoolean(false);

	@MainThread
	public void call() {
		setValue(null);
	}

	@MainThread
	@Override
	public void observe(@NonNull final LifecycleOwner owner, @NonNull final Observer<? super T> observer) {
		if (hasActiveObservers()) {
			Log.w(TAG, "Multiple observers registered but only one will be notified of changes.");
		}

		super.observe(owner, t -> {
			// The first wrapper notified after setValue clears the flag and delivers; other
			// wrappers and later redeliveries of the same value skip it.
			if (mPending.compareAndSet(true, false)) {
				observer.onChanged(t);
			}
		});
	}

	@MainThread
	@Override
	public void setValue(@Nullable final T t) {
		mPending.set(true);
		super.setValue(t);
	}
}
