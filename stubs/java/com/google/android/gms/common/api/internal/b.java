// Stand-in for Play services' default status-to-exception mapper (obfuscated `b`, GoogleApi.Settings).
package com.google.android.gms.common.api.internal;

public class b implements u {
}
