// Stand-in for Google UMP's UserMessagingPlatform: no consent service is reachable, so an update fails (INTERNET_ERROR) until a consent status is known, kept in prefs file "ump_stand_in" key "consent_status"; the form closes without changing it.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Writes no consent status of its own, so only reset changes the stored value. The library instead
 * sets the status from the consent service's reply.
 */
public class UserMessagingPlatform {
    private static final String PREFS_NAME = "ump_stand_in";
    private static final String KEY_CONSENT_STATUS = "consent_status";

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new StoredConsentInformation(context.getApplicationContext());
    }

    public static void loadConsentForm(Context context,
                                       OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        // The form always loads, and its show draws nothing and reports a dismissal at once with
        // no error. The library displays a real form and can report a load failure.
        onSuccess.onConsentFormLoadSuccess((activity, onDismissed) -> onDismissed.onConsentFormDismissed(null));
    }

    private static class StoredConsentInformation implements ConsentInformation {
        private final SharedPreferences mPreferences;

        StoredConsentInformation(Context context) {
            mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        @Override
        public int getConsentStatus() {
            return mPreferences.getInt(KEY_CONSENT_STATUS, ConsentStatus.UNKNOWN);
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity,
                                             ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            if (getConsentStatus() == ConsentStatus.UNKNOWN) {
                onFailure.onConsentInfoUpdateFailure(new FormError(FormError.ErrorCode.INTERNET_ERROR, "Consent service not reachable"));
            } else {
                onSuccess.onConsentInfoUpdateSuccess();
            }
        }

        @Override
        public void reset() {
            mPreferences.edit().remove(KEY_CONSENT_STATUS).apply();
        }
    }
}
