/*
 * Task that starts a subscription purchase through BillingManager for one product, base plan tag
 * and offer token, launched from a given Activity. Equality uses all three strings but not the
 * activity, and hashCode combines the same three, so equal tasks hash alike.
 */
package com.sylevel.billing.tasks;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sylevel.billing.BillingManager;
import com.sylevel.billing.tasks.base.IBillingTask;

public class PurchaseSubscriptionTask implements IBillingTask
{
    private static final String NAME = "PurchaseSubscriptionTask";

    private final Activity mActivity;
    private final String mProductId;
    private final String mBasePlanTag;
    private final String mOfferToken;


    /**
     * equals and hashCode call methods on each string, so they rely on all three being non-null.
     */
    public PurchaseSubscriptionTask(@NonNull Activity activity,
                                    @NonNull String productId,
                                    @NonNull String basePlanTag,
                                    @NonNull String offerToken)
    {
        mActivity = activity;
        mProductId = productId;
        mBasePlanTag = basePlanTag;
        mOfferToken = offerToken;
    }


    @Override
    public boolean equals(@Nullable Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass()))
        {
            return false;
        }

        PurchaseSubscriptionTask task = (PurchaseSubscriptionTask) obj;

        // Two tasks for the same product but a different base plan or offer are distinct tasks.
        return mProductId.equals(task.mProductId) &&
               mBasePlanTag.equals(task.mBasePlanTag) &&
               mOfferToken.equals(task.mOfferToken);
    }


    @Override
    public void execute(@NonNull BillingManager billingManager)
    {
        billingManager.purchaseSubscription(mActivity, mProductId, mBasePlanTag, mOfferToken);
    }


    @Override
    public String getName()
    {
        return NAME;
    }


    @Override
    public int hashCode()
    {
        // Hashes a, b, c combine as 31*(31*a + b) + c = 961a + 31b + c; int overflow simply wraps.
        int result = mProductId.hashCode();
        result = 31 * result + mBasePlanTag.hashCode();
        result = 31 * result + mOfferToken.hashCode();

        return result;
    }
}
