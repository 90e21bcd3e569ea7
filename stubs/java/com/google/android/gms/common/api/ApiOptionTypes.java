// Stand-in for Play services' Api option types, reached as a.d, a.d.a and a.d.b (GoogleApi.java):
// options, options with an account, options with a sign-in account.
package com.google.android.gms.common.api;

import android.accounts.Account;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

interface ApiOptionTypes {
    interface d {
        interface a extends d {
            Account aQ();
        }

        interface b extends d {
            GoogleSignInAccount cl();
        }
    }
}
