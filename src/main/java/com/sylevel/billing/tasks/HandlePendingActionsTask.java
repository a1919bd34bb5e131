/*
 * Task that tells BillingManager to consume pending consumables at most once per 60 seconds of
 * device uptime. The last run time sits in default SharedPreferences as an elapsedRealtime value,
 * which restarts from zero on reboot. All instances compare equal and share one hash code, so
 * hash-based collections treat them as one task.
 */
package com.sylevel.billing.tasks;

import android.content.SharedPreferences;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.sylevel.billing.BillingManager;
import com.sylevel.billing.tasks.base.IBillingTask;
import com.sylevel.billing.utils.BillingLog;

import java.util.Locale;

public class HandlePendingActionsTask implements IBillingTask
{
    private static final long EXECUTION_DELAY_MILLIS = 60000L;
    private static final String NAME = "HandlePendingActionsTask";


    @Override
    public boolean equals(@Nullable Object obj)
    {
        return obj instanceof HandlePendingActionsTask;
    }


    @Override
    public void execute(@NonNull BillingManager billingManager)
    {
        // Builds the key "HandlePendingActionsTask_time" from getName.
        String key = String.format(Locale.US, "%s_time", getName());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(billingManager.getContext());
        long lastExecutionTime = preferences.getLong(key, 0);
        // Example: stored 100000, now 130000 gives 30000 < 60000, so it aborts; now 170000 gives
        // 70000 and runs. With no stored value (0) and uptime 30000 it also aborts.
        long now = SystemClock.elapsedRealtime();

        // A stored time later than now means the device rebooted since then
        if ((now - lastExecutionTime) < EXECUTION_DELAY_MILLIS && now >= lastExecutionTime)
        {
            BillingLog.d("HandlePendingActionsTask:execute(): Aborting. Not enough delay between executions!");

            return;
        }

        BillingLog.d("HandlePendingActionsTask:execute(): Executing");

        SharedPreferences.Editor editor = preferences.edit();
        // The time is stored before consuming, so a run counts even if consuming fails; apply
        // writes asynchronously.
        editor.putLong(key, SystemClock.elapsedRealtime());
        editor.apply();

        billingManager.consumePendingConsumables();
    }


    @Override
    public String getName()
    {
        return NAME;
    }


    @Override
    public int hashCode()
    {
        return HandlePendingActionsTask.class.hashCode();
    }

}
