/*
 * Billing task that asks BillingManager to consume one purchase token. Equality and hash code
 * depend only on the token, so two tasks for the same token compare equal and a hash-based
 * collection of tasks holds one of them.
 */
package com.sylevel.billing.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sylevel.billing.BillingManager;
import com.sylevel.billing.tasks.base.IBillingTask;

public class ConsumeItemTask implements IBillingTask
{
    private static final String NAME = "ConsumeItemTask";

    private final String mToken;


    public ConsumeItemTask(@NonNull String token)
    {
        mToken = token;
    }


    @Override
    public boolean equals(@Nullable Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // The getClass comparison means a subclass instance never equals this class, even with the
        // same token.
        if ((obj == null) || (getClass() != obj.getClass()))
        {
            return false;
        }

        ConsumeItemTask task = (ConsumeItemTask) obj;

        return mToken.equals(task.mToken);
    }


    @Override
    public void execute(@NonNull BillingManager billingManager)
    {
        billingManager.consumeItem(mToken);
    }


    @Override
    public String getName()
    {
        return NAME;
    }


    @Override
    public int hashCode()
    {
        // Matches equals, which also uses only the token.
        return mToken.hashCode();
    }
}
