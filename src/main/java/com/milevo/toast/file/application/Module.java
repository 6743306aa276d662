/*
 * The contract every manager implements, so that AppRefresher can drive all of them in the same
 * way.
 */
package com.milevo.toast.file.application;

/**
 * An app-wide manager that AppRefresher creates through its static getInstance and drives on
 * network or setting changes and on shutdown.
 */
public interface Module {
    void handleNetworkChangedOrSettingChanged();

    void stopAll();
}
