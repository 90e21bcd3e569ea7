// Stand-in for Play services' Scope (com.google.android.gms.common.api.Scope): a granted scope's name.
package com.google.android.gms.common.api;

import java.io.Serializable;

/**
 * Serializable here, whereas Play services' Scope is Parcelable.
 */
public final class Scope implements Serializable {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Scope && ((Scope) o).scopeUri.equals(scopeUri);
    }

    @Override
    public int hashCode() {
        return scopeUri.hashCode();
    }
}
