/*
 * Sends warning messages to the Android log under one fixed tag through static calls.
 */
package com.sylevel.billing.utils;

import android.util.Log;

import androidx.annotation.NonNull;

public class BillingLog {
    private static final String LOG_TAG = "SyleVelBilling";

    public static void d(@NonNull String msg) {}

    public static void w(@NonNull String msg) {
        Log.w(LOG_TAG, msg);
    }
}
