// Stand-in for Google Mobile Ads' AdInspectorError: why the ad inspector did not open.
package com.google.android.gms.ads;

public class AdInspectorError {
    private final String mMessage;

    public AdInspectorError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
