// Stand-in for AccountKit's Account (com.facebook.accountkit.Account): id, email and phone number.
package com.facebook.accountkit;

public final class Account {
    private final String id;
    private final String email;
    private final PhoneNumber phoneNumber;

    Account(String id, String email, String phoneNumber) {
        this.id = id;
        this.email = email;
        this.phoneNumber = phoneNumber != null ? new PhoneNumber(phoneNumber) : null;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    /** Null when the account has no phone number. */
    public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }
}
