/*
 * The fields are set when a subclass instance is built, so AppApplication.appContext must already
 * be assigned before any manager is constructed.
 */
package com.milevo.toast.file.application;

import android.content.Context;

/**
 * Base of the app-wide managers that AppRefresher drives: the application context and the lock
 * that guards each manager's shared state.
 */
public abstract class BaseManager implements Module {
    public final Context context = AppApplication.appContext;
    public final Object lock = new Object();
}
