// Stand-in for AccountKit's LoginType (com.facebook.accountkit.ui.LoginType).
package com.facebook.accountkit.ui;

public enum LoginType {
    EMAIL,
    PHONE
}
