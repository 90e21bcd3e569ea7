// Stand-in for Play services' GoogleSignInClient, on the first commit's GoogleApi: bR() opens the
// sign-in screen (GoogleApiActivity); bT() signs out and bU() revokes, as task calls on its client.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.common.api.a;
import com.google.android.gms.common.api.internal.w;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.l;

public class GoogleSignInClient extends GoogleApi<GoogleSignInOptions> {
    private static final a<GoogleSignInOptions> API = new a<>("GoogleSignIn",
            (a.ClientBuilder<Connection, GoogleSignInOptions>) (context, looper, settings, options, callbacks, failedListener) -> new Connection());

    /** The client: the stand-in's sign-in service is this process's GoogleSignIn. */
    private static final class Connection implements a.f {
        void signOut() {
            GoogleSignIn.signOut();
        }
    }

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        super(activity, API, options, Settings.DEFAULT_SETTINGS);
    }

    /** The sign-in screen's intent, asking for the options' scopes. */
    public Intent bR() {
        return new Intent(getApplicationContext(), GoogleApiActivity.class).putExtra(GoogleSignIn.EXTRA_SCOPES, de().scopes);
    }

    /** Signs out: getLastSignedInAccount answers null. */
    public Task<Void> bT() {
        return b(new w<Connection, Void>() {
            @Override
            protected void a(Connection client, l<Void> source) {
                client.signOut();
                source.setResult(null);
            }
        });
    }

    /** Revokes the grant; the stand-in keeps no grant past the sign-in, so this signs out. */
    public Task<Void> bU() {
        return bT();
    }
}
