// Stand-in for Play services' API manager (obfuscated `g`) that GoogleApi.java hands its calls to:
// one connection (`g.a`, holding the client the Api builds) per GoogleApi; task calls run on it.
package com.google.android.gms.common.api.internal;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.tasks.k;

import java.util.HashMap;
import java.util.Map;

public class g {
    private static g instance;
    private int nextId;
    private final Map<Integer, a<?>> connections = new HashMap<>();
    private final Map<l.a<?>, y<?, ?>> listeners = new HashMap<>();

    public static synchronized g C(Context context) {
        if (instance == null) {
            instance = new g();
        }
        return instance;
    }

    /** A new instance id for a GoogleApi. */
    public synchronized int dF() {
        return nextId++;
    }

    /** Connects a GoogleApi: builds its client. */
    public void b(GoogleApi<?> api) {
        connection(api);
    }

    @SuppressWarnings("unchecked")
    private synchronized <O extends com.google.android.gms.common.api.a.d> a<O> connection(GoogleApi<O> api) {
        a<O> connection = (a<O>) connections.get(api.getInstanceId());
        if (connection == null) {
            connection = new a<>(api);
            connections.put(api.getInstanceId(), connection);
        }
        return connection;
    }

    /** Read/write calls: the stand-in's APIs make none. */
    public void a(GoogleApi<?> api, int flags, d.a<?, ?> request) {
        throw new UnsupportedOperationException("No read/write calls on " + api.getApi());
    }

    /** Runs a task call on the API's client; an exception it throws fails the task. */
    @SuppressWarnings("unchecked")
    public <O extends com.google.android.gms.common.api.a.d, A extends com.google.android.gms.common.api.a.b, TResult> void a(
            GoogleApi<O> api, int flags, w<A, TResult> task, com.google.android.gms.tasks.l<TResult> source, u mapper) {
        try {
            task.a((A) connection(api).client, source);
        } catch (Exception e) {
            source.setException(e);
        }
    }

    public synchronized k<Void> a(GoogleApi<?> api, p<?, ?> register, y<?, ?> unregister) {
        listeners.put(register.ek(), unregister);
        com.google.android.gms.tasks.l<Void> source = new com.google.android.gms.tasks.l<>();
        source.setResult(null);
        return source.eR();
    }

    /** Unregisters a listener: true if it was registered. */
    public synchronized k<Boolean> a(GoogleApi<?> api, l.a<?> key) {
        com.google.android.gms.tasks.l<Boolean> source = new com.google.android.gms.tasks.l<>();
        source.setResult(listeners.remove(key) != null);
        return source.eR();
    }

    /** Disconnects a GoogleApi: true if it was connected. */
    public synchronized k<Boolean> d(GoogleApi<?> api) {
        com.google.android.gms.tasks.l<Boolean> source = new com.google.android.gms.tasks.l<>();
        source.setResult(connections.remove(api.getInstanceId()) != null);
        return source.eR();
    }

    /** A GoogleApi's connection; it is the callbacks its client is built with. */
    public static class a<O extends com.google.android.gms.common.api.a.d> {
        final com.google.android.gms.common.api.a.f client;

        a(GoogleApi<O> api) {
            client = api.a(api.getLooper(), this);
        }
    }
}
