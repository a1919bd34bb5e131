// Stand-in for Google UMP's ConsentInformation: the user's consent status and its update request.
package com.google.android.ump;

import android.app.Activity;

/**
 * Lacks the library's NOT_REQUIRED status, which is 1, and its other queries such as
 * canRequestAds.
 */
public interface ConsentInformation {
    final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {
        }
    }

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    int getConsentStatus();

    void requestConsentInfoUpdate(Activity activity,
                                  ConsentRequestParameters params,
                                  OnConsentInfoUpdateSuccessListener onSuccess,
                                  OnConsentInfoUpdateFailureListener onFailure);

    void reset();
}
