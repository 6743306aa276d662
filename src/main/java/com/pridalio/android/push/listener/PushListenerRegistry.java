/*
 * Keeps a process-wide singleton that holds at most one listener per PushListener.Type;
 * registering again under a type replaces the earlier listener. Each notify method looks up its
 * type and, if a listener is present, posts the call to the main thread after casting to the
 * matching interface. A listener must implement the interface for the type it is registered under,
 * or the cast throws ClassCastException on the main thread.
 */
package com.pridalio.android.push.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.listener.PushListener.Type;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.common.ThreadUtil;

import java.util.HashMap;
import java.util.Map;

public class PushListenerRegistry {
    /**
     * Accessed only through the synchronized getListener and registerListener.
     */
    private Map<PushListener.Type, PushListener> listeners = new HashMap<>();

    public static PushListenerRegistry getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private PushListenerRegistry() {
    }

    @Nullable
    public synchronized PushListener getListener(@NonNull Type type) {
        return listeners.get(type);
    }

    public synchronized void registerListener(@NonNull Type type, @NonNull PushListener listener) {
        listeners.put(type, listener);
    }

    /**
     * Created lazily on the first getInstance call; class initialization makes the creation
     * thread-safe.
     */
    private static class InstanceHolder {
        static final PushListenerRegistry INSTANCE = new PushListenerRegistry();
    }

    public void notifyMessageClick(@NonNull final ToastPushMessage message) {
        // The listener is captured when notify is called, so replacing it later does not affect a
        // call already posted.
        final PushListener listener = getListener(Type.CLICK_NOTIFICATION);
        if (listener != null) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ((MessageClickListener) listener).onMessageClick(message);
                }
            });
        }
    }

    public void notifyAction(@NonNull final PushAction action) {
        final PushListener listener = getListener(Type.RECEIVE_ACTION);
        if (listener != null) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ((ActionListener) listener).onAction(action);
                }
            });
        }
    }

    public void notifyMessageReceived(@NonNull final ToastPushMessage message, final boolean foreground) {
        final PushListener listener = getListener(Type.RECEIVE_MESSAGE);
        if (listener != null) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ((MessageReceiveListener) listener).onMessageReceived(message, foreground);
                }
            });
        }
    }
}
