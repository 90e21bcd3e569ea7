// Stand-in for Play services' GoogleSignInAccount: a signed-in account with what its scopes allow
// (email with "email", name and photo with "profile").
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;

import com.google.android.gms.common.api.Scope;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount implements Serializable {
    private final String id;
    private final String displayName;
    private final String email;
    private final String photoUrl;
    private final HashSet<Scope> scopes;

    GoogleSignInAccount(String id, String displayName, String email, String photoUrl, Set<Scope> scopes) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
        this.scopes = new HashSet<>(scopes);
    }

    /** This account as a sign-in with the given scopes sees it. */
    GoogleSignInAccount granted(Set<Scope> granted) {
        boolean profile = granted.contains(GoogleSignInOptions.PROFILE);
        return new GoogleSignInAccount(id, profile ? displayName : null,
                granted.contains(GoogleSignInOptions.EMAIL) ? email : null, profile ? photoUrl : null, granted);
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /** The photo URL, or null. */
    public Uri bJ() {
        return photoUrl != null ? Uri.parse(photoUrl) : null;
    }

    /** The Android account of the email address, or null. */
    public Account aQ() {
        return email != null ? new Account(email, "com.google") : null;
    }

    /** The granted scopes. */
    public Set<Scope> bN() {
        return scopes;
    }
}
