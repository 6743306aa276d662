/*
 * LiveData that delivers each set value at most once, to one observer, and not again when an
 * observer restarts; call() sends a null event.
 */
package com.milevo.toast.file.common.architecture;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends MutableLiveData<T> {
	private static final String TAG = "SingleLiveEvent";

	private final AtomicBoolean pending = new AtomicBoolean(false);

	@MainThread
	public void call() {
		setValue(null);
	}

	@MainThread
	@Override
	public void observe(final LifecycleOwner owner, final Observer<? super T> observer) {
		if (hasActiveObservers()) {
			BaseLog.d(TAG, "Multiple observers registered but only one will be notified of changes.");
		}

		super.observe(owner, t -> {
			// Clearing the flag here means later wrappers, and redelivery of the same value on a
			// lifecycle restart, see false and skip it.
			if (pending.compareAndSet(true, false)) {
				observer.onChanged(t);
			}
		});
	}

	@MainThread
	@Override
	public void setValue(@Nullable T t) {
		pending.set(true);
		super.setValue(t);
	}
}
