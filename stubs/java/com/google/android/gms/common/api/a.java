// Stand-in for Play services' Api descriptor (obfuscated `a`, as GoogleApi.java names it): a name and
// the builder of its client. Its option types a.d come from ApiOptionTypes (Java cannot nest `a` in `a`).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.internal.g;

public final class a<O extends a.d> implements ApiOptionTypes {
    private final String name;
    private final ClientBuilder<?, O> builder;

    public <C extends f> a(String name, ClientBuilder<C, O> builder) {
        this.name = name;
        this.builder = builder;
    }

    public ClientBuilder<?, O> cN() {
        return builder;
    }

    @Override
    public String toString() {
        return name;
    }

    /** Any client of an Api. */
    public interface b {
    }

    /** The client an Api's builder makes for a GoogleApi. */
    public interface f extends b {
    }

    public interface ClientBuilder<C extends f, O> {
        C a(Context context, Looper looper, com.google.android.gms.common.internal.f settings, O options,
            g.a<?> connectionCallbacks, g.a<?> failedListener);
    }
}
