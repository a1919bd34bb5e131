/*
 * A list of product properties that can split its SKUs by type; both public getters run one shared
 * filter and return a newly built list on each call.
 */
package com.sylevel.billing;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * The products the app sells.
 */
public class IabProducts extends ArrayList<IabProductProperties> {
    @NonNull
    public List<String> getSubscriptionSkus() {
        return getSkus(IabProductProperties.Type.SUBSCRIPTION);
    }

    @NonNull
    public List<String> getInAppSkus() {
        return getSkus(IabProductProperties.Type.ONE_TIME_PURCHASE);
    }

    /**
     * Keeps list order and any duplicates; with no product of the requested type the result is an
     * empty list, not null.
     */
    private List<String> getSkus(IabProductProperties.Type type) {
        List<String> skus = new ArrayList<>();
        for (IabProductProperties product : this) {
            if (product.getType() == type) {
                skus.add(product.getSku());
            }
        }
        return skus;
    }
}
