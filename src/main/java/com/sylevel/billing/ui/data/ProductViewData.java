/*
 * Holds the display data for one purchasable product, filled through setters, and can build its
 * price line from Play Billing pricing phases. The nested BillingPeriod enum maps ISO 8601 period
 * codes to string resources. setPriceFormattedFromPricingPhases uses it to pick week, month or
 * year plurals for each phase. The built text replaces whatever setPriceFormatted stored earlier,
 * except when the phase list is empty.
 */
package com.sylevel.billing.ui.data;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;

import com.android.billingclient.api.ProductDetails;
import com.sylevel.billing.R;

import java.util.List;

public class ProductViewData extends BaseViewData {
  public enum ProductType { INAPP, SUBS }
  private String mBasePlanId;
  private String mDescription;
  @DrawableRes
  private int mDrawableResId;
  private boolean mIsPending;
  private boolean mIsPurchased;
  private String mOfferId;
  private String mOfferTokenId;
  private String mPriceFormatted;
  private String mProductId;
  private ProductType mProductType;
  private String mTitle;

  /**
   * Known subscription periods keyed by their ISO 8601 code; UNKNOWN stands for any code not
   * listed and has no string resource (0).
   */
  public enum BillingPeriod {
    UNKNOWN("", 0),
    WEEK("P1W", R.string.billing_period_weekly),
    WEEK4("P4W", R.string.billing_period_number_of_weeks),
    MONTHLY("P1M", R.string.billing_period_monthly),
    MONTHLY3("P3M", R.string.billing_period_number_of_months),
    MONTHLY6("P6M", R.string.billing_period_number_of_months),
    YEARLY("P1Y", R.string.billing_period_yearly);

    private final String mIso8601;
    private final int mBillingPeriodStringResId;
    BillingPeriod(@NonNull String iso8601,
                  @StringRes int billingPeriodStringResId) {
      mIso8601 = iso8601;
      mBillingPeriodStringResId = billingPeriodStringResId;
    }

    /**
     * Linear exact-match search over all constants, so a code such as P2M or lowercase p1m falls
     * back to UNKNOWN instead of failing.
     */
    public static BillingPeriod getByIso8601(@NonNull String iso8601) {
      for (BillingPeriod value : values()) {
        if (value.getIso8601().equals(iso8601)) {
          return value;
        }
      }
      return UNKNOWN;
    }

    public int getBillingPeriodStringResId() {
      return mBillingPeriodStringResId;
    }

    public String getIso8601() {
      return mIso8601;
    }
  }

  public ProductViewData() {
    super(ViewType.PRODUCT);
  }

  public String getBasePlanId() {
    return mBasePlanId;
  }

  public String getDescription() {
    return mDescription;
  }

  @DrawableRes
  public int getDrawableResId() {
    return mDrawableResId;
  }

  public String getOfferId() { return mOfferId; }

  public String getOfferTokenId() { return mOfferTokenId; }

  public String getPriceFormatted() {
    return mPriceFormatted;
  }

  public String getProductId() {
    return mProductId;
  }

  public ProductType getProductType() {
    return mProductType;
  }

  public String getTitle() {
    return mTitle;
  }

  public boolean isPending() {
    return mIsPending;
  }

  public boolean isPurchased() {
    return mIsPurchased;
  }

  public boolean isSubscription() {
    return mProductType == ProductType.SUBS;
  }

  public void setBasePlanId(@NonNull String basePlanId) {
    mBasePlanId = basePlanId;
  }

  public void setDescription(@NonNull String description) {
    mDescription = description;
  }

  public void setDrawableResId(@DrawableRes int drawableResId) {
    mDrawableResId = drawableResId;
  }

  public void setIsPending(boolean pending) {
    mIsPending = pending;
  }

  public void setIsPurchased(boolean purchased) {
    mIsPurchased = purchased;
  }

  public void setOfferId(@Nullable String offerId) {
    mOfferId = offerId;
  }

  public void setOfferTokenId(@NonNull String offerTokenId) { mOfferTokenId = offerTokenId; }

  public void setPriceFormatted(@NonNull String priceFormatted) {
    mPriceFormatted = priceFormatted;
  }

  /**
   * Builds one sentence per recognised phase and joins them in list order; an empty list leaves
   * the current price text untouched.
   */
  public void setPriceFormattedFromPricingPhases(@NonNull Context context, @NonNull List<ProductDetails.PricingPhase> pricingPhases) {
    if (pricingPhases.isEmpty()) {
      return;
    }

    StringBuilder sb = new StringBuilder();
    for(ProductDetails.PricingPhase pricingPhase : pricingPhases) {
      // Extract billing period and cycle count
      BillingPeriod billingPeriod = BillingPeriod.getByIso8601(pricingPhase.getBillingPeriod());
      int billingCycleCount = pricingPhase.getBillingCycleCount();
      // A cycle count of 0 is treated as one period for plural selection; the raw value is still
      // kept to decide below whether the limited-length suffix is added.
      int cycleCount = billingCycleCount == 0 ? 1 : billingCycleCount;

      // Set up required strings
      String billingPeriodStr = null;
      @PluralsRes int freeBillingPeriodResId = R.plurals.free_week;
      // The plural quantity is the cycle count, not the period length: a P4W phase with 1 cycle
      // selects the week plural with quantity 1. Weekly periods keep the free_week default.
      switch (billingPeriod) {
        case WEEK:
        case WEEK4:
          billingPeriodStr = context.getResources().getQuantityString(R.plurals.week, cycleCount, cycleCount);
          break;
        case MONTHLY3:
        case MONTHLY6:
        case MONTHLY:
          billingPeriodStr = context.getResources().getQuantityString(R.plurals.month, cycleCount, cycleCount);
          freeBillingPeriodResId = R.plurals.free_month;
          break;
        case YEARLY:
          billingPeriodStr = context.getResources().getQuantityString(R.plurals.year, cycleCount, cycleCount);
          freeBillingPeriodResId = R.plurals.free_year;
          break;
      }

      // Phases whose code maps to UNKNOWN match no case, so they add nothing to the text.
      if (billingPeriodStr == null) {
        continue;
      }

      // A zero-price phase is a free period: for example, P1W with 2 cycles formats the free_week
      // and week plurals with quantity 2. It then appends the word for "then" so that the next
      // paid phase continues the sentence.
      if (pricingPhase.getPriceAmountMicros() == 0) {
        sb.append(context.getString(R.string.subscription_offer_formatter_free,
                context.getResources().getQuantityString(freeBillingPeriodResId, cycleCount, cycleCount),
                billingPeriodStr,
                context.getString(R.string.free)));
        sb.append(" ").append(context.getString(R.string.then)).append(" ");
      } else {
        sb.append(context.getString(R.string.subscription_offer_formatter, pricingPhase.getFormattedPrice(), billingPeriodStr));
        // Only a phase with a positive cycle count gets the for_period suffix; a phase reporting 0
        // cycles ends without it.
        if (billingCycleCount > 0) {
          sb.append(" ").append(context.getString(R.string.for_period)).append(billingPeriodStr);
        }
      }
    }

    // If every phase was skipped, the field becomes empty, replacing any earlier value.
    mPriceFormatted = sb.toString();
  }

  public void setProductId(@NonNull String productId) {
    mProductId = productId;
  }

  public void setProductType(@NonNull ProductType productType) {
    mProductType = productType;
  }

  public void setTitle(@NonNull String title) {
    mTitle = title;
  }
}
