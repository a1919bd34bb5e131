/*
 * Holds a billing response code and its message, both fixed in the constructor; with no setters,
 * an instance never changes after it is made.
 */
package com.sylevel.billing;

import androidx.annotation.NonNull;

/**
 * A billing response code with its debug message.
 */
public class BillingError {
    private final int mCode;
    private final String mMessage;

    public BillingError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    @NonNull
    @Override
    public String toString() {
        // A null message prints as the word null.
        return "BillingError{code=" + mCode + ", message=" + mMessage + "}";
    }
}
