// Stand-in for Play services' pair of listener registration calls (obfuscated `q`: sT registers, sU unregisters).
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.a;

public class q<A extends a.b, L> {
    public final p<A, L> sT;
    public final y<A, L> sU;

    public q(p<A, L> register, y<A, L> unregister) {
        this.sT = register;
        this.sU = unregister;
    }
}
