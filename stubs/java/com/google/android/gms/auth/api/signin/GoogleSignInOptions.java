// Stand-in for Play services' GoogleSignInOptions: the scopes a sign-in asks for. nw is the default
// (the account id); the builder's cd(), cc() and ce() add the id, the email and the profile.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.a;

import java.util.HashSet;

public class GoogleSignInOptions implements a.d {
    static final Scope ID = new Scope("openid");
    static final Scope EMAIL = new Scope("email");
    static final Scope PROFILE = new Scope("profile");

    public static final GoogleSignInOptions nw = new Builder().cd().cf();

    final HashSet<Scope> scopes;

    private GoogleSignInOptions(HashSet<Scope> scopes) {
        this.scopes = scopes;
    }

    public static final class Builder {
        private final HashSet<Scope> scopes = new HashSet<>();

        private Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
        }

        /** Asks for the email address. */
        public Builder cc() {
            scopes.add(EMAIL);
            return this;
        }

        /** Asks for the account id. */
        public Builder cd() {
            scopes.add(ID);
            return this;
        }

        /** Asks for the name and photo. */
        public Builder ce() {
            scopes.add(PROFILE);
            return this;
        }

        public GoogleSignInOptions cf() {
            return new GoogleSignInOptions(new HashSet<>(scopes));
        }
    }
}
