package com.sylevel.ads

/**
 * Called once the Mobile Ads SDK has finished initializing.
 */
interface OnAdsInitializedListener {
    fun onAdsInitialized()
}
