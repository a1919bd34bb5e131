/*
 * Holds purchases as a list; fromPurchases and addUpdatePurchase keep one entry per purchase
 * token. The lookups and state checks scan the list in order and stop at the first match. A
 * product id may appear in several purchases, so getByProductId and the state checks depend on
 * that order.
 */
package com.sylevel.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * Purchases, one per purchase token.
 */
public class PurchasedItems extends ArrayList<PurchasedItem> {

    @NonNull
    public static PurchasedItems fromPurchases(@Nullable List<Purchase> purchases) {
        PurchasedItems items = new PurchasedItems();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                items.addUpdatePurchase(PurchasedItem.fromPurchase(purchase));
            }
        }
        return items;
    }

    /**
     * Replaces the item with the same token, or adds it.
     */
    public void addUpdatePurchase(@NonNull PurchasedItem purchase) {
        // Tokens are compared exactly; setting the item in place, rather than removing and adding
        // it, keeps its position in the list.
        for (int i = 0; i < size(); i++) {
            if (get(i).getPurchaseToken().equals(purchase.getPurchaseToken())) {
                set(i, purchase);
                return;
            }
        }
        add(purchase);
    }

    @Nullable
    public PurchasedItem getByToken(@NonNull String token) {
        for (PurchasedItem item : this) {
            if (item.getPurchaseToken().equals(token)) {
                return item;
            }
        }
        return null;
    }

    @Nullable
    public PurchasedItem getByProductId(@NonNull String productId) {
        // Returns the first purchase whose product list holds the id, whatever that purchase's
        // state.
        for (PurchasedItem item : this) {
            if (item.getProducts().contains(productId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * A token that is not in the list is ignored; only the first item with that token is removed.
     */
    public void removeByToken(@NonNull String token) {
        PurchasedItem item = getByToken(token);
        if (item != null) {
            remove(item);
        }
    }

    public boolean isProductPurchased(@NonNull String productId) {
        return hasProductInState(productId, Purchase.PurchaseState.PURCHASED);
    }

    public boolean isProductPendingPurchase(@NonNull String productId) {
        return hasProductInState(productId, Purchase.PurchaseState.PENDING);
    }

    /**
     * True if any purchase listing the product is in the given state; for example, a product with
     * only a PENDING purchase counts as pending, not as purchased.
     */
    private boolean hasProductInState(String productId, int purchaseState) {
        for (PurchasedItem item : this) {
            if (item.getProducts().contains(productId) && item.getPurchaseState() == purchaseState) {
                return true;
            }
        }
        return false;
    }
}
