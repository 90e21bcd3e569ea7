// Stand-in for Play services' listener unregistration call (obfuscated `y`), made with the key it removes.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.a;

public abstract class y<A extends a.b, L> {
    private final l.a<L> key;

    protected y(l.a<L> key) {
        this.key = key;
    }

    public l.a<L> ek() {
        return key;
    }
}
