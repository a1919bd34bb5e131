/*
 * Contract for one unit of billing work: execute runs it against a BillingManager, and getName
 * returns its label.
 */
package com.sylevel.billing.tasks.base;

import androidx.annotation.NonNull;

import com.sylevel.billing.BillingManager;

public interface IBillingTask
{
    void execute(@NonNull BillingManager billingManager);

    String getName();
}
