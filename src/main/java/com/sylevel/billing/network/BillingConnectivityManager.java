/*
 * Forwards default-network availability events from the system ConnectivityManager to one
 * Callback. The constructor builds a single NetworkCallback that reads mCallback when an event
 * arrives, so setCallback may come before or after init. Events arriving while no callback is set
 * are dropped.
 */
package com.sylevel.billing.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import androidx.annotation.NonNull;

public class BillingConnectivityManager
{
    @FunctionalInterface
    public interface Callback
    {
        void onNetworkAvailable(Network network);
    }

    private final ConnectivityManager mConnectivityManager;
    private Callback mCallback;
    private final ConnectivityManager.NetworkCallback mNetworkCallback;


    public BillingConnectivityManager(@NonNull Context context)
    {
        mNetworkCallback = new ConnectivityManager.NetworkCallback()
        {
            @Override
            public void onAvailable(@NonNull Network network)
            {
                if (mCallback != null)
                {
                    mCallback.onNetworkAvailable(network);
                }
            }
        };
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }


    public void init()
    {
        // getSystemService may return null; then init does nothing and no events are ever
        // delivered.
        if (mConnectivityManager == null)
        {
            return;
        }

        try
        {
            // Unregistering first keeps repeated init calls from registering the same callback
            // twice; on the first call it was never registered, so the IllegalArgumentException is
            // ignored.
            mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
        } catch (IllegalArgumentException ignored)
        {
        }

        mConnectivityManager.registerDefaultNetworkCallback(mNetworkCallback);
    }


    public void setCallback(@NonNull Callback callback)
    {
        mCallback = callback;
    }
}
