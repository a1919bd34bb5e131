package com.sylevel.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.ProductDetails;

import java.util.HashMap;

/**
 * Product details from the store keyed by product id.
 */
public class ProductsMap extends HashMap<String, ProductDetails> {

    /**
     * Drops the products the user already owns.
     */
    public void filterByPurchasedItems(@NonNull PurchasedItems purchasedItems) {
        for (PurchasedItem purchasedItem : purchasedItems) {
            for (String productId : purchasedItem.getProducts()) {
                remove(productId);
            }
        }
    }
}
