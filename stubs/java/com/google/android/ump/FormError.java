// Stand-in for Google UMP's FormError: why a consent step failed.
package com.google.android.ump;

import androidx.annotation.NonNull;

/**
 * Lacks the library's INTERNAL_ERROR code, which is 1.
 */
public class FormError {
    public static final class ErrorCode {
        public static final int INTERNET_ERROR = 2;
        public static final int INVALID_OPERATION = 3;
        public static final int TIME_OUT = 4;

        private ErrorCode() {
        }
    }

    private final int mErrorCode;
    private final String mMessage;

    public FormError(int errorCode, @NonNull String message) {
        mErrorCode = errorCode;
        mMessage = message;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    @NonNull
    public String getMessage() {
        return mMessage;
    }
}
