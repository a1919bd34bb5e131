/*
 * Decides whether the device has usable internet by asking the system ConnectivityManager on every
 * call. From Android Q the active network's capabilities are checked; older versions fall back to
 * the NetworkInfo connected flag. A missing service, network or capabilities object gives false
 * rather than an exception.
 */
package quanovex.biz.vmsoftlib.utils.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.NonNull;

public class NetworkInfoProvider implements INetworkInfoProvider
{
    private final Context mContext;

    public NetworkInfoProvider(@NonNull Context context)
    {
        mContext = context;
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean hasInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Network net = connectivityManager.getActiveNetwork();
            if (net == null) return false;

            NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(net);
            if (caps == null) return false;

            boolean hasInternet = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            // VALIDATED is set only after the system has confirmed real reachability, so a network
            // that advertises internet but is stuck behind a captive portal counts as offline.
            boolean isOnline = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            return hasInternet && isOnline;
        }
        else
        {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork == null) return false;
            return activeNetwork.isConnected();
        }
    }
}
