/*
 * Task that starts a one-time product purchase flow through BillingManager from a given Activity.
 * Equality and hash code use only the product id, so tasks for the same product compare equal even
 * when built from different activities.
 */
package com.sylevel.billing.tasks;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sylevel.billing.BillingManager;
import com.sylevel.billing.tasks.base.IBillingTask;

public class PurchaseProductTask implements IBillingTask
{
    private static final String NAME = "PurchaseProductTask";

    private final Activity mActivity;
    private final String mProductId;


    public PurchaseProductTask(@NonNull Activity activity, @NonNull String productId)
    {
        mActivity = activity;
        mProductId = productId;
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

        PurchaseProductTask task = (PurchaseProductTask) obj;

        // The activity is left out here, matching hashCode, so equal tasks always hash alike.
        return mProductId.equals(task.mProductId);
    }


    @Override
    public void execute(@NonNull BillingManager billingManager)
    {
        // The stored activity is passed on because the purchase flow is launched from it.
        billingManager.purchaseProduct(mActivity, mProductId);
    }


    @Override
    public String getName()
    {
        return NAME;
    }


    @Override
    public int hashCode()
    {
        return mProductId.hashCode();
    }
}
