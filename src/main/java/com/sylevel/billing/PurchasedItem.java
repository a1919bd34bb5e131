package com.sylevel.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;

import org.json.JSONException;

/**
 * A Play Billing purchase with the subscription base plan it was bought for.
 */
public class PurchasedItem extends Purchase {

    public PurchasedItem(@NonNull String jsonPurchaseInfo, @NonNull String signature) throws JSONException {
        super(jsonPurchaseInfo, signature);
    }

    @NonNull
    public static PurchasedItem fromPurchase(@NonNull Purchase purchase) {
        if (purchase instanceof PurchasedItem) {
            return (PurchasedItem) purchase;
        }
        try {
            return new PurchasedItem(purchase.getOriginalJson(), purchase.getSignature());
        } catch (JSONException e) {
            // The JSON was already parsed once by the purchase itself
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The subscription flow stores "installationUuid|basePlanId" as the obfuscated profile id.
     *
     * @return The base plan id, or null when the purchase carries none.
     */
    @Nullable
    public String getBasePlanId() {
        AccountIdentifiers identifiers = getAccountIdentifiers();
        if (identifiers == null || identifiers.getObfuscatedProfileId() == null) {
            return null;
        }
        String profileId = identifiers.getObfuscatedProfileId();
        int separator = profileId.indexOf('|');
        return separator < 0 ? null : profileId.substring(separator + 1);
    }
}
