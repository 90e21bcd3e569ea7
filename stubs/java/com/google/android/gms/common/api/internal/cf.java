// Stand-in for Play services' sign-in connection listener (obfuscated `cf`) that GoogleApi.a(Context,
// Handler) makes from its client settings.
package com.google.android.gms.common.api.internal;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.common.internal.f;

public class cf {
    private final Context context;
    private final Handler handler;
    private final f settings;

    public cf(Context context, Handler handler, f settings) {
        this.context = context;
        this.handler = handler;
        this.settings = settings;
    }
}
