// Stand-in for Play services' task API call (obfuscated `w`): work run on an API's client that
// completes the task source it is given.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.a;
import com.google.android.gms.tasks.l;

public abstract class w<A extends a.b, TResult> {
    protected abstract void a(A client, l<TResult> source) throws Exception;
}
