// Stand-in for Play services' mapper (obfuscated `u`) of a failed call's status to an exception;
// the stand-in's tasks fail with their own exceptions, so it maps nothing.
package com.google.android.gms.common.api.internal;

public interface u {
}
