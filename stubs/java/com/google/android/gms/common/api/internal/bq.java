// Stand-in for Play services' API client (obfuscated `bq`) wrapping one GoogleApi (GoogleApi.dg()).
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.a;
import com.google.android.gms.common.api.k;

public class bq<O extends a.d> extends k {
    private final GoogleApi<O> api;

    public bq(GoogleApi<O> api) {
        this.api = api;
    }
}
