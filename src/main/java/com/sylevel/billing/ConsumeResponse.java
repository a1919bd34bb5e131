package com.sylevel.billing;

import androidx.annotation.NonNull;

/**
 * Outcome of consuming one purchase token: a billing response code, or the manager's own
 * "will consume later" status.
 */
public class ConsumeResponse {
    private final String mToken;
    private final int mResponseCode;

    public ConsumeResponse(String token, int responseCode) {
        mToken = token;
        mResponseCode = responseCode;
    }

    public String getToken() {
        return mToken;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    @NonNull
    @Override
    public String toString() {
        return "ConsumeResponse{token=" + mToken + ", responseCode=" + mResponseCode + "}";
    }
}
