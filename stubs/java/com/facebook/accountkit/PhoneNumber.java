// Stand-in for AccountKit's PhoneNumber (com.facebook.accountkit.PhoneNumber).
package com.facebook.accountkit;

/**
 * Keeps only the number, without the country code that AccountKit's PhoneNumber also carries.
 */
public final class PhoneNumber {
    private final String phoneNumber;

    PhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
