// Stand-in for Play services' listener registration call (obfuscated `p`): its key is its holder's.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.a;

public abstract class p<A extends a.b, L> {
    private final l<L> holder;

    protected p(l<L> holder) {
        this.holder = holder;
    }

    public l.a<L> ek() {
        return holder.getKey();
    }
}
