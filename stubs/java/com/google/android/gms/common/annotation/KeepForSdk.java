// Stand-in for Play services' KeepForSdk annotation, which GoogleApi.java carries.
package com.google.android.gms.common.annotation;

public @interface KeepForSdk {
}
