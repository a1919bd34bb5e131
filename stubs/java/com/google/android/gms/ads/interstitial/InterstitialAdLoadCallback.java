// Stand-in for Google Mobile Ads' InterstitialAdLoadCallback: told when an interstitial has loaded.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {
}
