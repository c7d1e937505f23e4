/*
 * Routes calls by method name: setPlaybackState stores its argument under PlaybackState, which
 * getPlaybackState returns, and calls onPlaybackStateChanged on each registered controller
 * callback, while a controller call without a get prefix goes to the ISessionCallback method named
 * on plus its name.
 */
package com.jalletro.radyomadyo.stubs;

import android.content.Context;
import android.content.Intent;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionControllerCallback;
import android.media.session.ISessionManager;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.IInterface;
import android.os.Process;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaSessionManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the phone's system media-session service, which Robolectric gives only as a
 * do-nothing proxy. Each session's controller hands transport controls, commands and media-button
 * events to the session's callback, and what the session sets (flags, metadata, playback state,
 * extras) is kept for controllers and reported to their registered callbacks. Installed through
 * robolectric.properties as the shadow of MediaSessionManager.
 */
@Implements(MediaSessionManager.class)
public class PhoneSessionService extends ShadowMediaSessionManager {
    @RealObject
    private MediaSessionManager manager;

    @Implementation
    protected void __constructor__(Context context) {
        super.__constructor__(context);
        // Every ISessionManager call except createSession answers false, 0 or null, where
        // Android's service does the work, for instance listing active sessions or dispatching
        // media keys.
        ReflectionHelpers.setField(manager, "mService", binderProxy(ISessionManager.class, (proxy, method, args) ->
                method.getName().equals("createSession")
                        ? new Session((String) args[0], (ISessionCallback) args[1]).session
                        : defaultValue(method)));
    }

    private static class Session {
        final Map<String, Object> state = Collections.synchronizedMap(new HashMap<>());
        final List<ISessionControllerCallback> listeners = new CopyOnWriteArrayList<>();
        final ISessionController controller;
        final ISession session;

        Session(String packageName, ISessionCallback callback) {
            state.put("PackageName", packageName);
            state.put("Flags", 0L);
            // Each call on this controller runs the session's callback at once on the calling
            // thread, whereas on a phone it crosses into the system process and back by binder.
            controller = binderProxy(ISessionController.class, (proxy, method, args) -> {
                String name = method.getName();
                if (name.equals("registerCallback")) {
                    listeners.add((ISessionControllerCallback) args[1]);
                } else if (name.equals("unregisterCallback")) {
                    listeners.removeIf(l -> l.asBinder() == ((ISessionControllerCallback) args[0]).asBinder());
                } else if (name.startsWith("get")) {
                    return state.containsKey(name.substring(3)) ? state.get(name.substring(3)) : defaultValue(method);
                } else if (name.equals("sendMediaButton")) {
                    Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) args[1]);
                    callback.onMediaButton((String) args[0], Process.myPid(), Process.myUid(), button, 0, null);
                    return true;
                } else {
                    // play(pkg) -> onPlay(pkg, pid, uid), sendCommand(pkg, ...) -> onCommand(pkg, pid, uid, ...)
                    String target = "on" + Character.toUpperCase(name.charAt(0)) + name.substring(1).replace("send", "");
                    for (Method m : ISessionCallback.class.getMethods()) {
                        if (m.getName().equals(target)) {
                            Object[] forwarded = new Object[args.length + 2];
                            forwarded[0] = args[0];
                            forwarded[1] = Process.myPid();
                            forwarded[2] = Process.myUid();
                            System.arraycopy(args, 1, forwarded, 3, args.length - 1);
                            m.invoke(callback, forwarded);
                        }
                    }
                }
                return defaultValue(method);
            });
            session = binderProxy(ISession.class, (proxy, method, args) -> {
                String name = method.getName();
                if (name.equals("getController")) {
                    return controller;
                } else if (name.equals("getBinderForSetQueue")) {
                    return new Binder();
                } else if (name.equals("setFlags")) {
                    state.put("Flags", (long) (int) args[0]);
                } else if (name.startsWith("set")) {
                    String key = name.substring(3);
                    state.put(key, args[0]);
                    for (Method m : ISessionControllerCallback.class.getMethods()) {
                        if (m.getName().equals("on" + key + "Changed")) {
                            for (ISessionControllerCallback listener : listeners) {
                                m.invoke(listener, args[0]);
                            }
                        }
                    }
                } else if (name.equals("destroySession")) {
                    for (ISessionControllerCallback listener : listeners) {
                        listener.onSessionDestroyed();
                    }
                }
                return defaultValue(method);
            });
        }
    }

    /**
     * A proxy for an AIDL interface whose asBinder() is a local Binder holding it, as a system
     * service's binder would be once unparcelled in this process.
     */
    private static <T extends IInterface> T binderProxy(Class<T> type, InvocationHandler handler) {
        Binder binder = new Binder();
        T proxy = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, method, args) -> {
            switch (method.getName()) {
                case "asBinder":
                    return binder;
                case "equals":
                    return p == args[0];
                case "hashCode":
                    return System.identityHashCode(p);
                case "toString":
                    return type.getSimpleName();
                default:
                    return handler.invoke(p, method, args == null ? new Object[0] : args);
            }
        }));
        binder.attachInterface(proxy, type.getName());
        return proxy;
    }

    private static Object defaultValue(Method method) {
        Class<?> type = method.getReturnType();
        return type == boolean.class ? Boolean.FALSE : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L
                : type == float.class ? (Object) 0f : null;
    }
}
