// Stand-in for Google Mobile Ads' InitializationStatus: the outcome of SDK initialization.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
