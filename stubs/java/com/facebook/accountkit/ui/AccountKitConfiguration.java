// Stand-in for AccountKit's configuration (com.facebook.accountkit.ui.AccountKitConfiguration):
// the login type AccountKitActivity is started with; TOKEN is the one response type.
package com.facebook.accountkit.ui;

import java.io.Serializable;

public final class AccountKitConfiguration implements Serializable {
    private final LoginType loginType;

    private AccountKitConfiguration(LoginType loginType) {
        this.loginType = loginType;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public static class AccountKitConfigurationBuilder {
        private final LoginType loginType;

        public AccountKitConfigurationBuilder(LoginType loginType, AccountKitActivity.ResponseType responseType) {
            // responseType is ignored here, unlike AccountKit's builder, which keeps it.
            this.loginType = loginType;
        }

        public AccountKitConfiguration build() {
            return new AccountKitConfiguration(loginType);
        }
    }
}
