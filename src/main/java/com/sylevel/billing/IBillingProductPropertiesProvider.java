package com.sylevel.billing;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

/**
 * Implemented by the app to tell the billing library its products, whether subscriptions are
 * offered and which icon each product shows.
 */
public interface IBillingProductPropertiesProvider {
    boolean supportSubscriptions();

    @NonNull
    IabProducts provideProductProperties();

    @DrawableRes
    int provideProductIcon(@NonNull String productId);
}
