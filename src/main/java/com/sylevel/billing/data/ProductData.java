/*
 * Holds one store product's details together with its kind, one-time or subscription, and the
 * purchase of it, if any. Kind and details are fixed at construction, while the purchase can be
 * set or replaced later.
 */
package com.sylevel.billing.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.ProductDetails;
import com.sylevel.billing.PurchasedItem;

public class ProductData {
  private final Type mType;

  private final ProductDetails mProductDetails;
  /**
   * Null until setPurchase is called. Passing null clears it again.
   */
  private PurchasedItem mPurchase;

  public enum Type {INAPP, SUB}

  public ProductData(@NonNull Type type, @NonNull ProductDetails productDetails) {
    this.mType = type;
    this.mProductDetails = productDetails;
  }

  public ProductDetails getProductDetails() {
    return mProductDetails;
  }

  @Nullable
  public PurchasedItem getPurchase() {
    return mPurchase;
  }

  public Type getType() {
    return mType;
  }

  public void setPurchase(@Nullable PurchasedItem mPurchase) {
    this.mPurchase = mPurchase;
  }
}
