// Stand-in for AccountKit's error (com.facebook.accountkit.AccountKitError).
package com.facebook.accountkit;

public final class AccountKitError {
    /**
     * This stub has only LOGIN_INVALIDATED and is not Parcelable, unlike AccountKit's error.
     */
    public enum Type {
        LOGIN_INVALIDATED
    }

    private final Type errorType;
    private final int detailErrorCode;
    private final String userFacingMessage;

    AccountKitError(Type errorType, int detailErrorCode, String userFacingMessage) {
        this.errorType = errorType;
        this.detailErrorCode = detailErrorCode;
        this.userFacingMessage = userFacingMessage;
    }

    public Type getErrorType() {
        return errorType;
    }

    public int getDetailErrorCode() {
        return detailErrorCode;
    }

    public String getUserFacingMessage() {
        return userFacingMessage;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return errorType + ": " + detailErrorCode + ": " + userFacingMessage;
    }
}
