// Stand-in for Play services' API client view of a GoogleApi (obfuscated `k`, GoogleApi.dg()).
package com.google.android.gms.common.api;

public abstract class k {
}
