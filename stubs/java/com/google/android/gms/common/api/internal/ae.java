// Stand-in for Play services' hook (obfuscated `ae`) that GoogleApi.java runs for an Activity to
// resolve failed connections there; the stand-in's connections never fail, so it has nothing to do.
package com.google.android.gms.common.api.internal;

import android.app.Activity;

public class ae {
    public static void a(Activity activity, g manager, cz<?> key) {
    }
}
