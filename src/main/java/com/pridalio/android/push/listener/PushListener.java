/*
 * Common marker type for push listeners, with an enum of the listener kinds that serve as
 * registration keys.
 */
package com.pridalio.android.push.listener;

/** Marker of the push listeners; each kind is registered under its Type. */
public interface PushListener {

    enum Type {
        RECEIVE_MESSAGE,
        CLICK_NOTIFICATION,
        RECEIVE_ACTION,
        DEPRECATED_RECEIVE_ACTION
    }
}
