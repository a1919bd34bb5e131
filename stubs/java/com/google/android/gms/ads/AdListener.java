// Stand-in for Google Mobile Ads' AdListener: callbacks of a banner's ad loading.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
