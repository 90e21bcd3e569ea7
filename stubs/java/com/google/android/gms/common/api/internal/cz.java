// Stand-in for Play services' API key (obfuscated `cz`): an Api with the options it was made with.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.a;

public final class cz<O extends a.d> {
    private final a<O> api;
    private final O options;

    private cz(a<O> api, O options) {
        this.api = api;
        this.options = options;
    }

    public static <O extends a.d> cz<O> a(a<O> api, O options) {
        return new cz<>(api, options);
    }

    /** The key of an Api made without options. */
    public static <O extends a.d> cz<O> e(a<O> api) {
        return new cz<>(api, null);
    }
}
