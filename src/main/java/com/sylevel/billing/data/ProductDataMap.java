/*
 * Looks up product data by product ID, reading through to the store details.
 */
package com.sylevel.billing.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.ProductDetails;

import java.util.HashMap;

public class ProductDataMap extends HashMap<String, ProductData> {
  @Nullable
  public ProductDetails getProductDetails(@NonNull String productId) {
    ProductData data = get(productId);
    // Returns null both when the ID is absent and when the ID maps to a null entry.
    return data == null ? null : data.getProductDetails();
  }

  public boolean hasProduct(@NonNull String productId) {
    return containsKey(productId);
  }
}
