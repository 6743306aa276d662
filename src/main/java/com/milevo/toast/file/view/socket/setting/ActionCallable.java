/*
 * Wraps one SocketClientSettingAction in a Callable whose call() returns it unchanged every time,
 * without computing anything or throwing.
 */
package com.milevo.toast.file.view.socket.setting;

import java.util.concurrent.Callable;

/**
 * Supplies the given action as the value of a completed step.
 */
public final class ActionCallable implements Callable<SocketClientSettingAction> {
    private final SocketClientSettingAction action;

    public ActionCallable(SocketClientSettingAction action) {
        this.action = action;
    }

    @Override
    public SocketClientSettingAction call() {
        return action;
    }
}
