// Stand-in for Play services' listener holder factory (obfuscated `m`).
package com.google.android.gms.common.api.internal;

import android.os.Looper;

public class m {
    public static <L> l<L> b(L listener, Looper looper, String listenerType) {
        return new l<>(listener, looper, listenerType);
    }
}
