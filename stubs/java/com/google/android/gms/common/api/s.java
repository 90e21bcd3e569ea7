// Stand-in for Play services' result type (obfuscated `s`) of the read/write calls GoogleApi.java declares.
package com.google.android.gms.common.api;

public interface s {
}
