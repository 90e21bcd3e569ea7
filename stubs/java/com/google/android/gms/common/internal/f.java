// Stand-in for Play services' client settings (obfuscated `f`, builder `f.a`) that GoogleApi.java
// builds: the account, the scopes, and the caller's class and package names.
package com.google.android.gms.common.internal;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public final class f {
    private final Account account;
    private final Set<Scope> scopes;
    private final String realClientClassName;
    private final String realClientPackageName;

    private f(a builder) {
        account = builder.account;
        scopes = builder.scopes;
        realClientClassName = builder.realClientClassName;
        realClientPackageName = builder.realClientPackageName;
    }

    public static final class a {
        private Account account;
        private Set<Scope> scopes;
        private String realClientClassName;
        private String realClientPackageName;

        public a f(Account account) {
            this.account = account;
            return this;
        }

        public a e(Set<Scope> scopes) {
            this.scopes = scopes;
            return this;
        }

        public a ag(String realClientClassName) {
            this.realClientClassName = realClientClassName;
            return this;
        }

        public a af(String realClientPackageName) {
            this.realClientPackageName = realClientPackageName;
            return this;
        }

        public f gd() {
            return new f(this);
        }
    }
}
