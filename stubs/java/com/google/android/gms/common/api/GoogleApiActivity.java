// Stand-in for Play services' GoogleApiActivity (GoogleApi.java names it), here the sign-in screen
// GoogleSignInClient.bR() opens: finishes at once, signed in as GoogleSignIn's account or cancelled.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

public class GoogleApiActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = GoogleSignIn.signInResult(getIntent());
        setResult(result != null ? RESULT_OK : RESULT_CANCELED, result);
        finish();
    }
}
