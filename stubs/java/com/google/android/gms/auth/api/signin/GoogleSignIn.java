// Stand-in for Play services' GoogleSignIn: holds the one account the stand-in's Google knows, none
// until a test or try sets one with setAccount, and the account last signed in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.l;

import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {
    static final String EXTRA_SCOPES = "scopes";
    private static final String EXTRA_ACCOUNT = "account";
    private static final int SIGN_IN_CANCELLED = 12501;
    private static GoogleSignInAccount account;
    private static GoogleSignInAccount lastSignedIn;

    private GoogleSignIn() {
    }

    /** Sets the account the sign-in screen signs in as (any value but the id may be null); an id of null removes it. */
    public static void setAccount(String id, String displayName, String email, String photoUrl) {
        account = id != null ? new GoogleSignInAccount(id, displayName, email, photoUrl, new HashSet<>()) : null;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** The sign-in screen's result for its start intent: the account with the scopes asked for, or null. */
    @SuppressWarnings("unchecked")
    public static Intent signInResult(Intent request) {
        if (account == null) {
            return null;
        }
        Set<Scope> scopes = (Set<Scope>) request.getSerializableExtra(EXTRA_SCOPES);
        return new Intent().putExtra(EXTRA_ACCOUNT, account.granted(scopes));
    }

    /** Succeeds with the account the sign-in screen returned, else fails as cancelled. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        l<GoogleSignInAccount> source = new l<>();
        GoogleSignInAccount signedIn = data != null ? (GoogleSignInAccount) data.getSerializableExtra(EXTRA_ACCOUNT) : null;
        if (signedIn != null) {
            lastSignedIn = signedIn;
            source.setResult(signedIn);
        } else {
            // Every missing account reads as cancelled (12501) here. Play services reports the
            // status the sign-in actually returned.
            source.setException(new ApiException(SIGN_IN_CANCELLED, "Sign in cancelled"));
        }
        return source.eR();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // This is held only in memory. Play services keeps it across process restarts.
        return lastSignedIn;
    }

    static void signOut() {
        lastSignedIn = null;
    }
}
