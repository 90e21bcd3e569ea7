// Stand-in for Play services' read/write API calls (obfuscated `d`, `d.a`) that GoogleApi.java
// declares; the stand-in's APIs make none, their work runs as task calls (w).
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.s;

public class d {
    public abstract static class a<R extends s, A extends com.google.android.gms.common.api.a.b> {
        /** Called by GoogleApi before the call is handed to the manager. */
        public void dB() {
        }
    }
}
