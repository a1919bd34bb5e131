/*
 * Task that asks BillingManager to query all items, at most once per 60 seconds of uptime unless
 * built with force. The last run time lives in default SharedPreferences as an elapsedRealtime
 * value. updateExecutionTimeStamp is public and static so other code can record a run and push the
 * next unforced run a minute out. All instances are equal whatever force is, so a forced and an
 * unforced task count as the same task.
 */
package com.sylevel.billing.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.sylevel.billing.BillingManager;
import com.sylevel.billing.tasks.base.IBillingTask;
import com.sylevel.billing.utils.BillingLog;

import java.util.Locale;

public class RefreshPurchasesAndProductsTask implements IBillingTask
{
    private static final long EXECUTION_DELAY_MILLIS = 60000L;
    private static final String NAME = "RefreshPurchasesAndProductsTask";

    private final boolean mForce;


    public RefreshPurchasesAndProductsTask()
    {
        // Defaults to an unforced task that honours the 60-second spacing.
        this(false);
    }


    public RefreshPurchasesAndProductsTask(boolean force)
    {

        mForce = force;
    }


    private static String getKey()
    {
        // Built from NAME rather than getName so the static methods can use it; it gives
        // "RefreshPurchasesAndProductsTask_time".
        return String.format(Locale.US, "%s_time", NAME);
    }


    public static void updateExecutionTimeStamp(@NonNull Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(getKey(), SystemClock.elapsedRealtime());
        editor.apply();
    }


    @Override
    public boolean equals(@Nullable Object obj)
    {
        // mForce is ignored, matching hashCode.
        return obj instanceof RefreshPurchasesAndProductsTask;
    }


    @Override
    public void execute(@NonNull BillingManager billingManager)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(billingManager.getContext());
        // Example: stored 200000, now 230000 gives 30000 < 60000, so an unforced task aborts; a
        // forced one runs. A stored time above now (after a reboot) never aborts.
        long lastExecutionTime = preferences.getLong(getKey(), 0);
        long now = SystemClock.elapsedRealtime();

        // A stored time later than now means the device rebooted since then
        if (((now - lastExecutionTime) < EXECUTION_DELAY_MILLIS) && now >= lastExecutionTime && !mForce)
        {
            BillingLog.d("RefreshPurchasesAndProductsTask:execute(): Aborting. Not enough delay between executions!");

            return;
        }

        BillingLog.d("RefreshPurchasesAndProductsTask:execute(): Executing");

        // Recorded before querying, even on forced runs, so a forced run also delays the next
        // unforced one by a minute.
        updateExecutionTimeStamp(billingManager.getContext());

        billingManager.queryAllItems();
    }


    @Override
    public String getName()
    {
        return NAME;
    }


    @Override
    public int hashCode()
    {
        return RefreshPurchasesAndProductsTask.class.hashCode();
    }
}
