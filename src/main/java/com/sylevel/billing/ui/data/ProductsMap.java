/*
 * Product items keyed by a string, with a filter that returns the items of one product type.
 */
package com.sylevel.billing.ui.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductsMap extends HashMap<String, ProductViewData> {
  /**
   * Builds a new list on each call; the order follows hash iteration, and the list may be empty.
   */
  public List<ProductViewData> getByType(ProductViewData.ProductType productType) {
    List<ProductViewData> viewDataList = new ArrayList<>();
    for (ProductViewData product : values()) {
      if (product.getProductType() == productType) {
        viewDataList.add(product);
      }
    }

    return viewDataList;
  }
}
