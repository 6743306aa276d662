/*
 * LiveData that delivers each set value once, then clears it to null.
 */
package com.milevo.toast.file.common.architecture;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleCleanLiveEvent<T> extends MutableLiveData<T> {
	private static final String TAG = "SingleLiveEvent";

	private final AtomicBoolean pending = new AtomicBoolean(false);

	@MainThread
	@Override
	public void observe(final LifecycleOwner owner, final Observer<? super T> observer) {
		if (hasActiveObservers()) {
			BaseLog.w("Multiple observers registered but only one will be notified of changes.");
		}

		super.observe(owner, t -> {
			// Only the first wrapper that sees the pending flag delivers, so with several
			// observers just one of them gets the value.
			if (pending.compareAndSet(true, false)) {
				observer.onChanged(t);

				// clear the value without marking it as pending again
				super.setValue(null);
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
