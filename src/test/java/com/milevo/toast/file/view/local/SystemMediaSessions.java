/* Stand-in for the system's media session service (Robolectric serves none: its sessions reach no controller). */
package com.milevo.toast.file.view.local;

import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionControllerCallback;
import android.media.session.ISessionManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.ParcelableListBinder;
import android.content.pm.ParceledListSlice;
import android.os.Binder;
import android.os.Process;

import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * As the system does, a session's controllers get what the session sets (state, metadata, queue title, events) and
 * send their commands (play, next, custom commands, ...) to the session's callback. A test using it runs with
 * {@code @Config(shadows = SystemMediaSessions.Controller.class)}: the framework's controller then asks the session.
 */
public final class SystemMediaSessions {

    /** Robolectric's controller answers from its own fields; this one leaves the framework's code as it is. */
    @Implements(MediaController.class)
    public static class Controller {
    }

    /** From now on the app's sessions are served here (Robolectric's session manager asks a proxy that answers nothing). */
    public static void install() {
        // Every session manager call answers null except createSession. That one builds a Session
        // from its first three arguments, taken as package name, callback and tag, and returns the
        // session's ISession proxy.
        ISessionManager sessions = proxy(ISessionManager.class, (method, args) -> method.getName().equals("createSession")
                ? new Session((String) args[0], (ISessionCallback) args[1], (String) args[2]).session : null);
        try {
            // Replaces the private mService field of the app's MediaSessionManager, so sessions
            // created after install() go through this manager; sessions created earlier keep the
            // old one.
            Field service = MediaSessionManager.class.getDeclaredField("mService");
            service.setAccessible(true);
            service.set(RuntimeEnvironment.getApplication().getSystemService(MediaSessionManager.class), sessions);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A proxy's handler; args is never null and is an empty array for a call with no arguments.
     */
    private interface Handler {
        Object call(Method method, Object[] args) throws Exception;
    }

    /**
     * Each proxy gets its own Binder, returned by every asBinder call, so one interface instance
     * always has the same binder.
     */
    private static <T> T proxy(Class<T> type, Handler handler) {
        Binder binder = new Binder();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            if (method.getName().equals("asBinder")) {
                return binder;
            }
            if (method.getDeclaringClass() == Object.class) {
                // equals is identity, hashCode is the identity hash, and toString is the
                // interface's simple name.
                return method.getName().equals("equals") ? self == args[0] : method.getName().equals("hashCode")
                        ? System.identityHashCode(self) : type.getSimpleName();
            }
            Object result = handler.call(method, args == null ? new Object[0] : args);
            Class<?> returns = method.getReturnType();
            // A proxy that returns null for a primitive return throws, so null becomes false for
            // boolean, 0L for long, 0f for float and 0 otherwise.
            if (result == null && returns.isPrimitive() && returns != void.class) {
                return returns == boolean.class ? (Object) false : returns == long.class ? (Object) 0L
                        : returns == float.class ? (Object) 0f : (Object) 0;
            }
            return result;
        }));
    }

    private static final class Session {
        final String packageName;
        final String tag;
        final ISessionCallback callback;
        /**
         * Controller callbacks added through registerCallback. Copy-on-write lets a callback
         * register or unregister during a notification without breaking the loop.
         */
        final List<ISessionControllerCallback> controllers = new CopyOnWriteArrayList<>();
        /**
         * The latest values the session set, keyed by the method name without its set prefix
         * (PlaybackState, Metadata, Queue, QueueTitle, Extras) plus "flags"; the controller's
         * getters read them back.
         */
        final Map<String, Object> values = new HashMap<>();
        /**
         * One controller proxy per session, so every getController call hands out the same one.
         */
        final ISessionController controller;
        final ISession session;

        Session(String packageName, ISessionCallback callback, String tag) {
            this.packageName = packageName;
            this.callback = callback;
            this.tag = tag;
            controller = proxy(ISessionController.class, this::fromController);
            session = proxy(ISession.class, this::fromSession);
        }

        /** What the session sets goes to its controllers. */
        private Object fromSession(Method method, Object[] args) throws Exception {
            String name = method.getName();
            switch (name) {
                case "getController":
                    return controller;
                case "getBinderForSetQueue":
                    // The queue arrives through a binder. When the app's list comes in, it is
                    // wrapped in a ParceledListSlice, stored under "Queue" and sent to
                    // onQueueChanged.
                    return new ParcelableListBinder<>(MediaSession.QueueItem.class, queue -> changed("Queue", new ParceledListSlice<>(queue)));
                case "resetQueue":
                    values.remove("Queue");
                    return null;
                case "setFlags":
                    // Flags arrive as an int and are stored as a long, the type getFlags returns;
                    // the int cast unboxes the Integer before widening.
                    values.put("flags", (long) (int) args[0]);
                    return null;
                case "sendEvent":
                    // Events are passed to every controller and not stored.
                    for (ISessionControllerCallback c : controllers) {
                        c.onEvent((String) args[0], (android.os.Bundle) args[1]);
                    }
                    return null;
                case "destroySession":
                    for (ISessionControllerCallback c : controllers) {
                        c.onSessionDestroyed();
                    }
                    return null;
                case "setPlaybackState":
                case "setMetadata":
                case "setQueueTitle":
                case "setExtras":
                    // substring(3) drops "set": setPlaybackState stores under "PlaybackState" and
                    // calls onPlaybackStateChanged.
                    changed(name.substring(3), args[0]);
                    return null;
                default:
                    // Any other session call is accepted and ignored.
                    return null;
            }
        }

        /** The session's new value, kept for its controllers' questions and told to them (onQueueChanged, ...). */
        private void changed(String what, Object value) {
            values.put(what, value);
            try {
                for (ISessionControllerCallback c : controllers) {
                    // The callback method is found by name, so "Metadata" calls onMetadataChanged;
                    // a name with no matching method is only stored.
                    for (Method m : ISessionControllerCallback.class.getMethods()) {
                        if (m.getName().equals("on" + what + "Changed")) {
                            m.invoke(c, value);
                        }
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        /** A controller's questions are answered from what the session set; its commands go to the session. */
        private Object fromController(Method method, Object[] args) throws Exception {
            String name = method.getName();
            switch (name) {
                case "getPackageName":
                    return packageName;
                case "getTag":
                    return tag;
                case "getFlags":
                    // A long, or null when the session never set flags, which proxy() turns into
                    // 0L.
                    return values.get("flags");
                case "getPlaybackState":
                case "getMetadata":
                case "getQueue":
                case "getQueueTitle":
                case "getExtras":
                    // substring(3) drops "get", so getMetadata reads the value the session stored
                    // under "Metadata".
                    return values.get(name.substring(3));
                case "registerCallback":
                    // registerCallback's callback is its second argument; unregisterCallback's is
                    // its first.
                    controllers.add((ISessionControllerCallback) args[1]);
                    return null;
                case "unregisterCallback":
                    controllers.remove(args[0]);
                    return null;
                default:
                    // Maps a controller command to the callback's name. skipToQueueItem becomes
                    // SkipToTrack, a send... name loses "send" (sendCustomAction calls
                    // onCustomAction), and any other name is capitalised (play calls onPlay).
                    String command = name.equals("skipToQueueItem") ? "SkipToTrack" : name.startsWith("send") ? name.substring(4)
                            : Character.toUpperCase(name.charAt(0)) + name.substring(1);
                    for (Method m : ISessionCallback.class.getMethods()) {
                        // A method matches only when it takes two more parameters than the command
                        // and the command's first argument is a String. It then gets that String,
                        // this process's pid and uid, then the remaining arguments; play(pkg) with
                        // one argument calls onPlay(pkg, pid, uid).
                        if (m.getName().equals("on" + command) && m.getParameterCount() == args.length + 2 && args.length > 0
                                && args[0] instanceof String) {
                            Object[] call = new Object[args.length + 2];
                            call[0] = args[0];
                            call[1] = Process.myPid();
                            call[2] = Process.myUid();
                            System.arraycopy(args, 1, call, 3, args.length - 1);
                            try {
                                m.invoke(callback, call);
                            } catch (InvocationTargetException e) {
                                // Unwraps the call, so the session callback's own exception
                                // reaches the controller's caller.
                                throw (Exception) e.getCause();
                            }
                        }
                    }
                    // Commands answer null, which proxy() turns into false or 0 for a primitive
                    // return.
                    return null;
            }
        }
    }

    private SystemMediaSessions() {
    }
}
