// Stand-in for Play services' listener holder (obfuscated `l`) and its key (`l.a`), as GoogleApi.java
// names them.
package com.google.android.gms.common.api.internal;

import android.os.Looper;

public final class l<L> {
    private final L listener;
    private final Looper looper;
    private final a<L> key;

    /**
     * Unlike Play services, which rejects a null listener or an empty listener type here, this
     * stub checks neither.
     */
    l(L listener, Looper looper, String listenerType) {
        this.listener = listener;
        this.looper = looper;
        this.key = new a<>(listener, listenerType);
    }

    a<L> getKey() {
        return key;
    }

    public static final class a<L> {
        private final L listener;
        private final String listenerType;

        a(L listener, String listenerType) {
            this.listener = listener;
            this.listenerType = listenerType;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof a && ((a<?>) o).listener == listener && ((a<?>) o).listenerType.equals(listenerType);
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(listener) * 31 + listenerType.hashCode();
        }
    }
}
