package com.sylevel.billing;

import androidx.annotation.NonNull;

/**
 * Implemented by the application that owns the app-wide billing manager.
 */
public interface IBillingApplication {
    @NonNull
    BillingManager provideBillingManager();
}
