package com.sylevel.billing;

import androidx.annotation.NonNull;

/**
 * Provides the Base64-encoded public key purchases are verified against.
 */
public interface IBillingKeyProvider {
    @NonNull
    String provideIabPublicKey();
}
